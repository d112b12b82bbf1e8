package com.alravik.android.news.scoreboard.models

import io.realm.RealmList
import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * The stored scoreboard urls and the index of the one in use.
 */
@RealmClass
open class ScoreboardConfigsRealmObject : RealmModel {
    var currentIndex: Int = 0
    var urlList: RealmList<UrlRealmObject> = RealmList()
}
