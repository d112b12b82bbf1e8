/*
 * Defines the check-box form of an on/off setting; it differs from BooleanPreference only in the
 * PrefType it reports.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An on/off setting shown as a check box.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class CheckBoxPreference : BooleanPreference {

    override val typeId: PrefType
        get() = PrefType.CHECK_BOX_PREFERENCE

    constructor(id: String, title: String, key: String) : super(id, title, key)

    constructor() : super()
}
