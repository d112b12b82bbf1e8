/*
 * Takes one content from an earlier load and either passes it straight on or first loads its
 * sub-assets by id through loadAssets. In the second case it populates them before calling the
 * listener, with mainThreadCallback choosing the thread. isProd, siteCode, caching and cacheTime
 * only configure that sub-asset load. Once cancel is called the listener hears nothing more.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.ContentImpl
import java.io.IOException

/**
 * Listens for one content and, when asked to and it still lacks them, loads its sub-assets before
 * handing it on. With requireComplete a content whose sub-assets did not all load is an error.
 */
internal class ContentHydrator(val isProd: Boolean,
                               val siteCode: String,
                               val key: String,
                               val caching: CachePolicy,
                               val cacheTime: Long,
                               val mainThreadCallback: Boolean,
                               val includeSubassets: Boolean,
                               val requireComplete: Boolean,
                               val listener: ContentRetrievalListener<Content>) :
    ContentRetrievalListener<ContentImpl>, CancelableRequest {

    private var canceled = false
    /**
     * Holds the sub-asset load so cancel can stop it; it stays null until that load has started.
     */
    private var cancelable: CancelableRequest? = null

    override fun cancel() {
        canceled = true
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean = canceled

    override fun onResponse(data: ContentImpl?) {
        if (canceled) return
        if (data == null) {
            onError(IOException("404 - not found"))
        } else if (!includeSubassets || data.areAssetsPopulated()) {
            invokeCallback(mainThreadCallback) { listener.onResponse(data) }
        } else {
            // Kept before the load so the count check below can compare against the ids that were
            // asked for.
            val assetIds = data.assetIds
            cancelable = loadAssets(isProd, assetIds, siteCode, caching, cacheTime, false, true,
                object : ContentRetrievalListener<List<AssetImpl>> {
                    override fun onResponse(assets: List<AssetImpl>?) {
                        if (canceled) return
                        // With requireComplete, 5 ids and 4 loaded assets fail as incomplete
                        // content; without it, the same 4 are populated and passed on. A null list
                        // is always an error.
                        if (assets == null || (requireComplete && assets.size < assetIds.size)) {
                            onError(IOException("incomplete content " + data.id))
                        } else {
                            data.populateAssets(assets)
                            invokeCallback(mainThreadCallback) { listener.onResponse(data) }
                        }
                    }

                    override fun onError(e: Exception) = this@ContentHydrator.onError(e)
                })
        }
    }

    override fun onError(e: Exception) {
        if (!canceled) invokeCallback(mainThreadCallback) { listener.onError(e) }
    }
}
