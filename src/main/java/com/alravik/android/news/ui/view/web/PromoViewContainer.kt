/*
 * Shows a promo in a full-size WebView or, when the promo is blocked, lays a paywall card centered
 * over it. Each setData call decides the case again and replaces any card from an earlier call.
 * The interaction handler is stored on its own, so a card made later still gets it, whatever order
 * the two setters run in.
 */
package com.alravik.android.news.ui.view.web

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.PaywallView
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * A promo page in the article pager: the promo's web page. A paywalled promo shows the
 * subscribe card instead of the page, by the same rules as an article.
 */
class PromoViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    private val webView = WebView(context)
    private var paywallView: PaywallView? = null
    private var interactionHandler: PaywallView.InteractionHandler? = null

    init {
        @SuppressLint("SetJavaScriptEnabled")
        webView.settings.javaScriptEnabled = true
        // A plain WebViewClient makes links load inside this WebView rather than being handed to
        // another app.
        webView.webViewClient = WebViewClient()
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** paywallDisabled: the meter or an earlier view lets this promo through. */
    fun setData(content: Content, paywallDisabled: Boolean) {
        val config = ApplicationConfiguration.getAppConfig(context).fireFlyConfig
        // Only Article content can be blocked; other content always loads its page. Either the
        // metered paywall check or the premium one is enough to block.
        val blocked = content is Article &&
                (Utils.isPaywallBlock(context, config, content, paywallDisabled, false) || Utils.isPremiumPaywallBlock(context, content))
        // The view can be bound again, so the card of the previous content is removed before
        // anything else.
        paywallView?.let { removeView(it) }
        paywallView = null
        if (blocked) {
            // Stops a page still loading from an earlier bind.
            webView.stopLoading()
            val card = PaywallView(context)
            card.setData(PaywallView.ViewModel.Mapper.map(config, SubscriptionManager.isLoggedIn(context), "articlesnippet",
                    false, true, Utils.hasUsedRegistrationViews(context), context))
            card.setInteractionHandler(interactionHandler)
            addView(card, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            paywallView = card
        } else {
            // Content without a URL leaves the WebView as it was.
            content.url?.let { webView.loadUrl(it) }
        }
    }

    fun setPaywallViewInteractionHandler(handler: PaywallView.InteractionHandler?) {
        // May be called before or after setData; the current card, if there is one, is switched to
        // the new handler too.
        interactionHandler = handler
        paywallView?.setInteractionHandler(handler)
    }
}
