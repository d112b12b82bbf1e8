/*
 * Search results list built step by step. setSections keeps a single section-search row at the
 * top, and addContent appends pages of content with ads placed every searchConfig.adInterval
 * content rows. A content-header row is inserted once, right after the section row, if that row
 * exists when content arrives. Positions are found by scanning for view types, so each special row
 * is expected to appear at most once.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.SearchConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.subscriptions.SubscriptionManager

class SearchViewModel(context: Context) : SimpleNewsListViewModel(context) {

    override val newsListItems: MutableList<NewsListItem> = mutableListOf()

    val searchConfig: SearchConfig = ApplicationConfiguration.getAppConfig(context).searchConfig

    fun addContent(contents: List<Content>) {
        if (contents.isEmpty()) {
            return
        }

        val sectionSearchPosition = getSectionSearchPosition()

        // The header is added only if a section row already exists and no header exists yet. If
        // sections are inserted after content, the header waits for the next addContent call.
        if (sectionSearchPosition > -1 && contentHeaderPosition == -1) {
            newsListItems.add(sectionSearchPosition + 1, NewsListItem(ViewTypes.VIEW_TYPE_CONTENT_HEADER))
        }

        val contentQueue = FrontUtilities.createContentQueue(contents, context, false)
        // Counts start from the base-class values rather than zero, and the modulo checks below
        // apply to them.
        var contentCount = getCurrentContentCount()
        var adCount = getCurrentAdCount()
        var hasSkipAdPass = SubscriptionManager.hasFeatureAccess(context,
                "ad_free")

        // An interval of 0 turns ads off, which also keeps the modulo below from dividing by zero.
        if (searchConfig.adInterval == 0) {
            hasSkipAdPass = true
        }

        while (contentQueue.size > 0) {
            if (!hasSkipAdPass
                    && contentCount > 0
                    && contentCount % searchConfig.adInterval == 0
                    && newsListItems.lastOrNull() !is NewsListAdItem) {
                newsListItems.add(
                        NewsListAdItem(
                                SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_AD,
                                adCount,
                                Constants.AD_CST,
                                Constants.AD_SSTS))
                adCount++
            }

            contentQueue.poll()?.also {content ->
                newsListItems.add(
                        NewsListContentItem(getContentViewType(content), content))
                contentCount++
            }
        }

        // Trailing ad for a total that is an exact multiple, as on the saved list.
        if (!hasSkipAdPass
                && contentCount > 0
                && contentCount % searchConfig.adInterval == 0) {
            newsListItems.add(
                    NewsListAdItem(
                            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_AD,
                            adCount,
                            Constants.AD_CST,
                            Constants.AD_SSTS))
        }
    }

    /**
     * Returns a SectionSearchResultsCodes value. It removes the section row for an empty list,
     * updates the row in place when it exists, or inserts it at index 0, shifting every other row
     * down by one.
     */
    fun setSections(sections: List<NavModule>): Int {
        val sectionSearchPosition = getSectionSearchPosition()
        var returnValue: Int

        if (sections.isEmpty() && sectionSearchPosition > -1) {
            newsListItems.removeAt(sectionSearchPosition)
            returnValue = SectionSearchResultsCodes.REMOVED
        } else if (sections.isEmpty() && sectionSearchPosition == -1) {
            returnValue = SectionSearchResultsCodes.NO_CHANGE
        } else if (sections.isNotEmpty() && sectionSearchPosition > -1) {
            (newsListItems[sectionSearchPosition] as SectionSearchNewsListItem).sections = sections
            returnValue = SectionSearchResultsCodes.CHANGED
        } else {
            newsListItems.add(0, SectionSearchNewsListItem(sections))
            returnValue = SectionSearchResultsCodes.INSERTED
        }

        return returnValue
    }

    fun getSectionSearchPosition(): Int {
        return getPositionFromViewType(ViewTypes.VIEW_TYPE_SECTION_SEARCH)
    }

    private val contentHeaderPosition: Int
        get() {
            return getPositionFromViewType(ViewTypes.VIEW_TYPE_CONTENT_HEADER)
        }

    /**
     * Linear scan that returns the first matching index, or -1 if there is none.
     */
    private fun getPositionFromViewType(viewType: Int): Int {
        for (i in 0 until newsListItems.size) {
            if (newsListItems[i].viewType == viewType) {
                return i
            }
        }

        return -1
    }

    /**
     * sections is mutable so setSections can update the row without replacing it.
     */
    class SectionSearchNewsListItem(var sections: List<NavModule>) : NewsListItem(ViewTypes.VIEW_TYPE_SECTION_SEARCH)

    class SectionSearchResultsCodes {
        companion object {
            const val REMOVED = 0
            const val CHANGED = 1
            const val INSERTED = 2
            const val NO_CHANGE = 3
        }
    }

    class ViewTypes {
        companion object {
            const val VIEW_TYPE_SECTION_SEARCH = 100
            const val VIEW_TYPE_CONTENT_HEADER = 101
        }
    }

    class Constants {
        companion object {
            const val AD_CST = "search/main"
            const val AD_SSTS = "search"
        }
    }
}
