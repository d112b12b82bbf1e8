/*
 * Builds one sponsored tile entirely in code. The constructor lays out an image and a headline in
 * a row or a column. The tile stays GONE until setRecommendedArticle fills it. That method can run
 * from the constructor when both an article and a recommendation are given, or later when the
 * answer arrives. The tap opens the promo article screen with whatever currentSection holds at tap
 * time.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityPromo

/**
 * One sponsored recommendation (Taboola): its thumbnail and headline, a tap opens its page. A
 * large one stacks a full-width image over the headline, a small one puts a thumbnail beside it.
 * The view is empty until a recommendation is set.
 */
class RecommendedContentView(context: Context, isLarge: Boolean, article: Article?,
                             recommendation: TaboolaRecommendation.TaboolaAsset?, currentSection: String?) :
        LinearLayout(context) {

    /**
     * Read in the click listener, so a value set after binding still reaches the opened screen.
     */
    var currentSection: String? = currentSection
    private val image = GlideImageView(context)
    private val headline = TextView(context)

    init {
        orientation = if (isLarge) VERTICAL else HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val margin = resources.getDimensionPixelSize(R.dimen.article_margin)
        setPadding(margin, margin / 2, margin, margin / 2)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Sizes follow the article margin. With a 16px margin, a large image is full width by
        // 192px and a small one 96 by 64px.
        val imageWidth = if (isLarge) ViewGroup.LayoutParams.MATCH_PARENT else margin * 6
        addView(image, LayoutParams(imageWidth, if (isLarge) margin * 12 else margin * 4))
        headline.setPadding(if (isLarge) 0 else margin, 0, 0, 0)
        // In the row the zero width with weight 1 gives the headline the space left beside the
        // thumbnail; in the column the width is reset to full width.
        addView(headline, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
            if (isLarge) width = ViewGroup.LayoutParams.MATCH_PARENT
        })
        visibility = GONE
        if (article != null && recommendation != null) setRecommendedArticle(article, recommendation)
    }

    fun setRecommendedArticle(article: Article, recommendation: TaboolaRecommendation.TaboolaAsset) {
        // A recommendation without a name falls back to the article's headline.
        headline.text = recommendation.name ?: article.headline
        // Only the first thumbnail is used; without one the image is not touched.
        recommendation.thumbnails.firstOrNull()?.url?.let { image.setImageUrl(it) }
        // Replaced on every call, so the tap always opens the latest article.
        setOnClickListener {
            context.startActivity(ActivityPromo.getPromoArticleIntent(context, article, currentSection))
        }
        visibility = VISIBLE
    }
}
