/*
 * A string preference picked by index: entryValues supplies the strings that can be stored, and
 * the chosen one is saved under key through PreferencesSynchKeeper.
 */
package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper

/**
 * Represents a selection from a list of values
 */
@JsonIgnoreProperties(ignoreUnknown = true)

class ListPreference() : StringPreference() {


    var entries: List<String>? = null

    var entryValues: List<String>? = null

    override val typeId : PrefType
        get() = PrefType.LIST_PREFERENCE

    constructor(id: String, title: String, key: String) : this() {
        init(id, title, key, null)
    }
    /**
     * Update and save our value
     */
    fun setValue(context: Context, newIndex: Int) {
        // Nothing is saved when entryValues is null or the value at newIndex already matches; an
        // out-of-range index throws from get.
        if (entryValues != null && entryValues?.get(newIndex) != this.value) {
            value = this.entryValues?.get(newIndex) ?: ""

            PreferencesSynchKeeper.setStringPreference(context, key, value)
        }
    }

}
