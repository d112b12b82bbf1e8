/*
 * Receives a raw content map and, unless it is a photo gallery or lists no asset ids, loads its
 * assets through RawAssetsRetriever before passing the original map on to the wrapped listener.
 * The retriever it starts becomes the cancel target, so cancel and isCanceled act only once an
 * asset load has begun.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.RawContentWrapper
import java.io.IOException

internal class RawContentHydrator (val isProd: Boolean,
                          val siteCode: String,
                          val caching: CachePolicy,
                          val cacheTime: Long,
                          val mainThreadCallback: Boolean,
                          val listener: ContentRetrievalListener<Map<*, *>>):
    ContentRetrievalListener<Map<*, *>>, CancelableRequest{

    /**
     * Stays null until onResponse starts an asset load, so before that cancel does nothing and
     * isCanceled reports false.
     */
    var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        return cancelable?.isCanceled() ?: false
    }

    override fun onResponse(rawResponse: Map<*, *>?) {
        rawResponse?.let {
            val wrapper = RawContentWrapper(it)
            val assetIds = wrapper.extractAssetIds()

            // Photo content, or content with no asset ids, skips the extra load: an article
            // listing ids a and b triggers one retrieval, while a gallery is forwarded at once.
            if (wrapper.getType() != Content.ContentType.PHOTOS && !assetIds.isEmpty()) {
                cancelable = RawAssetsRetriever(false, isProd, assetIds, siteCode, caching, cacheTime,
                        object : ContentRetrievalListener<List<Map<*, *>?>?> {
                            override fun onResponse(assetResponse: List<Map<*, *>?>?) {
                                assetResponse?.let {
                                    // The loaded assets are not forwarded: a non-null asset list
                                    // only signals success, and the listener receives the original
                                    // raw map.
                                    invokeCallback(mainThreadCallback) { listener.onResponse(rawResponse) }
                                } ?: onError(IOException("404 - not found"))
                            }

                            override fun onError(e: Exception) {
                                invokeCallback(mainThreadCallback) { listener.onError(e) }
                            }
                        }).load()
            } else {
                listener.onResponse(rawResponse)
            }

        } ?: onError(IOException("404 - not found"))
    }

    override fun onError(error: Exception) = invokeCallback(mainThreadCallback) { listener.onError(error) }
}
