/*
 * Jackson-mapped, Java-serializable holder of an attribute map and three nullable strings; unknown
 * JSON fields are ignored.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

import java.io.Serializable

/**
 * Represents SSTs Container.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Ssts(
    var attributes: Map<String, String>? = null,
    var displayName: String? = null,
    var name: String? = null,
    var path: String? = null
) : Serializable {

    companion object {

        /**
         * This is the fixed version id that Java deserialization checks; changing it makes earlier
         * serialized instances unreadable.
         */
        private const val serialVersionUID = 1L
    }
}
