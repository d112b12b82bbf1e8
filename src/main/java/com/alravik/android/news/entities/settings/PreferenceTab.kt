/*
 * Defines one tab of a tabbed screen; its elements count as shown by that tabbed screen when
 * searching.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One tab of a TabbedPreferenceScreen, holding that tab's elements.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class PreferenceTab : PreferenceCollection {

    override val typeId: PrefType
        get() = PrefType.PREFERENCE_TAB

    constructor(id: String, title: String) : super(id, title)

    constructor() : super()
}
