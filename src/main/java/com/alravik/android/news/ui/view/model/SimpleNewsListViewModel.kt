/*
 * Classifies content into row view types and counts or finds content and ad rows in the mutable
 * news list that subclasses supply. getContentViewType picks a layout from whether content is
 * present, a tablet resource flag and the content type. The count and lookup methods each scan
 * newsListItems from the start, so their results match the list as it is at call time.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R

abstract class SimpleNewsListViewModel(context: Context): NewsListViewModel(context) {

    /** Ad rows that fail to load are removed from the list. */
    abstract override val newsListItems: MutableList<NewsListItem>

    open class ViewTypes {
        companion object {
            const val VIEW_TYPE_EMPTY = 0
            const val VIEW_TYPE_CONTENT_STANDARD = 1
            const val VIEW_TYPE_CONTENT_GLOSS = 2
            const val VIEW_TYPE_AD = 3
        }
    }

    /**
     * Get layout type for content.
     *
     * @param content Content Object
     * @return 0 - Empty 1 - Standard 2 - Gloss (if available)
     */
    fun getContentViewType(content: Content?) : Int {
        val viewType: Int

        // Null content always maps to the empty row, whatever the device.
        if (content == null) {
            viewType = ViewTypes.VIEW_TYPE_EMPTY
        } else if (context.resources.getBoolean(R.bool.isTablet) &&
                (content.contentType == Content.ContentType.PHOTOS
                        || content.contentType == Content.ContentType.VIDEO
                        || content.contentType == Content.ContentType.VIDEO_PLAYLIST
                        || content.contentType == Content.ContentType.VRVIDEO)) {
            // Gloss is used only on tablets and only for photos, video, video playlist or VR
            // video. For example, a VIDEO item on a phone falls through to the standard row.
            viewType = ViewTypes.VIEW_TYPE_CONTENT_GLOSS
        } else {
            viewType = ViewTypes.VIEW_TYPE_CONTENT_STANDARD
        }

        return viewType
    }

    /**
     * Counts only content rows and skips ads. Subclasses use this count to continue the ad spacing
     * when they append content.
     */
    fun getCurrentContentCount(): Int {
        var cntCount = 0
        for (item in newsListItems) {
            if (item is NewsListViewModel.NewsListContentItem) {
                cntCount++
            }
        }
        return cntCount
    }

    /**
     * Counts the ad rows now in the list. Subclasses use this as the index for the next ad they
     * append.
     */
    fun getCurrentAdCount(): Int {
        var adCount = 0
        for (item in newsListItems) {
            if (item is NewsListViewModel.NewsListAdItem) {
                adCount++
            }
        }
        return adCount
    }

    /**
     * Returns the index of the first ad row whose adCount matches, or -1 if there is none. The
     * index shifts whenever rows before it are removed.
     */
    fun getPositionFromAdCount(adCount: Int): Int {
        val itemCount = newsListItems.size
        for (position in 0 until itemCount) {
            val item = newsListItems.get(position)
            if (item is NewsListViewModel.NewsListAdItem && item.adCount == adCount) {
                return position
            }

        }
        return -1
    }
}
