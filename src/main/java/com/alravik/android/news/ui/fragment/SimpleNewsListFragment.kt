/*
 * Base for news-list screens that open each tapped item in its own activity. Subclasses supply
 * analyticsFrontName, which the article, video and playlist launchers pass to the activity
 * factories. getLayoutManager and getDecorator give a grid sized by a column-count resource with
 * vertical card spacing. The inner SimpleNewsListClickListener replaces the inherited click
 * listener with one that builds a launch intent per item type and starts it from the current
 * context.
 */
package com.alravik.android.news.ui.fragment

import android.content.res.Resources
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.ads.getPlayerTypePromo
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist
import com.alravik.android.news.ui.view.VerticalSpaceItemDecoration

abstract class SimpleNewsListFragment : NewsListFragment() {

    override val newsListClickListener: SimpleNewsListClickListener = SimpleNewsListClickListener()

    abstract val analyticsFrontName: String

    fun getLayoutManager(): RecyclerView.LayoutManager {
        // get the number of cols for the front, falling back to a single column
        val numberOfCols: Int = try {
            // A missing resource throws NotFoundException, which the catch turns into a single
            // column; a value of 2 lays cards out two per row.
            resources.getInteger(R.integer.numberOfFrontCols)
        } catch (nf: Resources.NotFoundException) {
            1
        }

        return GridLayoutManager(context, numberOfCols)
    }

    /**
     * Open so subclasses can change the spacing; the gap is the card_spacing dimension in pixels.
     */
    open fun getDecorator(): RecyclerView.ItemDecoration {
        return VerticalSpaceItemDecoration(
            resources.getDimensionPixelOffset(R.dimen.card_spacing)
        )
    }

    open inner class SimpleNewsListClickListener: NewsListClickListener() {
        override fun launchArticle(article: Article, sectionType: SectionType?) {
            // startActivity is skipped when the fragment has no context.
            val launchIntent = ActivityStandaloneNews.getFrontClickLaunchIntent(
                context, article.id, analyticsFrontName, cstOriginatingSection
            )
            context?.startActivity(launchIntent)
        }

        override fun launchVideo(video: Video, position: Int) {
            // Only the video launcher adds the player-type promo taken from the context and sets
            // the mode string "standalone".
            context?.let { context ->
                context.startActivity(ActivityVideo.getExternalIntentForContent(
                    context,
                    video,
                    null,
                    analyticsFrontName,
                    null,
                    "standalone",
                    cstOriginatingSection,
                    null,
                    getPlayerTypePromo(context)))
            }
        }

        /**
         * Promos open with the article's own classification section, not the list's originating
         * section.
         */
        override fun launchPromo(promo: Article, sectionType: SectionType?) {
            context?.let { context ->
                val intent = ActivityPromo.getPromoArticleIntent(
                    context,
                    promo,
                    promo.classification.section)
                context.startActivity(intent)
            }
        }

        override fun launchGallery(
            gallery: AssetGallery,
            position: Int,
            sectionType: SectionType?)
        {
            context?.let { context ->
                var launchIntent = ActivityVerticalGallery.createFrontAssetGalleryIntent(
                    context,
                    gallery,
                    position,
                    cstOriginatingSection,
                    getPublicationNameIfInLocalContext(position))

                // Phones keep the vertical gallery intent; tablets replace it with
                // ActivityGallery's, whose factory takes the publication name before the
                // originating section.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    launchIntent = ActivityGallery.getLaunchIntentForFrontAssetGallery(
                        context,
                        gallery,
                        position,
                        getPublicationNameIfInLocalContext(position),
                        cstOriginatingSection)
                }

                context.startActivity(launchIntent)
            }
        }

        // Intentionally a no-op
        override fun launchVrVideo(vrVideo: Video, position: Int) {}

        override fun launchVideoPlaylist(videoPlaylist: VideoPlaylist, position: Int) {
            // The position goes to the playlist activity together with the publication name looked
            // up for that same position.
            val launchIntent = ActivityVideoPlaylist.getExternalIntentForFront(
                context,
                videoPlaylist,
                analyticsFrontName,
                position,
                getPublicationNameIfInLocalContext(position),
                cstOriginatingSection)
            context?.startActivity(launchIntent)
        }
    }
}
