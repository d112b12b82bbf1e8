package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** Represents size of given image.  */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Size(
    // Image width
    var width: Int = 0,

    // Image height
    var height: Int = 0
)
