/*
 * Reads id, type and linked asset ids from an untyped content object treated as a string-keyed
 * map; non-map input or wrongly typed fields give null or an empty list instead of failing.
 */
package com.alravik.android.content.news.articles.impl.contentapi

import com.alravik.android.content.news.articles.entities.Content

public class RawContentWrapper(private val rawContent: Any) {
    private val contentMap = rawContent as? MutableMap<String, Any?>
    /**
     * Null unless links.assetIds is a list.
     */
    private val assetContainers = contentMap?.let { it["links"] as? MutableMap<String, Any?> }?.get("assetIds") as? List<Map<String, Any?>>

    /**
     * Entries lacking a string id are skipped, so [{id:"a"},{id:5}] yields ["a"].
     */
    private val assetIds: List<String>? = assetContainers?.mapNotNull { it["id"] as? String }

    /**
     * Returns the asset ids linked from this content, or an empty list
     */
    public fun extractAssetIds(): List<String> {
        return assetIds ?: listOf()
    }

    public fun getType(): Content.ContentType? {
        return contentMap?.let{
            val typeString = it["type"] as? String
            typeString?.let { t -> Content.ContentType.fromString(t) }
        }

    }

    public fun getId(): String? {
        return contentMap?.let {
            it["id"] as? String
        }

    }
}
