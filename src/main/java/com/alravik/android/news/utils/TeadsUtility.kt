/*
 * Holds one shared Teads in-read ad and places its slot in article item lists. buildInReadAd
 * creates the ad, starts loading it and stores it in teadsAd, and the listener clears teadsAd if
 * loading fails. includeInArticle swaps an existing item for one of view type 107, but only while
 * teadsAd is set or isTest is on. destroy cleans the held ad.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.news.entities.TeadsConfig
import com.alravik.android.news.ui.view.model.ArticleViewModel
import com.alravik.android.news.ui.view.model.TabletArticleViewModel
import tv.teads.sdk.android.AdFailedReason
import tv.teads.sdk.android.AdSettings
import tv.teads.sdk.android.InReadAdView
import tv.teads.sdk.android.TeadsListener

object TeadsUtility {

    @JvmStatic
    var teadsAd: InReadAdView? = null

    /**
     * When true, includeInArticle places the slot even if no ad was built.
     */
    var isTest: Boolean = false

    @JvmStatic
    fun includeInArticle(
        config: TeadsConfig, articleItems: MutableList<ArticleViewModel.ArticleItem>,
        isPhone: Boolean,
    ): List<ArticleViewModel.ArticleItem> {
        if (config.isEnabled) {
            if (teadsAd != null || isTest) {
                if (isPhone) {
                    // On phones, the last item of view type 102 is replaced by an AdItem of type
                    // 107 that keeps its bottomAdCount. The cast requires that item to be an
                    // AdItem.
                    val teadAdPlacement = articleItems.lastOrNull {
                        it.itemViewType == 102
                    }
                    teadAdPlacement?.let {
                        articleItems[articleItems.indexOf(it)] = ArticleViewModel.AdItem(
                            107,
                            "article_banner_bottom",
                            (it as ArticleViewModel.AdItem).bottomAdCount,
                            false,
                        )
                    }
                } else {
                    // On tablets, the last item of view type 202 is replaced by a BodyItem with
                    // the same body chunk but view type 107.
                    val teadAdPlacement = articleItems.lastOrNull {
                        it.itemViewType == 202
                    }
                    teadAdPlacement?.let {
                        articleItems[articleItems.indexOf(it)] = TabletArticleViewModel.BodyItem(
                            (it as TabletArticleViewModel.BodyItem).bodyChunk,
                            107,
                        )
                    }
                }
            }
        }

        // The list is changed in place and the same list is returned.
        return articleItems
    }

    @JvmStatic
    fun buildInReadAd(
        config: TeadsConfig,
        context: Context,
        article: Article,
        isNightMode: Boolean,
    ) {
        if (config.isEnabled) {
            val teadsAd = InReadAdView(context)
            teadsAd.setPid(config.placementId)
            teadsAd.setListener(teadsListener)

            val adSettings = AdSettings.Builder()
                .pageUrl(article.url)

            // Night mode asks for the light end screen.
            if (isNightMode) {
                adSettings.useLightEndscreen()
            }

            adSettings.setUsPrivacy("")

            teadsAd.load(adSettings.build())
            // The view is stored right after load is called, so includeInArticle can place the
            // slot before the ad has finished loading.
            this.teadsAd = teadsAd
        }
    }

    /**
     * Cleans up the current in-read ad, if any.
     */
    @JvmStatic
    fun destroy() {
        teadsAd?.clean()
    }

    private val teadsListener: TeadsListener = object : TeadsListener {
        override fun onAdLoaded(adRatio: Float) {
            //Nothing to do
        }

        override fun closeAd() {
            //Nothing to do
        }

        // A failed load clears the shared ad, so later includeInArticle calls stop placing the
        // slot unless isTest is set.
        override fun onAdFailedToLoad(reason: AdFailedReason) {
            teadsAd = null
        }

        override fun onAdDisplayed() {
            //Nothing to do
        }

        override fun onError(message: String) {
            //Nothing to do
        }

        override fun onAdPlaybackChange(state: Int) {
            super.onAdPlaybackChange(state)
        }
    }
}
