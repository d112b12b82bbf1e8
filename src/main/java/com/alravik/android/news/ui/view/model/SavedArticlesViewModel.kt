/*
 * Builds the saved-articles list by draining a content queue from FrontUtilities, adding one
 * content row per item. Unless the user has the "ad_free" feature, an ad row goes after every
 * AD_FREQUENCY content rows, including after the last row when the total is a multiple.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.subscriptions.SubscriptionManager

class SavedArticlesViewModel(context: Context, contents: List<Content>) :
        SimpleNewsListViewModel(context) {

    override val newsListItems: MutableList<NewsListItem> =
            assembleNewsItemsList(contents)

    private fun assembleNewsItemsList(contents: List<Content>): MutableList<NewsListItem> {
        val newsListItems = mutableListOf<NewsListItem>()
        var contentCount = 0
        val contentQueue = FrontUtilities.createContentQueue(contents, context, false)
        var adCount = 0
        val hasSkipAdPass = SubscriptionManager.hasFeatureAccess(context,
                "ad_free")

        while (contentQueue.size > 0) {
            // The ad check runs before each poll, so ads sit between content rows. With 12 items,
            // ads appear before items 6 and 11, when contentCount is 5 and 10.
            if (!hasSkipAdPass
                    && contentCount > 0
                    && contentCount % Constants.AD_FREQUENCY == 0) {
                newsListItems.add(
                        NewsListAdItem(
                                ViewTypes.VIEW_TYPE_AD,
                                adCount,
                                Constants.AD_CST,
                                Constants.AD_SSTS))
                adCount++
            }
            // A null poll adds no row and leaves the count unchanged.
            contentQueue.poll()?.also {
                newsListItems.add(
                        NewsListContentItem(getContentViewType(it), it))
                contentCount++
            }
        }

        // Adds a trailing ad when the total is an exact multiple. Ten items give an ad after the
        // fifth row inside the loop and one after the tenth here; 12 items get no trailing ad.
        if (!hasSkipAdPass
                && contentCount > 0
                && contentCount % Constants.AD_FREQUENCY == 0) {
            newsListItems.add(
                    NewsListAdItem(
                            ViewTypes.VIEW_TYPE_AD,
                            adCount,
                            Constants.AD_CST,
                            Constants.AD_SSTS))
        }

        return newsListItems
    }

    class Constants {
        companion object {
            const val AD_FREQUENCY = 5
            const val AD_CST = "saved/main"
            const val AD_SSTS = "saved"
        }
    }
}
