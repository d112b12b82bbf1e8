/*
 * Wraps a breaking news listener so both answers and errors reach it on the main thread.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed

/**
 * Hands the breaking news feed on on the main thread, dropping alerts without a title; no answer
 * reads as a feed without alerts, since having no breaking news is the usual case.
 */
internal class BreakingNewsFeedListenerWrapper(private val listener: ContentRetrievalListener<BreakingNewsFeed>) :
    ContentRetrievalListener<BreakingNewsFeed> {

    override fun onResponse(data: BreakingNewsFeed?) {
        val feed = data ?: BreakingNewsFeed()
        // Keeps only alerts whose title is neither null nor empty: of three alerts titled "Fire",
        // "" and null, only "Fire" stays. articles is never null here, since the setter turns null
        // into an empty list.
        feed.articles = feed.articles.filter { !it.title.isNullOrEmpty() }
        invokeCallback(true) { listener.onResponse(feed) }
    }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
