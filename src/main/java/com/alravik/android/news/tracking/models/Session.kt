package com.alravik.android.news.tracking.models

import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * One app session: from the time the app came to the foreground to the time it last left it.
 */
@RealmClass
open class Session : RealmModel {

    /** Sequential id, starting at 1. */
    var id: Long = 0

    /** Start time in milliseconds. */
    var start: Long = 0

    /** End time in milliseconds; moved forward while the session continues. */
    var end: Long = 0
}
