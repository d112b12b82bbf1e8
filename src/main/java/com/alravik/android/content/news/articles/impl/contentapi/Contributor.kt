/*
 * Serializable Jackson record for a contributor whose byline sits in a nested ContributorFields
 * object rather than on this class.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import java.io.Serializable

@JsonIgnoreProperties(ignoreUnknown = true)
data class Contributor(
    var contributorId: String? = null,

    var name: String? = null,

    var contributor: ContributorFields? = null
) : Serializable {

    /**
     * Reads through to the nested byline and yields null when either contributor or its byline is
     * null.
     */
    val byline: String?
        get() = contributor?.byline

    companion object {
        private const val serialVersionUID = 1L
    }
}
