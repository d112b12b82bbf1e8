package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * Generic base class for a preference stored under a key.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
abstract class Preference : PreferenceElement {

    open var key: String? = null

    /**
     * Construct me.

     * @param id Some unique identifier
     * *
     * @param title Title
     * *
     * @param key Matching key to the actual preference.
     */
    constructor(id: String, title: String, key: String) {
        // Routes through init(), which leaves the description unchanged because null is passed.
        init(id, title, key, null)
    }

    constructor() {

    }

    fun init(id: String?, title: String?, key: String?, desc: String?) {
        this.init(id, title, desc)

        // Set after the base init so the key is assigned even when id, title and desc are null.
        this.key = key
    }


    /**
     * Plain preferences hold no stored value; subclasses with a value override this.
     */
    override fun load(context: Context) {
        // No members that need to be kept in preferences
    }
}
