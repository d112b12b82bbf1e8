package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * Base class for a preference value that is a bool.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class BooleanPreference : Preference {

    var value: Boolean = false
        get() {
            return field
        }
    /**
     * Only used as the fallback in load(); changing it does not alter an already stored value.
     */
    open var defaultValue: Boolean = false
        set(value) {
            field = value
        }

    /**
     * Construct me.

     * @param id Some unique identifier
     * *
     * @param title Title
     * *
     * @param key  Matching key to the actual preference.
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
        // Reads the stored flag under key, falling back to defaultValue when nothing has been
        // saved yet.
        value = PreferencesSynchKeeper.getBooleanPreference(context, key, defaultValue)
    }

    /**
     * Update and save our value
     */
    open fun setValue(context: Context, newValue: Boolean) {
        // Skips the write when the value is unchanged, so an unchanged toggle causes no storage
        // write.
        if (newValue != value) {
            value = newValue

            PreferencesSynchKeeper.setBooleanPreference(context, key, value)
        }
    }
}
