/*
 * Serializable Jackson record holding only the byline text that Contributor.byline reads through
 * to.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class ContributorFields(
    var byline: String? = null
) : Serializable {
    companion object {
        private const val serialVersionUID = 1L
    }
}
