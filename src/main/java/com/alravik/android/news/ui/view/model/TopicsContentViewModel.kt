/*
 * Builds the rows of a topic feed, placing ad rows among content rows at a configured interval,
 * and appends to the same list when more content arrives. Ads are off when the caller asks, when
 * the subscription grants ad_free, or when the interval is zero. The initial build and addContent
 * both order content through FrontUtilities.createContentQueue. They insert an ad before each
 * content row whose running count is a positive multiple of the interval, plus a trailing ad when
 * the final count lands on a multiple. Ad rows carry sequential indexes.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.subscriptions.SubscriptionManager

class TopicsContentViewModel(context: Context, content: List<Content>, adsDisabled: Boolean = false) : SimpleNewsListViewModel(context) {

    private val adInterval = ApplicationConfiguration.getAppConfig(context).followTopicsAdInterval
    /**
     * A zero interval turns ads off here, and adsDisabled is checked before every modulo by
     * adInterval.
     */
    private val adsDisabled = adsDisabled || SubscriptionManager.hasFeatureAccess(context, "ad_free") || adInterval == 0


        /**
         * This must be declared after adInterval and adsDisabled, because assembleNewsListItems
         * reads both during initialization.
         */
        override val newsListItems: MutableList<NewsListItem> = assembleNewsListItems(content)

    private fun assembleNewsListItems(contents: List<Content>) : MutableList<NewsListItem> {
        val items = ArrayList<NewsListItem>()

        var contentCount = 0
        var adCount = 0

        val contentQueue = FrontUtilities.createContentQueue(contents, context, false)

        while (contentQueue.size > 0) {
            // With interval 3 and five contents, the rows are C C C A0 C C. With six contents, the
            // rows are C C C A0 C C C A1, where A1 comes from the trailing check.
            if (!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
                items.add(NewsListAdItem(ViewTypes.VIEW_TYPE_AD, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }

            // A null from poll adds no row and does not advance the count.
            val content = contentQueue.poll()
            if (content != null) {
                items.add(NewsListContentItem(getContentViewType(content), content))
                contentCount++
            }
        }

        if (!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
            items.add(NewsListAdItem(ViewTypes.VIEW_TYPE_AD, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }

        return items
    }

    /**
     * Picks up the content count and the ad index from rows already in the list, so the spacing
     * continues across calls.
     */
    fun addContent(contents: List<Content>) {
        var adCount = getCurrentAdCount()
        var contentCount = getCurrentContentCount()

        val contentQueue = FrontUtilities.createContentQueue(contents, context, false)

        while (contentQueue.size > 0) {
            // The last-row check stops a second ad from following the trailing ad of the previous
            // build. For example, three contents plus A0 with interval 3 gets no extra ad before
            // the next content.
            if (!adsDisabled && contentCount > 0 && contentCount % adInterval == 0 && newsListItems.lastOrNull() !is NewsListAdItem) {
                newsListItems.add(NewsListAdItem(ViewTypes.VIEW_TYPE_AD, adCount, Constants.AD_CST, Constants.AD_SSTS))
                adCount++
            }

            val content = contentQueue.poll()
            if (content != null) {
                newsListItems.add(NewsListContentItem(getContentViewType(content), content))
                contentCount++
            }
        }

        // Applies the same trailing-ad rule as the initial build.
        if (!adsDisabled && contentCount > 0 && contentCount % adInterval == 0) {
            newsListItems.add(NewsListAdItem(ViewTypes.VIEW_TYPE_AD, adCount, Constants.AD_CST, Constants.AD_SSTS))
        }
    }

    class Constants {
        companion object {
            const val AD_CST = "topics"
            const val AD_SSTS = "topics"
        }
    }
}
