package com.alravik.android.news.impl.appconfig

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.alravik.android.news.entities.appconfig.Environment

/**
 * An environment as read from the app config's "environments"; a default one is production with
 * no gallery tag mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class EnvironmentImpl : Environment {
    override var name: String = "production"
    override var dayGalleryTagMap: Map<String, String> = emptyMap()
}
