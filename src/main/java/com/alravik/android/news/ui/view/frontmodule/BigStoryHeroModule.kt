/*
 * Wraps one piece of news content as a big-story hero module for a front page. On construction it
 * maps the content, headline and promo image into a FrontContentViewModel and gives it to a
 * FrontBigStoryHeroArticle. It then wires share, open, long-press and save actions to the listener
 * that FrontModule holds. Each rebuild makes a new article view and stores it, and getView hands
 * out whichever view is stored at that moment.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.FrontBigStoryHeroArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility

class BigStoryHeroModule(
    context: Context,
    val content: Content?,
    private val frontHeadline: String?, private val promoImage: Image?,
    private val iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : Front.FrontModule(newsListClickListener) {

    /**
     * This holds the last view built by initView(). The init block fills it, so getView() only
     * rebuilds if it is somehow null.
     */
    private var view: View? = null
    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val bigStoryHeroArticle = FrontBigStoryHeroArticle(context)
        // The content is mapped with the light theme, the HOME front type and the "16_9" argument.
        // Content and image may both be null.
        val articleContent = FrontContentViewModel.Mapper.map(
            content, frontHeadline, promoImage,
            context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME, "16_9"
        )
        // Once an image URL exists, the Image object is dropped, so the article gets only the URL
        // as its source.
        if (articleContent.imageUrl != null) {
            articleContent.image = null
        }

        if (content != null) {
            if (RealmDb.identifyViewedContentEnabled) {
                RealmDb.isViewed(content.getId())
            }

        }

        bigStoryHeroArticle.setBackgroundColor(ContextCompat.getColor(context, R.color.bigstory_background_color))
        bigStoryHeroArticle.setData(articleContent, iconStatusUpdateRegistrationListener, false)
        // Share is forwarded even when content is null, so the listener has to accept null
        // content.
        bigStoryHeroArticle.setShareClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (newsListClickListener != null) {
                    newsListClickListener?.onShareClicked(content, v)
                }
            }
        })


        // Opening needs both a listener and non-null content. The position and sectionType sent
        // along are the values the module holds at the moment of the tap.
        bigStoryHeroArticle.setContentClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (newsListClickListener != null && content != null) {
                    // Only video and playlist content records the big-story analytics event before
                    // the click is forwarded.
                    if (content is Video || content is VideoPlaylist) {
                        AnalyticsUtility.trackBigStoryArticle(context, position)
                    }

                    newsListClickListener?.onContentClicked(content, v, position, sectionType)
                }
            }
        })
        bigStoryHeroArticle.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (newsListClickListener != null) {
                    newsListClickListener?.onLongClicked(content, v, position)
                }
                // Returning true uses up the long press even when no listener is set, so no normal
                // click follows it.
                return true
            }
        })
        // Save is skipped for null content, just as opening is.
        bigStoryHeroArticle.setSaveClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (newsListClickListener != null && content != null) {
                    newsListClickListener?.onSaveClicked(content, v)
                }
            }
        })

        view = bigStoryHeroArticle
    }
    /**
     * The container's context is only used for the fallback rebuild, when no view is stored.
     */
    override fun getView(container: ViewGroup): View {
        if (view == null) {
            val context = container.context
            initView(context)
        }
        return view!!
    }

    /**
     * Each update builds a brand-new article view and replaces the stored one. A view handed out
     * before this call is not refreshed, so callers have to call getView() again.
     */
    override fun update(context: Context) {
        initView(context)
    }

    /**
     * This module always reports the CONTENT type.
     */
    override fun getType(): Type
        {
            return Type.CONTENT
        }
}
