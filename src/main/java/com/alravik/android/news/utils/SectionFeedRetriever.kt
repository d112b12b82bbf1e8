/*
 * start loads the front by name and site code with the current caching policy. A response stores
 * its data as the feed, even when that data is null, and reports success only when data arrived.
 * An error reports failure and leaves the feed untouched.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.loadFront

/**
 * Loads one feed a section front shows: its own (STANDARD) or a secondary one such as the local
 * publication's, as one part of a NavModuleContentLoader. The feed stays null until it has loaded.
 */
open class SectionFeedRetriever(
        val sectionType: SectionType,
        private val isProd: Boolean,
        private val frontName: String,
        private val siteCode: String?
) : MultiLoader.Part {

    /**
     * Volatile, so a feed written by the load callback is visible to other threads that read it
     * afterwards.
     */
    @Volatile
    var feed: ContentFeed? = null
        private set

    /**
     * Read only when start runs, so a change affects the next load and never one already under
     * way.
     */
    @Volatile
    var caching: ContentRetriever.CachePolicy = ContentRetriever.CachePolicy.PREFER_FRESH

    override fun start(callback: MultiLoader.PartCallback): CancelableRequest =
            loadFront(isProd, frontName, object : ContentRetrievalListener<ContentFeed> {
                override fun onResponse(data: ContentFeed?) {
                    // A null response clears any feed loaded before, whereas onError keeps the old
                    // one.
                    feed = data
                    // An empty response counts as a failure with no exception attached.
                    if (data != null) callback.onSuccess() else callback.onFailure(null)
                }

                override fun onError(e: Exception?) {
                    callback.onFailure(e)
                }
            }, caching = caching, siteCode = siteCode)

    /**
     * The caught-up section's feed: at most size stories, which stay the same (frozen) for
     * frozenMinutes once the reader has seen them.
     */
    class CaughtUpContentRetriever(
            isProd: Boolean,
            frontName: String,
            siteCode: String?,
            val size: Int,
            val frozenMinutes: Int
    ) : SectionFeedRetriever(SectionType.CAUGHTUP, isProd, frontName, siteCode)
}
