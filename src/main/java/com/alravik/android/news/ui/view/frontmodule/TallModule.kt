/*
 * A gloss card with card type 2 and a 3_4 image ratio, mapped with the light theme and the home
 * front type. It has no style and no logo fallback.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle

/** A story card cell with a tall (portrait) image. */
class TallModule(
    context: Context,
    content: Content?,
    private val frontHeadline: String?,
    private val promoImage: Image?,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : FrontContentModule(content, iconStatusUpdateRegistrationListener, newsListClickListener) {

    /**
     * The type is set once at creation, since FrontContentModule reuses the card afterwards.
     */
    override fun createCard(context: Context): FrontArticle = FrontGlossArticle(context).apply { setCardType(2) }

    /**
     * The 3_4 ratio matches the tall card's portrait image.
     */
    override fun mapContent(context: Context, content: Content?): FrontContentViewModel =
        FrontContentViewModel.Mapper.map(content, frontHeadline, promoImage, context,
            FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "3_4")
}
