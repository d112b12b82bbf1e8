/*
 * Names the element types a front config can use and gives the feed code what it needs from each.
 * The four SECTION_ constants carry the section type of the secondary feed they show, and the rest
 * carry none. fromString turns a config's type name into a constant, with UNKNOWN for any name it
 * does not know.
 */
package com.alravik.android.news.entities

import com.alravik.android.content.news.articles.entities.SectionType

/**
 * The kinds of elements a front is made of. In front configs (and front targets of deep links)
 * an element type is its constant's name, in any case, for example "section_local". The
 * SECTION_ types show a secondary feed of their section type.
 */
enum class FrontElementType(private val sectionType: SectionType?) {
    UNKNOWN(null),
    STANDARD(null),
    HERO(null),
    TALL(null),
    GLOSSY(null),
    GLOSSY_SQUARE(null),
    BIG_STORY_MODULE(null),
    PARAMOUNT(null),
    AD(null),
    AD_FREE_INLINE(null),
    BRANDED_CONTENT(null),
    PROMO_MODULE(null),
    DAY_GALLERY(null),
    NEWSLETTER(null),
    OEMBED(null),
    PERSONALIZE(null),
    POPULAR(null),
    SCORES(null),
    WEATHER(null),
    TOPICS(null),
    ENHANCED_FEEDBACK(null),
    SECTION_LOCAL(SectionType.LOCAL),
    SECTION_POPULAR(SectionType.POPULAR),
    SECTION_CAUGHT_UP(SectionType.CAUGHTUP),
    SECTION_EDITORS_PICKS(SectionType.EDITORSPICKS);

    /**
     * True only for the four SECTION_ constants, the ones built with a section type.
     */
    val isSectionType: Boolean
        get() = sectionType != null

    /** The section type of the feed this element shows; STANDARD for a non-section element. */
    fun toSectionType(): SectionType = sectionType ?: SectionType.STANDARD

    /** Module types whose cell shows one story of the feed. */
    val isContentModule: Boolean
        get() = this == STANDARD || this == HERO || this == TALL || this == GLOSSY || this == GLOSSY_SQUARE || this == POPULAR

    /**
     * fromString compares names ignoring case, so "Section_Local" gives SECTION_LOCAL, while a
     * null or unmatched name gives UNKNOWN.
     */
    companion object {
        /** The element type of that name, or UNKNOWN. */
        @JvmStatic
        fun fromString(name: String?): FrontElementType =
            values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: UNKNOWN
    }
}
