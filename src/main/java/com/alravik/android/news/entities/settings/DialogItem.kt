/*
 * Holds two strings for a dialog, both empty until setDialogName and setDialogText assign them,
 * and reports the DIALOG_ITEM type.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * An element carrying a dialog title and textual info
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class DialogItem() : Action() {

    override val typeId : PrefType
        get() = PrefType.DIALOG_ITEM

    var dialogTitle : String = ""
    var dialogInfo : String = ""

    constructor(id: String, title: String, key: String) : this() {
        // The description is passed as null, so init leaves it at its empty default.
        init(id, title, key, null)
    }

    fun setDialogName(title : String) {
        dialogTitle = title
    }

    fun setDialogText(info : String) {
        dialogInfo = info
    }
}
