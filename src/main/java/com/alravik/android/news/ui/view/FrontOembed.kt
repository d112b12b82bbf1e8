/*
 * Wraps one JavaScript-enabled WebView that fills the frame's width. loadAssetId fetches content
 * asynchronously; if the response is an Oembed, it keeps it and renders its html against its url.
 * loadHtml clears any kept embed and loads a page directly. Touches on the web view pass through a
 * tap detector, and a single tap is reported only while an embed is kept, with the deep link
 * parsed at tap time. A failed fetch collapses the whole card to zero height.
 */
package com.alravik.android.news.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import android.widget.FrameLayout
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.utils.ApiEnvironmentManager

/**
 * A web card of a front: an embed (loaded by its asset id) or a page (by url) shown in a web view
 * of the configured height. A tap on an embed goes to the listener with the card's deep link.
 */
class FrontOembed @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Receives the kept embed and the deep link as a Uri, or null when no deep link was set.
     */
    fun interface FrontOembedClickListener {
        fun onFrontOembedClicked(oembed: Oembed, deepLinkUri: Uri?)
    }

    private val webView = WebView(context)
    private var clickListener: FrontOembedClickListener? = null
    private var deepLinkUrl: String? = null
    /**
     * Set only by a successful asset load and cleared by loadHtml; taps are not reported while it
     * is null.
     */
    private var oembed: Oembed? = null

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // With no embed kept, returning false leaves the tap unconsumed.
            val loaded = oembed ?: return false
            clickListener?.onFrontOembedClicked(loaded, deepLinkUrl?.let { Uri.parse(it) })
            return true
        }
    })

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        // An event the detector reports as handled, such as a tap on a loaded embed, does not
        // reach the web view; other events still do.
        webView.setOnTouchListener { _, event -> tapDetector.onTouchEvent(event) }
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setFrontOembedClickListener(listener: FrontOembedClickListener?) {
        clickListener = listener
    }

    fun setDeepLinkUrl(url: String?) {
        deepLinkUrl = url
    }

    /** Height in dp. */
    fun setOembedHeight(height: Int) {
        if (height > 0) {
            // Converts dp to pixels: 250 dp at density 2.0 gives 500 px. Zero or negative heights
            // keep the current height.
            webView.layoutParams.height = (height * resources.displayMetrics.density).toInt()
            webView.requestLayout()
        }
    }

    fun loadAssetId(assetId: String) {
        // The fetch prefers fresh content over the cache and answers through the listener below.
        loadContent(ApiEnvironmentManager.isProduction(context), assetId,
            caching = ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = object : ContentRetrievalListener<Content> {
                override fun onResponse(data: Content?) {
                    // A null or non-embed response is ignored, leaving the previous page and kept
                    // embed in place.
                    val embed = data as? Oembed ?: return
                    oembed = embed
                    // The embed's url is the base for relative links in its html; missing html
                    // loads an empty page.
                    webView.loadDataWithBaseURL(embed.url, embed.html ?: "", "text/html", "UTF-8", null)
                }

                override fun onError(e: Exception?) {
                    // Collapses this card itself, not just the web view, so a failed embed takes
                    // up no space in the front.
                    layoutParams?.height = 0
                    requestLayout()
                }
            })
    }

    fun loadHtml(url: String) {
        // Clearing the embed first makes taps on the loaded page go unreported.
        oembed = null
        webView.loadUrl(url)
    }
}
