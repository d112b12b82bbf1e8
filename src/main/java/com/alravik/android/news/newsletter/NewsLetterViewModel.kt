/*
 * Backs one sign-up card: it keeps the card's config, the sign-up endpoint and the email to
 * prefill. subscribe remembers the entered email and sends the subscription request. saveStatus
 * adds the config's preference key to the stored comma-separated subscription list that
 * NewsLetterUseCase.insert checks.
 */
package com.alravik.android.news.newsletter

import android.content.Context

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.UrlProducer
import com.alravik.android.subscriptions.SubscriptionManager

class NewsLetterViewModel(val context: Context, var config: NewsLetterConfig? = null) {
    /**
     * Falls back to an empty string when no sign-up URL can be produced.
     */
    val newsletterSignupUrl: String = UrlProducer.produceNewsletterSignupUrl(context.applicationContext) ?: ""
    /**
     * Prefers the signed-in user's email and otherwise uses the last email saved by subscribe; it
     * can be null.
     */
    val email = SubscriptionManager.getGupUser(this.context)?.email ?: PreferencesManager.getNewsletterEmail(this.context)

    fun subscribe(inputEmail:String, context: Context, listener: ContentRetrievalListener<NewsletterPublicationResponse>) {
        // The email is saved before the request, so it is kept for prefilling even if the request
        // fails.
        PreferencesManager.setNewsletterEmail(context, inputEmail)
        NewsContent.subscribeToNewsLetter(newsletterSignupUrl,
            NewsletterSubscriptionRequest(inputEmail, config?.businessUnitCode,
                NewsletterSubscriptionRequest.PublicationList(config?.listCode, true)), listener)
    }

    /**
     * Does nothing without a config. It appends the key on each call without checking whether it
     * is already present.
     */
    fun saveStatus(context: Context) {
        config?.let {
            val latest = PreferencesManager.getNewsLetterSubscriptions(context)
            val subscriptions = latest.split(",").toMutableList()
            subscriptions.add(it.prefKey())
            PreferencesManager.setNewsLetterSubscriptions(context, subscriptions.joinToString(","))
        }
    }
}
