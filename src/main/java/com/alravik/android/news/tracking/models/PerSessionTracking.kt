package com.alravik.android.news.tracking.models

import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * Counters kept for one session.
 */
@RealmClass
open class PerSessionTracking : RealmModel {

    /** The ID of the session to which it belongs. */
    var session: Long = 0

    /** Gallery swipes made in the session. */
    var swipeCount: Long = 0

    /** The time of the last update. */
    var time: Long = 0

    var followTopicPromptDisplayed: Boolean = false
}
