/*
 * Defines the switch form of an on/off setting, left open so alert switches can extend it.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An on/off setting shown as a switch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class SwitchPreference : BooleanPreference {

    override val typeId: PrefType
        get() = PrefType.SWITCH_PREFERENCE

    constructor(id: String, title: String, key: String) : super(id, title, key)

    constructor() : super()
}
