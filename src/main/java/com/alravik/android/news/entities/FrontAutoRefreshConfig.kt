/*
 * Jackson holder that ignores unknown keys; if keys are absent, auto refresh is off, with a 5
 * minute default and no per-front entries.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Front auto refresh: the per-front times in sections, else defaultRefreshTime (minutes).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FrontAutoRefreshConfig {
    var enabled: Boolean = false
    var defaultRefreshTime: Int = 5
    var sections: List<FrontsAutoRefresh> = emptyList()
}
