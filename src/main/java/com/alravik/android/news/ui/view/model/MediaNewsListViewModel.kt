/*
 * Builds a media front list: the first content becomes a header gloss row and each later content
 * an ordinary gloss row. Each row carries the front headline keyed by that content's id, taken
 * from the optional map.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content

class MediaNewsListViewModel(context: Context, content: List<Content>, frontHeadlines: Map<String, String>?) :
        NewsListViewModel(context) {

    /**
     * False for an empty list, so the first element is only read when it exists.
     */
    var isVRMediaFront = content.isNotEmpty() && content[0].contentType == Content.ContentType.VRVIDEO

    override val newsListItems: List<NewsListItem> =
            assembleNewsListItems(content, frontHeadlines)

    private fun assembleNewsListItems(contents: List<Content>, frontHeadlines: Map<String, String>?): List<NewsListItem> {

        val newsListItems = mutableListOf<NewsListItem>()

        // An empty list yields no rows at all, not even a header.
        if (contents.isNotEmpty()) {
            newsListItems.add(
                    NewsListContentItem(ViewTypes.VIEW_TYPE_HEADER_CONTENT_GLOSS,
                            contents[0],
                            frontHeadlines?.get(contents[0].id)))
            // Starts at 1 because index 0 already became the header. A single content yields only
            // the header row. An id missing from the map, or a null map, leaves frontHeadline
            // null.
            for (i in 1 until contents.size) {
                newsListItems.add(
                        NewsListContentItem(ViewTypes.VIEW_TYPE_CONTENT_GLOSS,
                                contents[i],
                                frontHeadlines?.get(contents[i].id)))
            }
        }

        return newsListItems
    }

    open class ViewTypes {

        companion object {
            const val VIEW_TYPE_HEADER_CONTENT_GLOSS = 0
            const val VIEW_TYPE_CONTENT_GLOSS = 1
            const val VIEW_TYPE_VR_FOOTER = 2
        }
    }
}
