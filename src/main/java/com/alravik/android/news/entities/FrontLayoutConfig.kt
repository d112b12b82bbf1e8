/*
 * Jackson reads one layout into its list of groupings, and a list left out of the config stays
 * empty.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/** The groupings of one tablet front layout (a FrontLayoutType's name in the remote config). */
@JsonIgnoreProperties(ignoreUnknown = true)
class FrontLayoutConfig {
    var groupingConfigs: List<FrontGroupingConfig> = emptyList()
}
