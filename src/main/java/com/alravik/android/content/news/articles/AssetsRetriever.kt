/*
 * Starts one loadAsset request per id with this object as the callback, keeping each request so
 * cancel can stop them together. Each answer is stored in resultMap under its own id and lowers
 * resultCountdown inside a lock. When the count reaches zero, the list is built in assetIds order.
 * Without requireAll, a failure only counts down.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.impl.AssetImpl

internal class AssetsRetriever(
        val requireAll: Boolean,
        val isProd: Boolean,
        val assetIds: List<String>,
        val siteCode: String,
        val caching: ContentRetriever.CachePolicy,
        val cacheTime: Long,
        val mainThreadCallback: Boolean,
        val includeGallerySlides: Boolean,
        val listener: ContentRetrievalListener<List<AssetImpl>>?
) : ContentRetrievalListener<AssetImpl>, CancelableRequest {

    private var canceled = false
    var resultCountdown = 0

    val resultMap: MutableMap<String, AssetImpl> = mutableMapOf()
    val activeRequests: MutableList<CancelableRequest> = mutableListOf()

    fun load() : CancelableRequest {
        resultCountdown = assetIds.size
        // An empty id list answers at once with an empty list; the countdown stays zero and no
        // request starts.
        if (assetIds.isEmpty()) {
            invokeCallback(mainThreadCallback) {
                listener?.onResponse(mutableListOf<AssetImpl>())
            }
        }
        assetIds.forEach {
            activeRequests.add(loadAsset(isProd, it, siteCode, caching, cacheTime, false,
                    includeGallerySlides, this))
        }
        return this
    }

    override fun cancel() {
        if (!canceled) {
            canceled = true
            activeRequests.forEach{ it.cancel() }
        }
    }

    override fun isCanceled() = canceled

    override fun onResponse(data: AssetImpl?) {
        if (data != null) {
            synchronized(this) {
                resultMap.put(data.id, data)
                checkComplete()
            }
        } else {
            onError(Exception("null data"))
        }
    }

    override fun onError(e: Exception) {
        // Under requireAll each failure is reported on its own and the countdown is not lowered,
        // so the final list never arrives after a failure.
        if (requireAll) {
            invokeCallback(mainThreadCallback) {
                listener?.onError(e)
            }
        } else {
            synchronized(this) {
                checkComplete()
            }
        }
    }

    private fun checkComplete() {
        resultCountdown--
        if (resultCountdown == 0) {
            // we're done, return result to listener
            val dataList = mutableListOf<AssetImpl>()
            // Ids whose asset never arrived, or came back under another id, are skipped; a
            // repeated id repeats its asset, e.g. ids [a, b, a] give [A, B, A].
            assetIds.forEach { resultMap[it]?.let { dataList.add(it) } }
            invokeCallback(mainThreadCallback) {
                listener?.onResponse(dataList)
            }
        }
    }
}
