/*
 * Turns a page of search results into content entities. It pulls out the non-null asset ids,
 * optionally stores the result cursor in the shared cursor, and lets loadContentsList fetch the
 * entities for the listener. The request that call returns becomes the cancel target.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever.CachePolicy
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchResults
import java.io.IOException
import java.util.concurrent.TimeUnit

class SearchResultsAssembler(val isProd: Boolean,
                             val siteCode: String,
                             val saveCursor: Boolean,
                             val listener: ContentRetrievalListener<in List<Content>>?):
        ContentRetrievalListener<SearchResults>, CancelableRequest {
    private var cancelable: CancelableRequest? = null

    override fun cancel() {
        cancelable?.cancel()
    }

    override fun isCanceled(): Boolean {
        return cancelable?.isCanceled() ?: false
    }

    override fun onResponse(results: SearchResults?) {
        // Null results give null ids and end in the 404 error, while an empty id list still
        // reaches loadContentsList.
        val ids = results?.assetIds?.mapNotNull { it.id }
        if (saveCursor && results != null) {
            results.cursor?.let{
                cursor = it
            }
        }
        ids?.let {
            // Prefers fresh data and uses a five-minute cache time of 300000 ms.
            cancelable = loadContentsList(isProd, it, siteCode, CachePolicy.PREFER_FRESH,
                    TimeUnit.MINUTES.toMillis(5), true, false, listener)
        } ?: invokeCallback(true) { onError(IOException("404 - not found")) }
    }

    /**
     * With a null listener the error is dropped.
     */
    override fun onError(e: Exception) = invokeCallback(true) { listener?.onError(e) }
}
