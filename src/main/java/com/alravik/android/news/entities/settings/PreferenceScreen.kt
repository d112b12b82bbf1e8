/*
 * Models a settings screen and finds which screen shows a given element. findContainingScreen
 * first checks this screen's own elements, looking inside categories and tabs but not nested
 * screens, then searches depth-first in list order for a nested screen, including screens inside
 * categories, that shows it. Elements are matched with equals.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * A screen of settings; the root of the settings structure is one. Its categories (and tabs)
 * belong to it, nested screens are screens of their own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
open class PreferenceScreen : PreferenceCollection {

    override val typeId: PrefType
        get() = PrefType.PREFERENCE_SCREEN

    constructor(id: String, title: String) : super(id, title)

    constructor() : super()

    /**
     * The screen that shows the given element: this one when the element is among its own
     * elements (directly or in one of its categories or tabs), else the first nested screen that
     * shows it, or null.
     */
    fun findContainingScreen(pref: PreferenceElement): PreferenceScreen? {
        // Example: root holds category A with switch S and nested screen N with switch T; for S
        // this is true through A, so root is returned; for T it is false because N is not entered.
        if (showsDirectly(this, pref)) {
            return this
        }
        // Continuing the example, N is a screen, so N.findContainingScreen(T) finds T among N's
        // own elements and returns N.
        for (child in preferences) {
            if (child is PreferenceScreen) {
                child.findContainingScreen(pref)?.let { return it }
            } else if (child is PreferenceCollection) {
                findInCollection(child, pref)?.let { return it }
            }
        }
        return null
    }

    /**
     * Descends into categories and tabs but stops at any PreferenceScreen, tabbed ones included,
     * because those show their elements themselves; an element equal to a nested screen itself
     * still matches here.
     */
    private fun showsDirectly(collection: PreferenceCollection, pref: PreferenceElement): Boolean =
        collection.preferences.any { it == pref || (it is PreferenceCollection && it !is PreferenceScreen && showsDirectly(it, pref)) }

    /**
     * Reaches screens nested inside categories or tabs, which the top-level loop would not see on
     * its own.
     */
    private fun findInCollection(collection: PreferenceCollection, pref: PreferenceElement): PreferenceScreen? {
        for (child in collection.preferences) {
            if (child is PreferenceScreen) {
                child.findContainingScreen(pref)?.let { return it }
            } else if (child is PreferenceCollection) {
                findInCollection(child, pref)?.let { return it }
            }
        }
        return null
    }
}
