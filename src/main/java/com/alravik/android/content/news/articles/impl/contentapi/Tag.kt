/*
 * Jackson-mapped tag that keeps a display name and, from its nested attributes object, only the
 * excludedInFeed flag.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
data class Tag(
    var displayName: String? = null,

    var excludedInFeed: Boolean = false
) {
    /**
     * Jackson calls this for the JSON "attributes" key and copies only its flag. When the key is
     * absent, the flag stays false.
     */
    @JsonProperty("attributes")
    fun setAttributes(attributes: TagAttributes) {
        excludedInFeed = attributes.excludedInFeed
    }
}
