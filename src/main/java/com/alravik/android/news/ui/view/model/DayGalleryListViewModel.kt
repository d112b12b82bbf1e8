/*
 * Turns galleries into list rows, one day-gallery row per gallery, all with the same view type. On
 * two-column layouts an even gallery count drops the final row.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.R

class DayGalleryListViewModel(context: Context,
                              galleries: List<AssetGallery>) : NewsListViewModel(context) {
    /**
     * Declared before newsListItems so it is already set when assembleNewsListItems runs from that
     * property's initializer. True only on tablets that are not small tablets in portrait.
     */
    val isTwoColumns = context.resources.getBoolean(R.bool.isTablet) && !context.resources.getBoolean(R.bool.isSmallTabletPortrait)

    override val newsListItems: List<NewsListItem> =
            assembleNewsListItems(galleries)

    private fun assembleNewsListItems(galleries: List<AssetGallery>): List<NewsListItem> {
        var hideLastItem = false

        // In two columns an even gallery count drops its last entry
        if (galleries.size % 2 == 0 && isTwoColumns) {
            hideLastItem = true
        }

        val newsListItems = mutableListOf<NewsListItem>()

        galleries.forEach { gallery ->
            newsListItems.add(NewsListContentItem(ViewTypes.VIEW_TYPE_DAY_GALLERY, gallery))
        }

        if (hideLastItem) {
            // There is one row per gallery, so galleries.size - 1 is the last row's index. For
            // example, four galleries in two columns give three rows.
            newsListItems.removeAt(galleries.size - 1)
        }

        return newsListItems
    }

    open class ViewTypes {
        companion object {
            const val VIEW_TYPE_DAY_GALLERY = 0
        }
    }
}
