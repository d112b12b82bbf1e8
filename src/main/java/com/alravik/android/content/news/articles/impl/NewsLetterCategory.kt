/*
 * Maps one newsletter category from JSON, pairing its name with a string id; Jackson ignores
 * unknown keys.
 */
package com.alravik.android.content.news.articles.impl

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
internal class NewsLetterCategory(
    @JsonProperty("categoryName")
    val categoryName: String,
    @JsonProperty("categoryId")
    val categoryId: String
)
