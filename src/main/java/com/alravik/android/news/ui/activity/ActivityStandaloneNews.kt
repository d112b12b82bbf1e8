/*
 * Opens one story outside a front list, or a developing breaking-news card when there is no story.
 * All the companion builders go through one helper that stores the story id and the section. Where
 * the caller has them, they add a site code, tracking values, or the developing title and
 * description. loadContents reads these extras to choose between loading the story and building
 * the card in code.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags

/**
 * One story on its own, opened from outside a front list (breaking news, saved stories, search,
 * topics, personalized and caught-up modules, deep links, the widget). A developing breaking news item has no
 * story yet: its title and description are shown instead.
 */
class ActivityStandaloneNews : ActivityArticle() {

    override fun loadContents() {
        val title = intent.getStringExtra(DEVELOPING_TITLE)
        // Both must hold: no story id, and a developing title. getDevelopingBreakingNewsIntent
        // passes no id and turns a null title into an empty one, so its intents always take this
        // branch.
        if (articleId.isNullOrEmpty() && title != null) {
            showDevelopingBreakingNews(title, intent.getStringExtra(DEVELOPING_DESCRIPTION))
        } else {
            // A null site code is passed on when the intent carries none.
            loadSingle(intent.getStringExtra(SITE_CODE))
        }
    }

    /**
     * Builds the card in code: a padded vertical column with a larger title over the description,
     * inside a scroll view, with a missing description shown as empty text. The loading indicator
     * is hidden because nothing is loaded on this path.
     */
    private fun showDevelopingBreakingNews(title: String, description: String?) {
        progressBar.visibility = View.GONE
        val padding = resources.getDimensionPixelSize(R.dimen.article_margin)
        val column = LinearLayout(this)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(padding, padding, padding, padding)
        val titleView = TextView(this)
        titleView.text = title
        titleView.textSize = 22f
        titleView.gravity = Gravity.START
        column.addView(titleView)
        val descriptionView = TextView(this)
        descriptionView.text = description ?: ""
        descriptionView.textSize = 16f
        column.addView(descriptionView)
        val scroll = NestedScrollView(this)
        scroll.addView(column)
        (viewPager.parent as android.view.ViewGroup).addView(scroll)
    }

    companion object {
        const val SITE_CODE = "com.alravik.android.news.SITE_CODE"
        const val DEVELOPING_TITLE = "com.alravik.android.news.DEVELOPING_TITLE"
        const val DEVELOPING_DESCRIPTION = "com.alravik.android.news.DEVELOPING_DESCRIPTION"

        /** A null context gives an intent without a target, which callers then do not start. */
        private fun intent(context: Context?, id: String?, section: String?): Intent {
            val intent = Intent()
            if (context != null) intent.setClass(context, ActivityStandaloneNews::class.java)
            return intent.putExtra(StringTags.ARTICLE_ID, id).putExtra(SECTION_NAME, section)
        }

        /**
         * Always tagged with the "breaking news" section and no story id.
         */
        @JvmStatic
        fun getDevelopingBreakingNewsIntent(context: Context?, title: String?, description: String?): Intent =
                intent(context, null, "breaking news").putExtra(DEVELOPING_TITLE, title ?: "").putExtra(DEVELOPING_DESCRIPTION, description)

        @JvmStatic
        fun getBreakingNewsIntent(context: Context?, assetId: String?, section: String?): Intent = intent(context, assetId, section)

        /**
         * This overload uses the front's name as the section and sets no site code.
         */
        @JvmStatic
        fun getFrontClickLaunchIntent(context: Context?, id: String?, frontName: String?, cst: String?): Intent =
                intent(context, id, frontName).putExtra(CST, cst)

        /** A story of another site's feed is loaded from that site. */
        @JvmStatic
        fun getFrontClickLaunchIntent(context: Context?, id: String?, siteCode: String?, section: String?, cst: String?): Intent =
                intent(context, id, section).putExtra(SITE_CODE, siteCode).putExtra(CST, cst)

        @JvmStatic
        fun getSavedArticleLaunchIntent(context: Context?, id: String?, siteCode: String?): Intent =
                intent(context, id, "saved").putExtra(SITE_CODE, siteCode)

        @JvmStatic
        fun getTopicArticleLaunchIntent(context: Context?, id: String?, frontName: String?): Intent = intent(context, id, frontName)

        @JvmStatic
        fun getSearchArticleLaunchIntent(context: Context?, id: String?, originatingSection: String?): Intent =
                intent(context, id, originatingSection)

        @JvmStatic
        fun getCaughtUpCardLaunchIntent(context: Context?, id: String?, section: String?): Intent = intent(context, id, section)

        /** The module position ("module|name|[n]") is tracked with the story. */
        @JvmStatic
        fun getPersonalizeModuleLaunchIntent(context: Context?, id: String?, section: String?, assetPosition: String?): Intent =
                intent(context, id, section).putExtra(ASSET_POSITION, assetPosition)
    }
}
