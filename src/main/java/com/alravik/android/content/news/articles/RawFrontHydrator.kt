/*
 * Holds back a raw front from its listener until the assets it lists have loaded.
 * LoadRawFrontHydrator pulls the asset ids out through RawFrontWrapper. RawFrontHydrator loads
 * those ids with RawAssetsRetriever, then passes on the original front map, not the assets. Every
 * outcome goes through invokeCallback with true.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.news.articles.impl.contentapi.RawFrontWrapper
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import java.io.IOException

object LoadRawFrontHydrator : (Map<*, *>) -> List<String> {
    override fun invoke(data: Map<*, *>) = RawFrontWrapper(data).extractAssetIds()
}

internal class RawFrontHydrator(val isProd: Boolean,
                       val siteCode: String,
                       val cacheKey: String?,
                       val caching: CachePolicy,
                       val cacheTime: Long,
                       val listener: ContentRetrievalListener<Map<*, *>>?,
                       val assetExtractor: (Map<*, *>) -> List<String>):
    ContentRetrievalListener<Map<*, *>> {

    override fun onResponse(response: Map<*, *>?) {
        response?.also{
            val assetIds = assetExtractor(it)
            // With no ids there is nothing to load, so the front is forwarded at once.
            if (assetIds.isEmpty()) {
                invokeCallback(true) { listener?.onResponse(response) }
                return@also
            }
            RawAssetsRetriever(false, isProd, assetIds, siteCode, caching, cacheTime,
                    object : ContentRetrievalListener<List<Map<*, *>?>?> {
                        override fun onResponse(assetResponse: List<Map<*, *>?>?) {
                            // The loaded assets are only checked for null; a null list is reported
                            // as not found.
                            assetResponse?.let {
                                invokeCallback(true) { listener?.onResponse(response) }
                            } ?: onError(IOException("404 - not found"))
                        }
                        override fun onError(e: Exception) = invokeCallback(true) { listener?.onError(e) }
                    }).load()
        } ?: onError(IOException("404 - not found"))
    }
    override fun onError(e: Exception) = invokeCallback(true) { listener?.onError(e) }
}
