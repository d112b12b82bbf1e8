/*
 * Bridges Kotlin callers to ContentRetriever's raw byte load: the url, cache policy and byte
 * listener pass unchanged to loadRawResultInternal, and the handle handed back to the caller is
 * the same one ContentRetriever keeps.
 */
package com.alravik.android.content

import com.alravik.android.utils.CancelableFutureTask
import com.alravik.android.utils.maybeAddCancelableMainThreadRequest

/**
 * Queues the raw load behind the Retrofit initializer and the last request, like the other
 * loaders, and records it as the new last request.
 */
fun loadRawResult(url: String,
                  policy: ContentRetriever.CachePolicy,
                  listener: ContentRetrievalListener<ByteArray>): CancelableRequest =
    maybeAddCancelableMainThreadRequest(ContentRetriever.getRetrofitInitializer(), ContentRetriever.getLastRequest()) {
        ContentRetriever.loadRawResultInternal(url, policy, listener)
    }.also { request ->
        ContentRetriever.setLastRequest(request as? CancelableFutureTask)
    }
