/*
 * Mutable settings that Jackson fills by property name; with no keys present it stays disabled,
 * which makes it AdUtility's default.
 */
package com.alravik.android.ads.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Criteo header bidding settings from the app config "criteoConfig" object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CriteoConfig {
    var enabled: Boolean = false
    var publisherId: String = ""
}
