package com.alravik.android.news.scoreboard.models

import io.realm.RealmObject
import io.realm.annotations.RealmClass

/**
 * A stored live event of the scoreboard.
 */
@RealmClass
open class EventRealmObject : RealmObject() {
    var league: String? = null
    var eventKey: String? = null
    var updateText: String? = null
    var awayLogo: String? = null
    var homeLogo: String? = null
    var awayScore: String? = null
    var homeScore: String? = null
    var awayName: String? = null
    var homeName: String? = null
    var eventLink: String? = null
    var status: String? = null
    var finished: Boolean = false
}
