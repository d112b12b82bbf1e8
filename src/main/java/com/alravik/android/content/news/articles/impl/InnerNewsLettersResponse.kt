/*
 * Carries the newsletter lists and their categories from the inner response body; Jackson skips
 * any JSON keys not declared here.
 */
package com.alravik.android.content.news.articles.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
internal class InnerNewsLettersResponse(
    @JsonProperty("lists")
    val lists: List<NewsLetterDetail>,
    @JsonProperty("categories")
    val categories: List<NewsLetterCategory>
)
