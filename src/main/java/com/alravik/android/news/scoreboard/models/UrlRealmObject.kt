package com.alravik.android.news.scoreboard.models

import io.realm.RealmModel
import io.realm.annotations.RealmClass

/**
 * One scoreboard url.
 */
@RealmClass
open class UrlRealmObject : RealmModel {
    var url: String? = null
}
