/*
 * Receives one asset from an earlier load and decides whether it needs its sub-assets. A playlist,
 * or a gallery when includeGallerySlides is set, whose sub-assets are not yet populated gets a
 * loadAssets call for its asset ids before the listener is called. isProd, siteCode, caching and
 * cacheTime are only passed on to that load. After cancel the listener is never called, since
 * every path checks canceled first.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.impl.AssetGalleryImpl
import com.alravik.android.content.news.articles.impl.AssetImpl
import com.alravik.android.content.news.articles.impl.VideoPlaylistImpl
import java.io.IOException

/**
 * Listens for one asset. A playlist always gets its videos, a gallery its slides when
 * includeGallerySlides is set; other assets are handed on as they came. Nested assets are not
 * followed further.
 */
internal class AssetHydrator(val isProd: Boolean,
                             val siteCode: String,
                             val caching: CachePolicy,
                             val cacheTime: Long,
                             val mainThreadCallback: Boolean,
                             val includeGallerySlides: Boolean,
                             val listener: ContentRetrievalListener<AssetImpl>) :
    ContentRetrievalListener<AssetImpl>, CancelableRequest {

    private var canceled = false
    /**
     * Set only once the sub-asset load starts, so a cancel before that just sets the flag and the
     * later onResponse returns without acting.
     */
    private var cancelable: CancelableRequest? = null

    override fun cancel() {
        canceled = true
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean = canceled

    override fun onResponse(data: AssetImpl?) {
        if (canceled) return
        // Evaluated before the null test. A null data is neither type, so this is false and the
        // null branch below decides.
        val wantsAssets = data is VideoPlaylistImpl || (includeGallerySlides && data is AssetGalleryImpl)
        if (data == null) {
            onError(IOException("404 - not found"))
        } else if (!wantsAssets || data.areAssetsPopulated()) {
            invokeCallback(mainThreadCallback) { listener.onResponse(data) }
        } else {
            cancelable = loadAssets(isProd, data.assetIds, siteCode, caching, cacheTime, false, false,
                object : ContentRetrievalListener<List<AssetImpl>> {
                    override fun onResponse(assets: List<AssetImpl>?) {
                        // A null list counts as empty, so the asset is still handed on, just with
                        // no sub-assets filled in.
                        data.populateAssets(assets ?: emptyList())
                        if (!canceled) invokeCallback(mainThreadCallback) { listener.onResponse(data) }
                    }

                    override fun onError(e: Exception) = this@AssetHydrator.onError(e)
                })
        }
    }

    override fun onError(e: Exception) {
        if (!canceled) invokeCallback(mainThreadCallback) { listener.onError(e) }
    }
}
