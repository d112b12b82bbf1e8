/*
 * An action element whose url is not stored with it but looked up at load time from the
 * application configuration using urlId.
 */
package com.alravik.android.news.entities.settings

import android.content.Context

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration

@JsonIgnoreProperties(ignoreUnknown = true)
class LawyereseItem() : Action() {

    override val typeId : PrefType
        get() = PrefType.LAWYERESE_ITEM

    var url : String? = null
    var urlId : String? = null

    constructor(id: String, title: String, key: String) : this() {
        init(id, title, key, null)
    }

    override fun load(context: Context) {
        // Call load after urlId is set; each call overwrites url with the configuration's result.
        url = ApplicationConfiguration.getAppConfig(context).getDocumentUrl(urlId)
    }
}
