package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * Base class for a preference value that is a string.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class StringPreference : Preference {

    /**
     * Starts empty, not null; load() may still set null if the store returns it.
     */
    var value: String? = ""

    open var defaultValue: String? = ""
        set(value) {
            field = value
        }

    /**
     * Construct me.

     * @param id Some unique identifier
     * *
     * @param title Title
     * *
     * @param key Matching key in the actual preference.
     */
    constructor(id: String, title: String, key: String) {
        init(id, title, key, null)
    }

    constructor() {
    }


    /**
     * Load our value from the SharedPreferences
     */
    override fun load(context: Context) {
        // Reads the stored string under key, or defaultValue when nothing is stored.
        value = PreferencesSynchKeeper.getStringPreference(context, key, defaultValue)
    }

    /**
     * Update and save our value
     */
    open fun setValue(context: Context, newValue: String) {
        // Writes only on change, avoiding redundant storage writes.
        if (newValue != value) {
            value = newValue

            PreferencesSynchKeeper.setStringPreference(context, key, value)
        }
    }
}
