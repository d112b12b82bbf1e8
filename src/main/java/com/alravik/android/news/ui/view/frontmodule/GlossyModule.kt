/*
 * A gloss card cell. The card gets the style when it is created. The story is mapped with the
 * light theme, the home front type and a 16_9 image ratio. When that mapping yields neither an
 * image nor an image URL, the brand logo URL is used instead.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle

/**
 * A gloss card cell: style 1 for the grouping's lead story, 2 for the others. A brand logo, when
 * the front has one, replaces a missing story image.
 */
class GlossyModule(
    context: Context,
    content: Content?,
    private val frontHeadline: String?,
    private val promoImage: Image?,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    private val style: Int,
    private val brandLogoUrl: String?,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : FrontContentModule(content, iconStatusUpdateRegistrationListener, newsListClickListener) {

    override fun createCard(context: Context): FrontArticle = FrontGlossArticle(context).apply { setStyle(style) }

    override fun mapContent(context: Context, content: Content?): FrontContentViewModel =
        FrontContentViewModel.Mapper.map(content, frontHeadline, promoImage, context,
            FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "16_9").apply {
            // The logo is only a fallback: a mapped image or a non-empty URL wins. A null
            // brandLogoUrl leaves the image URL null.
            if (image == null && imageUrl.isNullOrEmpty()) {
                imageUrl = brandLogoUrl
            }
        }
}
