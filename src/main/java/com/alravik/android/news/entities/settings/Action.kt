package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Generic base class for a preference that is really a set of Actions (like logging out) and not a fixed value
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class Action : PreferenceElement() {

    open var key: String? = null

    /**
     * Set up this Preference to do its thing
     */
    fun init(id: String?, title: String?, key: String?, desc: String?) {
        // Null arguments leave the existing id, title and description unchanged; the key is always
        // overwritten, even with null.
        this.init(id, title, desc)

        this.key = key
    }


    /**
     * Actions hold no persisted value, so loading is a no-op unless a subclass overrides it.
     */
    override fun load(context: Context) {
        // No state to load
    }
}
