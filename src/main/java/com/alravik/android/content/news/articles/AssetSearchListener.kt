/*
 * Adapts a list-based content callback to a listener that expects an array, converting with
 * toTypedArray and routing a null list into its own onError.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Content

internal class LoadAssetSearchListener(private val listener: ContentRetrievalListener<Array<Content>>?)
    : ContentRetrievalListener<List<Content>> {

    override fun onResponse(data: List<Content>?) {
        if (data != null) {
            invokeCallback(true) {
                listener?.onResponse(data.toTypedArray())
            }
        } else {
            // A null list becomes a failure and reaches the listener through onError.
            invokeCallback(true) { onError(Exception("no data")) }
        }
    }

    override fun onError(e: Exception) {
        invokeCallback(true) {
            listener?.onError(e)
        }
    }
}
