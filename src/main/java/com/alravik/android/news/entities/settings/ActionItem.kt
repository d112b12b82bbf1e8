/*
 * Defines the tappable action entry of the settings structure; Jackson builds it through the
 * no-argument constructor and code through the three-argument one.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An entry that does something when tapped (saved articles, email support, review the app...),
 * chosen by its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class ActionItem() : Action() {

    override val typeId: PrefType
        get() = PrefType.ACTION_ITEM

    /**
     * Passes null as the description, since an action item has none.
     */
    constructor(id: String, title: String, key: String) : this() {
        init(id, title, key, null)
    }
}
