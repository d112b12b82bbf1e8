/*
 * Stores an Exclusion result on a ContentImpl held only weakly, so a pending request does not keep
 * that content reachable.
 */
package com.alravik.android.content.news.articles

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.entities.Exclusion
import com.alravik.android.content.news.articles.impl.ContentImpl
import java.lang.ref.WeakReference

private class ExclusionListener(content: ContentImpl) : ContentRetrievalListener<Exclusion> {
    private val contentRef: WeakReference<ContentImpl> = WeakReference(content)

    override fun onResponse(data: Exclusion?) {
        val content = contentRef.get()
        if (content != null) {
            // A null result clears any earlier exclusion; a failure leaves it unchanged.
            content.exclusion = data
        }
    }

    override fun onError(e: Exception) {
        // no exclusion info available
    }
}
