/*
 * Jackson-mapped search response: a nullable list of id containers and a nullable cursor, with
 * unknown JSON fields skipped.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class SearchResults(
    var assetIds: List<IdContainer>? = null,

    var cursor: String? = null
)
