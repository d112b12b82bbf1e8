package com.alravik.android.news.piano.entities

/**
 * Where a Piano inline template goes in a list (by device) and which blocker template it uses.
 */
interface InlineTemplateConfig {
    val tabletPosition: Int
    val phonePosition: Int
    val enabled: Boolean
    val blockerTemplateId: String

    fun getPosition(isTablet: Boolean): Int
}
