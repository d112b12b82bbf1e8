/*
 * Wraps newsletter subscription and two recommendation calls as cancellable requests, each running
 * the matching internal NewsContent call through maybeAddCancelableMainThreadRequest. All three
 * share the last-request slot in ContentRetriever, so a call here also waits on whatever request
 * was stored there last.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest

/**
 * Each request is queued behind ContentRetriever.getLastRequest() and then recorded as the new last
 * request. Calls made through these helpers therefore run in the order they were issued.
 */
fun subscribeToNewsLetter(
    url: String,
    subscriptionRequest: NewsletterSubscriptionRequest,
    listener: ContentRetrievalListener<NewsletterPublicationResponse>?
): CancelableRequest =
    maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        // The as? cast stores null as the last request when the returned handle is not a
        // CancelableFutureTask, so the next call is given null as its previous request.
        NewsContent.subscribeToNewsLetterInternal(url, subscriptionRequest, listener)
    }.also { cancellable ->
        ContentRetriever.setLastRequest(cancellable as? CancelableFutureTask)
    }

fun loadTaboolaRecommendation(
    url: String,
    listener: ContentRetrievalListener<TaboolaRecommendation>?
): CancelableRequest =
    maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        // The listener is passed to the internal call unchanged.
        NewsContent.loadTaboolaRecommendationInternal(url, listener)
    }.also { cancellable ->
        ContentRetriever.setLastRequest(cancellable as? CancelableFutureTask)
    }

fun invokeTaboolaAction(
    url: String,
): CancelableRequest =
    maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        // Takes no listener, so the returned request is the caller's only handle on this call.
        NewsContent.invokeTaboolaActionInternal(url)
    }.also { cancellable ->
        ContentRetriever.setLastRequest(cancellable as? CancelableFutureTask)
    }
