/*
 * Jackson fills one alert category from config. Every field starts as an empty string or false, so
 * a key left out never reads as null, and the class is open for subclassing.
 */
package com.alravik.android.news.entities.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A push alert category the reader can switch on or off in the settings, from the "alertTags"
 * list of the app config. The switch state is kept under prefKey; internalName is the push tag
 * sent to the push service.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class AlertTag {
    var name: String = ""
    var description: String = ""
    var prefKey: String = ""
    var internalName: String = ""
    var omnitureName: String = ""
    var analyticsName: String = ""
    var isOnByDefault: Boolean = false
}
