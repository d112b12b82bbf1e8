/*
 * Shows a URL in the inherited web view and offers to share it. All the builders in the companion
 * go through one private helper that stores the URL, the analytics section and the share flag as
 * extras. getUrl reads them back when the web view asks for its address, and the menu methods read
 * the share flag and the URL again later. Only getPromoURLIntent can hide the share button.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * A promo, an embed or a link shown as a web page ("article_url"), with a share button unless
 * "hide_share" is set.
 */
class ActivityPromo : WebViewActivity() {

    /**
     * Besides returning the address, this sets the analytics screen name, using "promo" when no
     * section was passed. It also sets the toolbar title when a deep-link title is present.
     */
    override fun getUrl(): String? {
        AnalyticsUtility.setScreenName(intent.getStringExtra(SECTION_NAME) ?: "promo")
        intent.getStringExtra(StringTags.DEEP_LINK_TITLE)?.let { supportActionBar?.title = it }
        return intent.getStringExtra(ARTICLE_URL)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // When this menu is not inflated the share item never exists, so onOptionsItemSelected
        // never receives it.
        if (!intent.getBooleanExtra(HIDE_SHARE, false)) {
            menuInflater.inflate(R.menu.activity_gallery_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.buttonShare) {
            // Shares the page the web view shows now, which may differ from the launch URL after
            // the reader follows links. The launch URL is used when the web view reports none.
            val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, webView.url ?: intent.getStringExtra(ARTICLE_URL))
            startActivity(Intent.createChooser(share, null))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val ARTICLE_URL = "article_url"
        const val HIDE_SHARE = "hide_share"
        const val SECTION_NAME = "section_name"

        /** A null context gives an intent without a target, which callers then do not start. */
        private fun intent(context: Context?, url: String?, section: String?, hideShare: Boolean): Intent {
            val intent = Intent()
            if (context != null) intent.setClass(context, ActivityPromo::class.java)
            return intent.putExtra(ARTICLE_URL, url).putExtra(SECTION_NAME, section).putExtra(HIDE_SHARE, hideShare)
        }

        @JvmStatic
        fun getBreakingNewsAssociatedUrlIntent(context: Context?, url: String?, section: String?): Intent =
                intent(context, url, section, false)

        @JvmStatic
        fun getPromoArticleIntent(context: Context?, promo: Article, section: String?): Intent =
                intent(context, promo.url, section, false)

        @JvmStatic
        fun getOembedIntent(context: Context?, url: String?, section: String?): Intent = intent(context, url, section, false)

        @JvmStatic
        fun getPromoURLIntent(context: Context?, promo: Article, section: String?, hideShare: Boolean): Intent =
                intent(context, promo.url, section, hideShare)
    }
}
