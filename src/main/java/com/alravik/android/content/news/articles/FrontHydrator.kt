/*
 * Completes a news front feed and reports it to the outer listener. When the feed has content ids
 * but no contents, it may reload the front named by the big-event layout module and swap the
 * refreshed module into data.layoutModules. The feed is then passed to retrieveFrontContents along
 * with the outer listener. A feed that already has contents, or has no ids, goes straight to
 * listener through invokeCallback. The cancelable field is replaced at each stage, so cancel() and
 * isCanceled() act on the request stored most recently.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.Transformer
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.impl.ContentFeedImpl
import java.io.IOException

internal class FrontHydrator(
    val isProd: Boolean,
    val siteCode: String,
    val cacheKey: String?,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val transformer: Transformer<ContentFeed, ContentFeed>? = null,
    val listener: ContentRetrievalListener<ContentFeed>?
) : ContentRetrievalListener<ContentFeedImpl>, CancelableRequest {

    /**
     * Holds the last non-null feed passed to onResponse.
     */
    var feed: ContentFeedImpl? = null
    /**
     * Replaced by each follow-up request, first the front reload and then contents retrieval, so
     * cancellation reaches whichever one was stored last.
     */
    var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    /**
     * Reports false while no follow-up request has been stored, for example when the first feed
     * was already complete.
     */
    override fun isCanceled(): Boolean = cancelable?.isCanceled() ?: false

    override fun onResponse(data: ContentFeedImpl?) {
        if (data == null) {
            // A null feed is treated as a missing front, so the outer listener gets onError rather
            // than a null response.
            onError(IOException("404 - not found"))
        } else {
            this.feed = data
            // the feed may carry content ids without the contents themselves
            if (data.contents.isNullOrEmpty() && !data.contentsIds.isNullOrEmpty()) {
                // we must do one more request to ensure we have a fully hydrated ContentFeedImpl
                // find the big event front name
                val bigEventLayoutModule =
                    data.layoutModules?.firstOrNull { it.name == BIG_EVENT_NAME }
                val bigEventFrontName = bigEventLayoutModule?.bigEventFront
                val bigEventModuleName = bigEventLayoutModule?.bigEventModule

                // Both names are needed: without the front there is nothing to reload, and without
                // the module name the refreshed module could not be found or replaced.
                if (bigEventFrontName != null && bigEventModuleName != null) {
                    // do one more request
                    this@FrontHydrator.cancelable = loadFrontModule(
                        isProd,
                        bigEventFrontName,
                        listener = object : ContentRetrievalListener<ContentFeedImpl> {
                            // If the response is null or has no module named bigEventModuleName,
                            // data stays unchanged and contents retrieval still goes ahead.
                            override fun onResponse(response: ContentFeedImpl?) {
                                // find the re-hydrated LayoutModule
                                response?.layoutModules?.firstOrNull { it.name == bigEventModuleName }
                                    ?.let { rehydratedBigEventLayoutModule ->
                                        // if the updated layout module is valid, replace it in our main data object
                                        val updatedLayoutModules = data.layoutModules
                                        // Every module with that name is removed and the refreshed
                                        // one is appended, so it moves to the end: modules [A, X,
                                        // B] with X refreshed become [A, B, X].
                                        updatedLayoutModules.removeAll { it.name == bigEventModuleName }
                                        updatedLayoutModules.add(rehydratedBigEventLayoutModule)
                                    }
                                // proceed to retrieving the content for this front and then finishing this request when that callback returns
                                this@FrontHydrator.cancelable = retrieveFrontContents(
                                    data,
                                    isProd,
                                    siteCode,
                                    cacheKey,
                                    caching,
                                    cacheTime,
                                    transformer,
                                    listener
                                )
                            }

                            override fun onError(e: Exception?) {
                                // there was an error but we should still proceed with the original data object
                                this@FrontHydrator.cancelable = retrieveFrontContents(
                                    data,
                                    isProd,
                                    siteCode,
                                    cacheKey,
                                    caching,
                                    cacheTime,
                                    transformer,
                                    listener
                                )

                            }
                        }
                    )
                } else {
                    // There is no big-event front to reload, so contents are requested for the
                    // feed as received.
                    cancelable =
                        retrieveFrontContents(
                            data,
                            isProd,
                            siteCode,
                            cacheKey,
                            caching,
                            cacheTime,
                            transformer,
                            listener
                        )
                }
            } else {
                // finish the callback
                invokeCallback(true) {
                    listener?.onResponse(data)
                }
            }
        }
    }

    /**
     * Reached for failures of the first request and for a null feed from onResponse; the outer
     * listener is notified through the same invokeCallback(true) path as a successful response.
     */
    override fun onError(e: Exception?) {
        invokeCallback(true) {
            listener?.onError(e)
        }
    }
}
