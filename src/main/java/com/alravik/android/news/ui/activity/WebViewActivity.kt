/*
 * The page to load comes from getUrl, by default the URL extra that getWebIntent sets, and the
 * TITLE extra supplies an optional action bar title. onCreate builds the WebView, back presses
 * walk its history, and onDestroy releases it.
 */
package com.alravik.android.news.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alravik.android.news.staticvalues.ActivityUpBehavior

/**
 * A web page inside the app; links stay in the same view.
 */
open class WebViewActivity : BaseActivity() {

    protected lateinit var webView: WebView

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Setting any WebViewClient makes navigations load here instead of being handed to another
        // app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra(TITLE)?.let { supportActionBar?.title = it }
        val url = getUrl()
        // A null or empty URL closes the screen without loading anything.
        if (url.isNullOrEmpty()) finish() else webView.loadUrl(url)
    }

    protected open fun getUrl(): String? = intent.getStringExtra(URL)

    /**
     * Back steps through the page history first and leaves the screen only when there is none.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val URL = "com.alravik.android.news.WEB_URL"
        const val TITLE = "com.alravik.android.news.WEB_TITLE"

        @JvmStatic
        fun getWebIntent(context: Context, title: String?, url: String): Intent =
                Intent(context, WebViewActivity::class.java).putExtra(URL, url).putExtra(TITLE, title)
    }
}
