/*
 * Builds one numbered related-story row in code: a rank, a thumbnail and a headline side by side.
 * setArticle and setAsset both go through show, which fills the row and installs the click. The
 * click does three things in a fixed order: it records analytics, notifies the optional listener
 * with the rank, then starts the screen that fits the content's type. currentSection and the
 * listener are read at tap time, so they can be set before or after binding.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * One related story under an article: its rank, thumbnail and headline. A tap opens it (a video
 * in the player, a gallery in the gallery, anything else on its own page) and is tracked as a
 * recirculation click; the click listener hears the rank.
 */
class RelatedContentView(context: Context) : LinearLayout(context) {

    /**
     * Passed to the opened screen; a gallery receives an empty string when it is null.
     */
    var currentSection: String? = null
    private var clickListener: RelatedContentClickListener? = null
    private val rank = TextView(context)
    private val image = GlideImageView(context)
    private val headline = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val margin = resources.getDimensionPixelSize(R.dimen.article_margin)
        setPadding(margin, margin / 2, margin, margin / 2)
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        rank.setPadding(0, 0, margin / 2, 0)
        addView(rank)
        // The thumbnail is 6 by 4 margins, e.g. 96 by 64px with a 16px margin; the headline's
        // weight 1 takes the rest of the row.
        addView(image, LayoutParams(margin * 6, margin * 4))
        headline.setPadding(margin, 0, 0, 0)
        addView(headline, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * Articles and assets share the same path, because show needs only the Content they both are.
     */
    fun setArticle(article: Article, position: Int) = show(article, position)

    fun setAsset(asset: Asset, position: Int) = show(asset, position)

    fun setClickListener(listener: RelatedContentClickListener?) {
        clickListener = listener
    }

    private fun show(content: Content, position: Int) {
        // The number shown is the position as given, e.g. 3 shows "3"; the same number goes to
        // analytics and the listener.
        rank.text = position.toString()
        headline.text = content.headline
        // Without an image URL the thumbnail is not touched.
        content.imageUrl?.let { image.setImageUrl(it) }
        setOnClickListener {
            AnalyticsUtility.trackArticleRecircClicked(context, content.id, position)
            clickListener?.clicked(position)
            // Video is checked first, then gallery. Anything else, including a plain article,
            // opens by id on its own page.
            val intent = when (content) {
                is Video -> ActivityVideo.getExternalIntentForDeepLink(context, content, "recirc")
                is AssetGallery -> ActivityVerticalGallery.createInlineGalleryIntent(context, content, currentSection ?: "")
                else -> ActivityStandaloneNews.getFrontClickLaunchIntent(context, content.id, currentSection, null)
            }
            context.startActivity(intent)
        }
    }

    interface RelatedContentClickListener {
        fun clicked(index: Int)
    }
}
