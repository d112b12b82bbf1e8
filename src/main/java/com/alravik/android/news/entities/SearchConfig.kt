/*
 * Jackson fills the search settings from config; absent keys leave search off, with 20 results and
 * no ads.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * In-app search: whether it is offered, how many results to show, and an ad after every
 * adInterval results (0 for no ads).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class SearchConfig {
    /**
     * Read from "enabled" into a private field that searchEnabled returns.
     */
    @JsonProperty("enabled")
    private var enabled: Boolean = false
    var numSearchResultsToDisplay: Int = 20
    var adInterval: Int = 0

    fun searchEnabled(): Boolean = enabled
}
