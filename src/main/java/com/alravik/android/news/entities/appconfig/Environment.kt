/*
 * Describes one API environment the app can target, by its name and its day-gallery tag mapping.
 */
package com.alravik.android.news.entities.appconfig

/**
 * One API environment (production, staging...) the app can run against.
 */
interface Environment {
    val name: String
    /** Day-in-pictures gallery tags, mapped from the tag a front names to this environment's tag. */
    val dayGalleryTagMap: Map<String, String>
}
