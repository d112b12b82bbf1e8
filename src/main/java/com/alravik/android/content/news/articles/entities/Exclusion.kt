/*
 * Pairs an optional asset id with optional ad targeting; every property defaults to null, so
 * absent JSON fields stay null.
 */
package com.alravik.android.content.news.articles.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Exclusion(
    var assetId: Long? = null,
    var adTargeting: AdTargeting? = null
) : Serializable {

    companion object {
        private const val serialVersionUID = 1L
    }
}
