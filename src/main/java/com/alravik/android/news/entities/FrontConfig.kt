/*
 * Jackson fills the plain properties directly and routes moduleConfigs through a private setter
 * typed with the concrete FrontModuleConfigImpl, so the interface-typed list can be deserialized.
 * Absent keys leave 23 stories, packaged content on, no modules and no layouts.
 */
package com.alravik.android.news.entities

import com.alravik.android.news.impl.FrontModuleConfigImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The remote layout of one front: how many feed stories it shows, the modules placed among them
 * (phone), the tablet layouts by name, and the settings of its day gallery, scores and caught-up
 * modules.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FrontConfig {
    var contentLength: Int = 23
    var moduleConfigs: MutableList<FrontModuleConfig> = ArrayList()
        private set
    var dayGalleryTags: List<String>? = null
    var dayGalleryDays: Int = 0
    @JsonProperty("packagedContentEnabled")
    var isPackagedContentEnabled: Boolean = true
    var scoresLeague: String? = null
    var layoutConfigs: Map<String, FrontLayoutConfig> = emptyMap()

    @JsonProperty("moduleConfigs")
    private fun setModuleConfigs(configs: List<FrontModuleConfigImpl>) {
        // Copies the list into a fresh ArrayList widened to the interface type, matching the
        // public mutable list.
        moduleConfigs = ArrayList<FrontModuleConfig>(configs)
    }

    /** True when one of the modules is the caught-up section. */
    val isCaughtUpConfigured: Boolean
        get() = moduleConfigs.any { it.type == FrontElementType.SECTION_CAUGHT_UP }

    /**
     * A null or unknown name returns null.
     */
    fun getLayoutConfig(name: String?): FrontLayoutConfig? = layoutConfigs[name]
}
