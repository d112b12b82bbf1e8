/*
 * Wraps an exclusions listener so results and errors reach it on the main thread.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Exclusion
import java.io.IOException

/**
 * Hands exclusions on on the main thread; no answer at all is an error, an empty array is not.
 */
internal class ExclusionsListenerWrapper(private val listener: ContentRetrievalListener<Array<Exclusion>>) :
    ContentRetrievalListener<Array<Exclusion>> {

    override fun onResponse(data: Array<Exclusion>?) {
        // Null becomes the same "404 - not found" IOException the hydrators use, so callers handle
        // a missing list and a failed load alike.
        if (data == null) onError(IOException("404 - not found"))
        else invokeCallback(true) { listener.onResponse(data) }
    }

    override fun onError(e: Exception) = invokeCallback(true) { listener.onError(e) }
}
