/*
 * Loads several raw assets and reports them to one listener as a single list. load() starts one
 * loadRawContent request per asset id with this object as the listener. Each response, or each
 * tolerated error, counts down toward one final callback.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.impl.contentapi.RawContentWrapper

internal class RawAssetsRetriever(
    val requireAll: Boolean,
    val isProd: Boolean,
    val assetIds: List<String>,
    val siteCode: String,
    val caching: ContentRetriever.CachePolicy,
    val cacheTime: Long,
    val listener: ContentRetrievalListener<in List<RawContent>>?
) : ContentRetrievalListener<RawContent>, CancelableRequest {

    // implicitly ordered by insertion and completion of requests
    val resultMap = mutableMapOf<String, RawContent>()
    /**
     * Set to assetIds.size by load(); checkComplete decrements it once per response, or once per
     * error when requireAll is false.
     */
    var resultCountdown = 0

    private var canceled: Boolean = false
    /**
     * Filled by load() so that cancel() can cancel every request it started; cancel() acts only on
     * its first call.
     */
    val activeRequests = mutableListOf<CancelableRequest>()

    fun load(): CancelableRequest {
        resultCountdown = assetIds.size
        assetIds.forEach {
            activeRequests += loadRawContent(
                isProd,
                it,
                siteCode,
                caching,
                cacheTime,
                false,
                this
            )
        }
        return this
    }

    override fun cancel() {
        if (!canceled) {
            canceled = true
            activeRequests.forEach {
                it.cancel()
            }
        }
    }

    override fun isCanceled(): Boolean {
        return canceled
    }

    override fun onResponse(data: RawContent?) {
        data?.also {
            val rawContentWrapper = RawContentWrapper(it)
            // Content whose id cannot be read is dropped but still counts toward completion.
            rawContentWrapper.getId()?.let { id ->
                resultMap[id] = it
            }
        }
        checkComplete()
    }

    override fun onError(e: Exception?) {
        // With requireAll, the first error goes straight to listener.onError and does not
        // decrement the countdown.
        if (requireAll) {
            listener?.onError(e)
        } else {
            checkComplete()
        }
    }

    private fun checkComplete() {
        val finished = --resultCountdown == 0
        if (finished) {
            val finalResults = mutableListOf<RawContent>()
            // Results follow assetIds order rather than arrival order, and ids without a result
            // are skipped: ids [a, b, c] with b failing give [a, c]. A repeated id yields its
            // content twice.
            assetIds.forEach {
                resultMap[it]?.also { finalResults += it }
            }
            listener?.onResponse(finalResults)
        }
    }
}
