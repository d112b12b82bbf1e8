/*
 * An action element that holds a Class resolved by name and reports the ACTIVITY_ITEM type.
 */
package com.alravik.android.news.entities.settings

import com.fasterxml.jackson.annotation.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class ActivityItem() : Action() {

    override val typeId : PrefType
        get() = PrefType.ACTIVITY_ITEM

    var activityClass: Class<*>? = null

    constructor(id: String, title: String, key: String) : this() {
        init(id, title, key, null)
    }

    @Throws(ClassNotFoundException::class)
    fun setActivityName(value: String) {
        // An unresolvable name throws ClassNotFoundException before assignment, so activityClass
        // keeps its previous value.
        activityClass = Class.forName(value)
    }

}
