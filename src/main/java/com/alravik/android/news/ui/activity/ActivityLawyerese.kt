/*
 * Shows a legal page in a web view: getIntent packs a title and a URL into the intent, and
 * onCreate reads them back, sets the toolbar title and loads the URL. An intent with no URL leaves
 * the screen's content to whoever extends this class.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior

/**
 * A legal page (terms, privacy, ...) of the app's documents, shown by title and URL. Subclasses
 * that show a page of their own start it with no URL and set their own content.
 */
open class ActivityLawyerese : BaseActivity() {

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.SETTINGS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before setContentView, so without a URL none of this screen's layout, toolbar or
        // web view is set up here.
        val url = intent.getStringExtra(URL) ?: return
        setContentView(R.layout.activity_lawyerese)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.getStringExtra(TITLE)?.let { title = it }
        setToolbarTitleDefault()
        val webView = findViewById<WebView>(R.id.webview_lawyerese)
        // A plain WebViewClient makes links on the page load inside this web view instead of
        // leaving it.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        const val TITLE = "LAWYERESE_TITLE"
        const val URL = "LAWYERESE_URL"

        @JvmStatic
        fun getIntent(context: Context, title: String?, url: String?): Intent =
            Intent(context, ActivityLawyerese::class.java).putExtra(TITLE, title).putExtra(URL, url)
    }
}
