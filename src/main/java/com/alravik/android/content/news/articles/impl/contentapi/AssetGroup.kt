/*
 * Jackson-mapped record of a logo URL and site code; unknown JSON properties are ignored.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class AssetGroup(

    var logoURL: String? = null,

    var siteCode: String? = null

)
