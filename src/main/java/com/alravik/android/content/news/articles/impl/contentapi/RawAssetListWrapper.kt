/*
 * Gives typed, indexed reads over raw maps. get returns an empty map instead of null when the cast
 * fails.
 */
package com.alravik.android.content.news.articles.impl.contentapi

/**
 * Indexed access to raw assets as maps; an entry that is not a map reads as an empty one.
 */
class RawAssetListWrapper(private val assets: List<Map<*, *>>) {
    fun size(): Int = assets.size

    @Suppress("UNCHECKED_CAST")
    fun get(i: Int): Map<String, Any?> = assets[i] as? Map<String, Any?> ?: emptyMap()
}
