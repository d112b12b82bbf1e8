/*
 * Defines the tabbed screen. Being a PreferenceScreen, findContainingScreen treats it as a
 * separate screen that shows its tabs' elements.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A screen whose elements are PreferenceTabs, shown as tabs.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TabbedPreferenceScreen : PreferenceScreen {

    override val typeId: PrefType
        get() = PrefType.TABBED_PREFERENCE_SCREEN

    constructor(id: String, title: String) : super(id, title)

    constructor() : super()
}
