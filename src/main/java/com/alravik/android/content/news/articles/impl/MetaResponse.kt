/*
 * Holds the numeric status and message from a response's meta block; Jackson skips extra JSON
 * keys.
 */
package com.alravik.android.content.news.articles.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
internal class MetaResponse(
    @JsonProperty("status")
    val status: Int,
    @JsonProperty("message")
    val message: String
)
