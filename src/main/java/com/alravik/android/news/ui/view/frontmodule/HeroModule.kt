/*
 * The lead story cell: a hero card that is told whether to show spikes, mapped with the light
 * theme, the home front type and a 16_9 ratio.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontHeroArticle

/**
 * The lead story cell of a tablet front, with its related stories (spikes) when the front packages
 * content with its lead.
 */
class HeroModule(
    context: Context,
    content: Content?,
    private val frontHeadline: String?,
    private val promoImage: Image?,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    private val heroSpikesEnabled: Boolean,
    private val isTallHero: Boolean,
    private val isSingleColumn: Boolean,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : FrontContentModule(content, iconStatusUpdateRegistrationListener, newsListClickListener) {

    override fun createCard(context: Context): FrontArticle = FrontHeroArticle(context).apply {
        // Whether spikes show is decided by the constructor flag alone, before any content is
        // bound.
        setHeroSpikesEnabled(heroSpikesEnabled)
        // The card type is only set for a single column: tall gives 2, otherwise 1. With more
        // columns the card keeps its own default type and isTallHero has no effect.
        if (isSingleColumn) setCardType(if (isTallHero) 2 else 1)
    }

    override fun mapContent(context: Context, content: Content?): FrontContentViewModel =
        FrontContentViewModel.Mapper.map(content, frontHeadline, promoImage, context,
            FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "16_9")
}
