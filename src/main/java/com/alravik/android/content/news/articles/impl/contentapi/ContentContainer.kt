/*
 * Serializable Jackson wrapper around one Content asset; a missing asset leaves the property null.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.news.articles.entities.Content
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class ContentContainer(
    var asset: Content? = null
) : Serializable {
    companion object {
        /**
         * Fixed stream version; changing it stops previously serialized instances from being read
         * back.
         */
        private const val serialVersionUID = 1L
    }
}
