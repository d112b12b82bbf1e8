/*
 * Defines the typed-text setting; it differs from StringPreference only in the PrefType it
 * reports.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A text setting the reader types in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EditTextPreference : StringPreference {

    override val typeId: PrefType
        get() = PrefType.EDIT_TEXT_PREFERENCE

    constructor(id: String, title: String, key: String) : super(id, title, key)

    constructor() : super()
}
