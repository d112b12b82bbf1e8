/*
 * Defines the per-alert-tag switch of the notifications settings, reporting its own PrefType while
 * behaving as a SwitchPreference.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * The switch of one push alert category (an alert tag of the app config), added to the
 * notifications settings at run time; its value is kept under the tag's preference key.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class AlertsSwitchPreference : SwitchPreference {

    override val typeId: PrefType
        get() = PrefType.ALERT_SWITCH_PREFERENCE

    /**
     * Calls init directly rather than the base three-argument constructor, because only init takes
     * the description.
     */
    constructor(id: String, title: String, desc: String, key: String) : super() {
        init(id, title, key, desc)
    }

    constructor() : super()
}
