/*
 * Defines the titled group of a screen; PreferenceScreen searches into categories as part of the
 * same screen.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A titled group of elements within a screen; its elements are listed under its title in the
 * screen's flat list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PreferenceCategory : PreferenceCollection {

    override val typeId: PrefType
        get() = PrefType.PREFERENCE_CATEGORY

    constructor(id: String, title: String) : super(id, title)

    constructor() : super()
}
