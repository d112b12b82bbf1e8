/*
 * Renders an embed's HTML in a WebView that has JavaScript on, inside a frame whose height follows
 * the content. The WebView never follows a link itself: each navigation it reports is handed to an
 * in-app activity and then cancelled. The host forwards its onResume to this view, which passes it
 * on to the WebView.
 */
package com.alravik.android.news.ui.view.natives

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.news.adapter.ArticleAdapter
import com.alravik.android.news.ui.activity.ActivityPromo

/**
 * An embed (social post, map, ...) inside an article, rendered from its HTML. A link tapped in it
 * opens in the in-app browser rather than inside the embed.
 */
class OembedView(context: Context) : FrameLayout(context) {

    private val webView = WebView(context)
    private var articleViewListener: ArticleAdapter.ArticleViewListener? = null

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        // Transparent, so the article's background shows through around the embed.
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning true keeps the WebView on the embed while the link opens elsewhere.
                context.startActivity(ActivityPromo.getOembedIntent(context, request.url.toString(), null))
                return true
            }
        }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setArticleViewListener(listener: ArticleAdapter.ArticleViewListener?) {
        articleViewListener = listener
    }

    fun setData(oembed: Oembed) {
        contentDescription = oembed.providerName
        // A null html loads an empty page. The base URL gives relative and scheme-less links in
        // the HTML an https origin to resolve against.
        webView.loadDataWithBaseURL("https://localhost/", oembed.html ?: "", "text/html", "utf-8", null)
    }

    fun onResume() {
        webView.onResume()
    }
}
