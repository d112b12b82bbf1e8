/*
 * Holds an optional, mutable list of category strings that Jackson can read from JSON and Java
 * serialization can store.
 */
package com.alravik.android.content.news.articles.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class AdTargeting(
    var categoryvalue: MutableList<String>? = null
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
