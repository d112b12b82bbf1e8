/*
 * Shows a feedback survey page in a WebView under the support toolbar, logs a screen view keyed by
 * where feedback was opened from, and fills form fields with device, app and subscription details
 * once the page finishes loading. onCreate sets isFromContent from the intent before the analytics
 * call and before the page-finished callback reads it, so the tracked key and the prefilled
 * location field always agree.
 */
package com.alravik.android.news.ui.activity

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager

class FeedbackActivity : BaseActivity() {

    /**
     * True only when the FEEDBACK_LOCATION extra equals ARTICLE_INTENT_KEY, ignoring case;
     * onPageFinished reads it again to pick the value "content" or "settings".
     */
    var isFromContent = false

    override fun getActivityNavType(): ActivityUpBehavior {
        return ActivityUpBehavior.SETTINGS
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_feedback_survey)
        val toolbar = this.findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        val actionBar = this.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        this.setToolbarTitleDefault()

        // A missing extra gives null, and the elvis turns that into false, so the settings key is
        // used.
        isFromContent =
            this.intent.getStringExtra("FEEDBACK_LOCATION")?.equals(ARTICLE_INTENT_KEY, ignoreCase = true) ?: false

        AnalyticsUtility.trackFront(
            this.getString(
                if (isFromContent) {
                    R.string.formstack_content_key
                } else {
                    R.string.formstack_settings_key
                }
            ), false, this.applicationContext, null
        )

        val webView = this.findViewById<WebView>(R.id.webview_survey)
        val settings = webView.settings
        // JavaScript must be enabled for the script passed to evaluateJavascript in onPageFinished
        // to run.
        settings.javaScriptEnabled = true
        val url = "https://news-app-survey.example/forms/native_feedback_form"
        webView.loadUrl(url)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // The subscription field gets the negation of hasSubscriptionAccess, so it reads
                // "true" when the user has no access. The empty ValueCallback discards the
                // script's result.
                super.onPageFinished(view, url)
                // Prefill the survey form fields with device and app details
                view?.evaluateJavascript(
                    """
                                document.getElementById('field91860148').value="${Build.VERSION.RELEASE}"
                                document.getElementById('field91860204').value="Android"
                                document.getElementById('field91860078').value="${Build.MANUFACTURER}"
                                document.getElementById('field91860169').value="${Build.MODEL}"
                                document.getElementById('field91860065').value="${Utils.getApplicationVersionName(this@FeedbackActivity.applicationContext)}"
                                document.getElementById('field91859865').value="${!SubscriptionManager.hasSubscriptionAccess(this@FeedbackActivity.applicationContext)}"
                                document.getElementById('field91859892').value="${this@FeedbackActivity.getString(R.string.app_name)}"
                                document.getElementById('field91861450').value="${if (this@FeedbackActivity.isFromContent) "content" else "settings"}"
                            """, ValueCallback {

                    })
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            // Respond to the action bar's Up/Home button
            if (item.itemId == android.R.id.home) {
                // Up is treated like Back, so the user returns to the previous screen; returning
                // true marks the item as consumed.
                this.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Compared case-insensitively with the FEEDBACK_LOCATION extra in onCreate.
         */
        val ARTICLE_INTENT_KEY = "feedback_article_intent"
    }
}
