package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The "attributes" object of a tag; only the feed exclusion flag is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class TagAttributes(var excludedInFeed: Boolean = false)
