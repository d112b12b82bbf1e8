/*
 * Renders one caught-up card, which shows one of three inflated sections at a time: an article
 * card, a UserEd card or an ad card. Each of setViewData, setUserEd and setAd makes its own
 * section visible, hides the other two, and then fills it. An article card binds a mapped
 * FrontContentViewModel and wires share, bookmark and open-article clicks, and the bookmark reads
 * and writes saved state through SavedContent. The host learns of top stories button clicks
 * through CaughtUpViewListener, and switches text colours between viewed and unread with
 * updateGreyState and unReadState.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.fragment.CaughtUpFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.SavedArticlesManager
import com.alravik.android.news.utils.SharingUtility
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView

class CaughtUpView(context: Context) : LinearLayout(context) {

    /**
     * headlineView and chatter belong to the article card, while title, description and
     * userEdImage belong to the UserEd card, despite the similar ids.
     */
    private lateinit var headlineView: TextView
    private lateinit var chatter: TextView
    private lateinit var imageView: FlexGlideImageView
    private lateinit var bookmark: SavedArticleIcon
    private lateinit var share: ImageView
    private lateinit var readMore: UnderlineTagTextView
    private lateinit var caughtUpContentLayout: CardView
    private lateinit var caughtUpUserEd: CardView
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var userEdImage: ImageView
    private lateinit var underline: View
    private lateinit var navTopStories: AppCompatButton
    private lateinit var caughtUpAdLayout: CardView
    private lateinit var adContainer: FrameLayout

    /**
     * Stays null until setCaughtUpViewListener is called, and while it is null the top stories
     * button does nothing.
     */
    private var listener: CaughtUpViewListener? = null

    init {
        // Inflates with this view as root, so the lookups below find children of the layout; every
        // lateinit field is assigned here, before any setter can run.
        inflate(getContext(), R.layout.caught_up_item_view, this)
        headlineView = findViewById(R.id.title)
        chatter = findViewById(R.id.description)
        imageView = findViewById(R.id.image)
        bookmark = findViewById(R.id.save_icon)
        share = findViewById(R.id.share)
        readMore = findViewById(R.id.read_more)
        caughtUpContentLayout = findViewById(R.id.catch_up_item_view)
        caughtUpUserEd = findViewById(R.id.catch_up_user_ed)
        title = findViewById(R.id.user_ed_title)
        description = findViewById(R.id.user_ed_description)
        userEdImage = findViewById(R.id.user_ed_image)
        underline =findViewById(R.id.underline)
        navTopStories = findViewById(R.id.nav_top_stories)
        caughtUpAdLayout = findViewById(R.id.catch_up_ad)
        adContainer = findViewById(R.id.adContainer)
    }

    fun setCaughtUpViewListener(listener: CaughtUpViewListener) {
        this.listener = listener
    }

    /**
     * content must be an Article, because the cast to Article below throws ClassCastException for
     * any other Content. Click listeners are replaced on each call, so rebinding the view to
     * another article leaves no handlers pointing at the old one.
     */
    fun setViewData(content: Content) {
        caughtUpUserEd.visibility = View.GONE
        caughtUpAdLayout.visibility = View.GONE
        caughtUpContentLayout.visibility = View.VISIBLE

        caughtUpContentLayout.setOnClickListener {
            launchArticle(content)
        }

        val model = FrontContentViewModel.Mapper.map(content as Article, null, null, context, FrontContentViewModel.Theme.THEME_LIGHT,
        FrontContentViewModel.FrontType.TOPIC, "4_3")

        headlineView.text = model.title
        // Newlines are dropped without adding a space, so "One\nTwo" becomes "OneTwo".
        chatter.text = model.chatter.replace("\n" ,"")

        if (model.image != null) {
            imageView.setImage(model.image)
        } else {
            imageView.setImageUrl(model.image as String?)
        }

        updateBookMarkIcon(content)

        share.setOnClickListener {
            val intent = SharingUtility.createShareContentIntent(context, content, ActivityShare.ShareFrom.ARTICLE_BOTTOM)
            context?.startActivity(intent)
        }

        // Toggles saved state: a saved article is removed, and an unsaved one is saved only if
        // SavedContent reports free space, otherwise the click changes nothing. The icon is
        // refreshed afterwards in every case.
        bookmark.setOnClickListener {
            val articleId = content.id
            if (SavedContent.isFavorite(articleId)) {
                SavedContent.remove(articleId)
                SavedArticlesManager.trackActionUnsaved(context)
            } else {
                if (SavedContent.isSavedArticlesSpaceAvailable(context)) {
                    AnalyticsUtility.trackGenericEvent("Saved Article", context)
                    AnalyticsUtility.gaArticleSave(context, content)
                    SavedContent.put(articleId)
                    SavedArticlesManager.trackActionSaved(context)
                }
            }
            updateBookMarkIcon(content)
        }

        readMore.setOnClickListener {
            launchArticle(content)
        }
    }

    /**
     * Any viewType other than CAUGHT_UP_INTRO_SCREEN shows the end card, which is the only variant
     * where the top stories button is visible.
     */
    fun setUserEd(viewType: Int) {
        caughtUpUserEd.visibility = View.VISIBLE
        caughtUpContentLayout.visibility = View.GONE
        caughtUpAdLayout.visibility = View.GONE

        if (viewType == CaughtUpFragment.CAUGHT_UP_INTRO_SCREEN) {
            title.text = resources.getString(R.string.caught_up_user_ed_front_card_title)
            description.text = resources.getString(R.string.caught_up_user_ed_front_card_description)
            userEdImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caught_up_swipe))
            navTopStories.visibility = View.GONE
        } else{
            title.text = resources.getString(R.string.caught_up_user_ed_end_card_title)
            description.text = resources.getString(R.string.caught_up_user_ed_end_card_description)
            userEdImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.caught_up_done))
            navTopStories.visibility = View.VISIBLE
        }

        // The listener is attached in both variants, but it can only be clicked when the button is
        // shown; with a null listener the click does nothing.
        navTopStories.setOnClickListener{
            listener?.onTopStoriesButtonClick()
        }
    }

    /**
     * This method and unReadState each set all five colours, so calling either one fully replaces
     * the look left by the other.
     */
    fun updateGreyState() {
        headlineView.setTextColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
        chatter.setTextColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
        readMore.setTextColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
        readMore.setUnderLineColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
        underline.setBackgroundColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
    }

    fun unReadState() {
        headlineView.setTextColor(ContextCompat.getColor(context, R.color.white))
        chatter.setTextColor(ContextCompat.getColor(context, R.color.white))
        readMore.setTextColor(ContextCompat.getColor(context, R.color.white))
        readMore.setUnderLineColor(ContextCompat.getColor(context, R.color.usat_blue))
        underline.setBackgroundColor(ContextCompat.getColor(context, R.color.usat_blue))
    }

    /**
     * Only Articles open, and any other Content is ignored. The article id and the "caughtup"
     * source are passed to build the launch intent.
     */
    private fun launchArticle(content: Content) {
        if (content is Article) {
            val caughtUpCardLaunchIntent = ActivityStandaloneNews.getCaughtUpCardLaunchIntent(context, content.id, "caughtup")
            context?.startActivity(caughtUpCardLaunchIntent)
        }
    }

    /**
     * Reads SavedContent at call time, so the icon reflects the saved state at this call, not at
     * binding.
     */
    fun updateBookMarkIcon(content: Content) {
        if (SavedContent.isFavorite(content.id)) {
            bookmark.setImageResource(R.drawable.ic_fave_on_blue)
        } else {
            bookmark.setImageResource(R.drawable.ic_fave_off_white)
        }
    }

    /**
     * ad must be a PublisherAdView that already has a parent ViewGroup, because both casts below
     * throw otherwise.
     */
    fun setAd(ad: View?) {
        caughtUpUserEd.visibility = View.GONE
        caughtUpContentLayout.visibility = View.GONE
        caughtUpAdLayout.visibility = View.VISIBLE
        val adView = ad as PublisherAdView
        // The ad fills the screen width minus the side margins and padding, at an 11:13
        // width-to-height ratio. For example, with a margin value of 16 the padding is 40 dp; on a
        // 1100 px screen where 40 dp is 110 px, the width is 990 px and the height is 990 * 13 /
        // 11 = 1170 px, and both are converted to dp for AdSize.
        val adDimensionsWidthPadding = context.resources.getInteger(R.integer.caught_up_page_margin) * 2 + 8 // left and right margin and internal padding
        val caughtUpAdLayoutWidth = context.resources.displayMetrics.widthPixels - FrontUtils.dpToPx(context, adDimensionsWidthPadding)
        val height = caughtUpAdLayoutWidth * 13.0f / 11
        val dpHeight = FrontUtils.pxToDp(context, height.toInt())
        val dpWidth = FrontUtils.pxToDp(context, caughtUpAdLayoutWidth)
        adView.setAdSizes(AdSize(dpWidth, dpHeight))

        // A view can have only one parent, so the ad is removed from its current parent before it
        // is added here. The container is cleared first so that it holds only this ad.
        val parentViews = adView.parent as ViewGroup
        parentViews.removeView(adView)
        adContainer.removeAllViews()
        adContainer.addView(adView)
    }

    /**
     * The host implements this to handle clicks on the end card's top stories button.
     */
    interface CaughtUpViewListener {
        fun onTopStoriesButtonClick()
    }
}
