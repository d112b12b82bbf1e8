/*
 * Top-level JSON envelope: the response field carries newsletter lists and categories, and the
 * meta field carries status and message.
 */
package com.alravik.android.content.news.articles.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
internal class NewsLettersResponse(
    @JsonProperty("response")
    val response: InnerNewsLettersResponse,
    @JsonProperty("meta")
    val meta: MetaResponse
)
