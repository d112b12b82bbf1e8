/*
 * Jackson fills this grouping and keeps its layout names and module lists in maps keyed by the
 * column count written as a string. The getters turn an Int count into that key, so
 * getLayoutName(3) reads layoutNames["3"], and a count with no entry gives null.
 */
package com.alravik.android.news.entities

import com.alravik.android.news.impl.FrontModuleConfigImpl
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * One grouping of a tablet front: its type, and per column count the grouping layout's name and
 * the modules of its cells; ad-free readers get the adFree variants when they are given.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FrontGroupingConfig {
    var type: FrontElementType = FrontElementType.UNKNOWN
    var displayName: String? = null
    /** Stories the grouping shows. */
    var itemCount: Int = 0
    var layoutNames: Map<String, String> = emptyMap()
    var adFreeLayoutNames: Map<String, String>? = null
    var moduleConfigs: Map<String, List<FrontModuleConfigImpl>> = emptyMap()
    var adFreeModuleConfigs: Map<String, List<FrontModuleConfigImpl>>? = null

    fun getLayoutName(numberOfColumns: Int): String? = layoutNames[numberOfColumns.toString()]

    /**
     * When adFreeLayoutNames is absent or lacks the key, the regular name is used: with only "2"
     * in it, getAdFreeLayoutName(3) returns layoutNames["3"]. getAdFreeModuleConfigs falls back
     * the same way.
     */
    fun getAdFreeLayoutName(numberOfColumns: Int): String? =
        adFreeLayoutNames?.get(numberOfColumns.toString()) ?: getLayoutName(numberOfColumns)

    fun getModuleConfigs(numberOfColumns: Int): List<FrontModuleConfig>? = moduleConfigs[numberOfColumns.toString()]

    fun getAdFreeModuleConfigs(numberOfColumns: Int): List<FrontModuleConfig>? =
        adFreeModuleConfigs?.get(numberOfColumns.toString()) ?: getModuleConfigs(numberOfColumns)
}
