/*
 * A plain story card cell, mapped with the light theme, the home front type and a 4_3 ratio. When
 * built as a big story, the card gets the big story background color. The short constructor builds
 * the variant that is not a big story.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import androidx.core.content.ContextCompat
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel

/** A standard story card cell; in a big story grouping it takes the big story background. */
class StandardModule(
    context: Context,
    content: Content?,
    private val frontHeadline: String?,
    private val promoImage: Image?,
    iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    private val isBigStory: Boolean,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : FrontContentModule(content, iconStatusUpdateRegistrationListener, newsListClickListener) {

    /**
     * Same as the primary constructor with isBigStory set to false, for callers outside big story
     * groupings.
     */
    constructor(
        context: Context, content: Content?, frontHeadline: String?, promoImage: Image?,
        iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
        newsListClickListener: NewsListFragment.NewsListClickListener?
    ) : this(context, content, frontHeadline, promoImage, iconStatusUpdateRegistrationListener, false, newsListClickListener)

    override fun createCard(context: Context): FrontArticle = FrontArticle(context).apply {
        // Otherwise the card keeps its default background. The color is applied once, when the
        // card is created.
        if (isBigStory) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.bigstory_background_color))
        }
    }

    /**
     * Uses a 4_3 ratio, unlike the 16_9 of the hero and glossy cells.
     */
    override fun mapContent(context: Context, content: Content?): FrontContentViewModel =
        FrontContentViewModel.Mapper.map(content, frontHeadline, promoImage, context,
            FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "4_3")
}
