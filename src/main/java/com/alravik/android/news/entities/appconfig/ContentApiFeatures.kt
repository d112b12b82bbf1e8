package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Features of the content API the app may rely on. With excludeAssetIds the API itself leaves
 * out assets already shown, so the app does not filter them again.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContentApiFeatures {
    var excludeAssetIds: Boolean = false
}
