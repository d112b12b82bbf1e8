/*
 * Holds content API capability flags read from JSON; unknown keys are ignored and excludeAssetIds
 * stays false when the config omits it.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Continuous "load more" at the end of a front: each page asks for searchInterval more stories,
 * up to searchCount stories in all.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ContinuousLoadMoreConfig {
    var enabled: Boolean = false
    var searchInterval: Int = 10
    var searchCount: Int = 50
}
