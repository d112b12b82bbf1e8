/*
 * A most-popular cell: a card inflated from the popular layout and mapped with the light theme and
 * the rank, through the mapper's rank overload.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel

/** A most-popular cell: the story's card with its rank (shown from 1) in place of the image. */
class PopularModule(
    context: Context,
    content: Content?,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    private val frontHeadline: String?,
    newsListClickListener: NewsListFragment.NewsListClickListener?,
    private val rank: Int
) : FrontContentModule(content, iconStatusUpdateRegistrationListener, newsListClickListener) {

    override fun createCard(context: Context): FrontArticle = FrontArticle(context, R.layout.front_article_popular)

    /**
     * Passes null as the promo image, and the rank in place of a front type and image ratio.
     */
    override fun mapContent(context: Context, content: Content?): FrontContentViewModel =
        FrontContentViewModel.Mapper.map(content, frontHeadline, null, context,
            FrontContentViewModel.Theme.THEME_LIGHT, rank)
}
