/*
 * Loads Content for a list of ids through loadContent and gives the listener one list ordered as
 * assetIds. Results are keyed by the returned id in resultMap. Each response, and without
 * requireAll each failure, lowers resultCountdown under a lock, and the list is built at zero.
 * cancel stops every request started by load, and only the first call has any effect.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content

internal class ContentsRetriever(
        val requireAll: Boolean,
        val isProd: Boolean,
        val assetIds: List<String>,
        val siteCode: String,
        val caching: ContentRetriever.CachePolicy,
        val cacheTime: Long,
        val mainThreadCallback: Boolean,
        val includeSubassets: Boolean,
        val listener: ContentRetrievalListener<in List<Content>>?
) : ContentRetrievalListener<Content>, CancelableRequest {

    private var canceled = false
    var resultCountdown = 0

    val resultMap: MutableMap<String, Content> = mutableMapOf()
    val activeRequests: MutableList<CancelableRequest> = mutableListOf()

    fun load() : CancelableRequest {
        resultCountdown = assetIds.size
        assetIds.forEach {
            activeRequests.add(loadContent(isProd, it, siteCode, caching, cacheTime,
                    false, includeSubassets, listener = this))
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

    override fun onResponse(data: Content?) {
        if (data != null) {
            synchronized(this) {
                resultMap.put(data.id, data)
                checkComplete()
            }
        } else {
            // A null Content counts as a failure, so it follows the requireAll rule.
            onError(Exception("null data"))
        }
    }

    override fun onError(e: Exception) {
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
        // Example: three ids, one failure, requireAll false give counts 2, 1, 0 and a two-item
        // list.
        resultCountdown--
        if (resultCountdown == 0) {
            // we're done, return result to listener
            val dataList = mutableListOf<Content>()
            assetIds.forEach { resultMap[it]?.let { dataList.add(it) } }
            invokeCallback(mainThreadCallback) {
                listener?.onResponse(dataList)
            }
        }
    }
}
