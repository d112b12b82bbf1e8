package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Abstract base class that represents some grouping of preferences
 *
 *
 * A collection contains PreferenceCategories and leaf preferences and be used to create a collection
 * of preferences the UI can then render any way it chooses. The categories, Preferences and Actions
 * (Subscribe, Login/Logout) are all represented explicitly and load/save behaviors are defined in
 * each.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class PreferenceCollection : PreferenceElement {


    open var preferences: List<PreferenceElement> = emptyList<PreferenceElement>()
        set(value) {
            field = value
            // Rebuilds flatPreferences on every assignment, so replacing the list is the way to
            // refresh it; mutating children in place does not.
            notifyUpdated()
        }


    val flatPreferences = mutableListOf<PreferenceElement>()

    constructor(id: String, title: String) {
        init(id, title, null)
    }


    constructor() {

    }

    /**
     * Will call the contained Preferences (and Categories) load() methods to restore previous state
     * from shared preferences
     */
    override fun load(context: Context) {
        // Loads only direct children; nested collections reach their own children through their
        // own load().
        preferences.forEach {
            it.load(context)
        }
    }

    /**
     * Search for the Preference object from a name
     * @param idString The id
     * *
     * @return the preference or null
     */
    fun findPreference(idString: String): PreferenceElement? {
        try {
            // Uppercases the name first, so "night_mode" finds NIGHT_MODE; an unknown name returns
            // null instead of throwing.
            return findPreference(PrefId.valueOf(idString.uppercase()))
        } catch (e: IllegalArgumentException) {
            // NOT found
        }

        return null
    }

    /**
     * Search for the Preference object from its name
     * @param prefId The idName for the preference
     * *
     * @return The preference or null if it is not in this Collection
     */
    fun findPreference(prefId: PrefId): PreferenceElement? {

        // First check the preferences directly
        for (pref in preferences) {
            // Direct children are checked before any nesting, so a shallow match wins over a
            // deeper one with the same id.
            if (pref.id == prefId) {
                return pref
            }
        }

        // If not found, loop back through any Categories and Collections
        for (pref in preferences) {
            // Recursion is depth-first into each collection in list order; the first hit is
            // returned.
            if (pref is PreferenceCollection) {
                val test = pref.findPreference(prefId)

                if (test != null) {
                    return test
                }
            }
        }

        return null
    }

    /**
     * Does this Collection or sub-collection contain the given Preference object?
     * @param pref The Preference in question
     * *
     * @return true if this is contained by this object
     */
    fun contains(pref: PreferenceElement): Boolean {

        // First check the preferences directly
        for (loopPref in preferences) {
            // Uses equality, which for these classes is identity unless a subclass overrides
            // equals.
            if (loopPref == pref) {
                return true
            }
            if (loopPref is PreferenceCollection && loopPref.contains(pref)) {
                return true
            }
        }

        return false
    }


    /**
     * If we store data or UI that depends upon some state of preferences, then we need to get notified
     * when something changes
     */
    fun notifyUpdated() {

        // If we store data or UI that depends upon some state of preferences, then here
        // is where we will update it.
        flatPreferences.clear()

        for (pref in preferences) {

            // Hidden elements are dropped together with all their children.
            if (pref.visibility) {
                flatPreferences.add(pref)

                // Only one level of category children is flattened; deeper collections appear only
                // as their own entry.
                if (pref is PreferenceCategory) {
                    for (catPref in pref.preferences) {

                        // And this handles the case of the controlling parents state being OFF
                        if (catPref.visibility) {
                            // Children are added only when their own visibility is set; the
                            // parent is already known visible.
                            flatPreferences.add(catPref)
                        }
                    }
                }
            }
        }
    }
}
