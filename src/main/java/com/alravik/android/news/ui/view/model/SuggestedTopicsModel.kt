/*
 * Builds a flat list of typed rows for trending and suggested topics once, at construction. The
 * order is fixed: an optional divider, every trending topic, then an optional header and the
 * suggested topics. Callers attach loaded content to a trending row through
 * updateTrendingTopicContent. They locate rows with its returned index or the last-position
 * helpers, and every lookup returns -1 when nothing matches. Each row's viewType is fixed by its
 * subclass, and the lookups match on it.
 */
package com.alravik.android.news.ui.view.model

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.topics.SuggestedTopic

/**
 * Suggested topics model which assembles the list items for trending and suggested topics
 */
class SuggestedTopicsModel(suggestedTopics: List<SuggestedTopic>?, trendingTopics: List<SuggestedTopic>?, val headersEnabled: Boolean = true, val topDividerEnabled: Boolean = false) {

    var items: List<ModelItem>

    init {
       // Constructor properties are set before this init block runs, so assembleItems can already
       // read topDividerEnabled and headersEnabled.
       items = assembleItems(suggestedTopics, trendingTopics)
    }

    private fun assembleItems(suggestedTopics: List<SuggestedTopic>?, trendingTopics: List<SuggestedTopic>?): List<ModelItem> {
        val items = ArrayList<ModelItem>()

        if (topDividerEnabled) {
            items.add(ModelItem(ViewTypes.DIVIDER))
        }

        // A null trending list adds no rows, and trending rows never get a header.
        trendingTopics?.let {
            for(trendingTopic in trendingTopics) {
                items.add(TrendingTopicItem(trendingTopic, hat = trendingTopic.hat))
            }
        }

        suggestedTopics?.let {

            // The header needs both the flag and at least one suggested topic, so an empty
            // suggested list adds nothing.
            if (headersEnabled && !suggestedTopics.isEmpty()) {
                items.add(HeaderItem("RECOMMENDED"))
            }

            for (suggestedTopic in suggestedTopics) {
                items.add(SuggestedTopicItem(suggestedTopic))
            }
        }

        return items
    }

    /**
     * Sets content on the first trending row whose topic id matches and returns that row's index,
     * or -1 if none matches. Only the row object changes; the list keeps its order and size.
     */
    fun updateTrendingTopicContent(content: Content, topicId: String): Int {
        for (index in items.indices) {
            val item = items[index]
            if (item is TrendingTopicItem && item.topic.id == topicId) {
                item.content = content
                return index
            }
        }
        return -1
    }

    // Utilities
    fun getLastTrendingTopicPosition(): Int {
        return getLastPositionOfViewType(ViewTypes.TRENDING)
    }

    fun getLastSuggestedTopicPosition(): Int {
        return getLastPositionOfViewType(ViewTypes.SUGGESTED)
    }

    /**
     * Scans backwards, so the first match is the last occurrence. For example, with a divider, two
     * trending rows, a header and three suggested rows, the last trending row is 2 and the last
     * suggested row is 6.
     */
    private fun getLastPositionOfViewType(viewType: Int): Int {
        for (i in items.indices.reversed()) {
            if (items[i].viewType == viewType) {
                return i
            }
        }

        return -1
    }

    // Views and ViewTypes
    class ViewTypes {
        companion object {
            const val HEADER = 0
            const val SUGGESTED = 1
            const val TRENDING = 2
            const val DIVIDER = 3
        }
    }

    // Items
    open class ModelItem(val viewType: Int)

    class SuggestedTopicItem(val topic: SuggestedTopic): ModelItem(ViewTypes.SUGGESTED)

    /**
     * content starts null and is filled in later by updateTrendingTopicContent.
     */
    class TrendingTopicItem(val topic: SuggestedTopic, val hat: String? = null, var content: Content? = null): ModelItem(ViewTypes.TRENDING)

    class HeaderItem(val text: String): ModelItem(ViewTypes.HEADER)


}
