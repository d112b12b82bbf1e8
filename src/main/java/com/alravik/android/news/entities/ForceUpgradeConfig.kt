/*
 * Plain Jackson holder that ignores unknown keys; both version codes default to 0 and both texts
 * to empty when absent.
 */
package com.alravik.android.news.entities

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Forced upgrade: app versions below minimumVersionCode must update; versions below
 * recommendedVersionCode are asked to, with message, pointing at updateUrl.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ForceUpgradeConfig {
    var minimumVersionCode: Int = 0
    var recommendedVersionCode: Int = 0
    var message: String = ""
    var updateUrl: String = ""
}
