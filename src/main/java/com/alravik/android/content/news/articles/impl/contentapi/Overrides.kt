/*
 * Holds up to three editor texts for an asset. Each stays null when absent from the JSON, and
 * unknown fields are ignored.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

/**
 * What editors changed of an asset for one search or front spot; absent fields are not changed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Overrides(
    var headline: String? = null,
    var shortHeadline: String? = null,
    var description: String? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
