package com.alravik.android.news.ui.view

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.R
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation
import com.alravik.android.news.adapter.ArticleAdapter
import com.alravik.android.news.adapter.AssetLandingPageAdapter
import com.alravik.android.news.adapter.ArticlesPagerAdapter
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.utils.TaboolaUtils
import com.fasterxml.jackson.databind.ObjectMapper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Taboola recommendations from the app's start, served by the stand-in (the stand-in app config
 * turns them on for the sports front and for articles): the front's Taboola row and its tap, the
 * recommendations below an article and on a video's landing page, and no row with ad-free access.
 */
@RunWith(RobolectricTestRunner::class)
class TaboolaRecommendationsTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    /** The stand-in's stories by headline. */
    private val stories: Map<String, JSONObject> by lazy {
        val list = JSONArray(javaClass.classLoader!!.getResource("content/stories.json")!!.readText())
        (0 until list.length()).map { list.getJSONObject(it) }.associateBy { it.getString("headline") }
    }

    /** The sports front's list, once shown with its stories. */
    private fun sportsFront(): RecyclerView {
        val main = FromStart.mainScreen().get()
        main.navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("sports"))
        var list: RecyclerView? = null
        assertTrue(FromStart.idleUntil(30_000) {
            list = views(main.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { (it.adapter as? SectionNewsListAdapter)?.model?.navModule?.name == "sports" }
            (list?.adapter?.itemCount ?: 0) > 0
        })
        return list!!
    }

    private fun items(list: RecyclerView) = (list.adapter as PhoneSectionNewsListAdapter).model.newsListItems

    @Test
    fun sportsFrontShowsTheTaboolaRowAndATapOpensTheStory() {
        val list = sportsFront()
        var header = -1
        assertTrue(FromStart.idleUntil(20_000) { header = items(list).indexOfFirst { it.viewType == ViewTypes.VIEW_TYPE_HEADER_TABOOLA }; header >= 0 })
        // the header is looked up again with the card: a reload of the front gives a new list with a new Taboola answer
        var card: View? = null
        FromStart.idleUntil(20_000) {
            header = items(list).indexOfFirst { it.viewType == ViewTypes.VIEW_TYPE_HEADER_TABOOLA }
            if (header >= 0) list.scrollToPosition(header + 1)
            card = if (header >= 0) list.findViewHolderForAdapterPosition(header + 1)?.itemView else null
            card != null
        }
        // the grouping's three items follow the header: stand-in stories from outside the sports section
        val promos = items(list).drop(header + 1).take(3).map { (it as NewsListViewModel.NewsListContentItem).content as PhoneSectionNewsListAdapter.TaboolaPromo }
        promos.forEach { assertFalse(stories.getValue(it.frontHeadline).getJSONObject("ssts").getString("path").startsWith("sports")) }
        assertTrue(views(card!!).any { it is TextView && it.text.toString() == "Ad Content" })
        card!!.performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityPromo::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(ActivityPromo::class.java, intent).setup().get()
        val url = shadowOf(views(page.window.decorView).first { it is WebView } as WebView).lastLoadedUrl
        assertEquals(promos[0].url, url)

        // the page's address reports the click to the service, which sends the reader on to the story
        val story = stories.getValue(promos[0].frontHeadline)
        val click = URL(url).openConnection() as HttpURLConnection
        click.instanceFollowRedirects = false
        assertEquals(302, click.responseCode)
        assertEquals(story.getString("url"), click.getHeaderField("Location"))
        assertTrue(started.server.taboolaNotices().single().contains("item.id=" + story.getString("id")))
    }

    @Test
    fun adFreeAccessLeavesNoTaboolaRow() {
        BillingClient.setPurchasesForTest(listOf(Purchase("""{"productId":"com.alravik.news.adfree.monthly","orderId":"o-1","purchaseTime":1}""", "")))
        val list = sportsFront()
        FromStart.idleUntil(2_000) { false }
        assertFalse(items(list).any { it.viewType == ViewTypes.VIEW_TYPE_HEADER_TABOOLA })
    }

    @Test
    fun anArticleShowsItsRecommendations() {
        val list = sportsFront()
        var card: View? = null
        FromStart.idleUntil { card = views(list).firstOrNull { it is FrontArticle }; card != null }
        card!!.performClick()
        val article = Robolectric.buildActivity(ActivityArticle::class.java, FromStart.nextStarted()).setup().get()
        val pager = views(article.window.decorView).first { it is ViewPager } as ViewPager
        var body: RecyclerView? = null
        FromStart.idleUntil(20_000) {
            body = (pager.adapter as? ArticlesPagerAdapter)?.currentArticleView?.let { page -> views(page).filterIsInstance<RecyclerView>().firstOrNull() }
            (body?.adapter?.itemCount ?: 0) > 0
        }
        val shown = stories.values.first { it.getString("id") == article.intent.getStringExtra(StringTags.ARTICLE_ID) }
        var recommended = emptyList<String>()
        assertTrue(FromStart.idleUntil(20_000) {
            body!!.scrollToPosition(body!!.adapter!!.itemCount - 1)
            recommended = (body!!.adapter as ArticleAdapter).viewModel.articleItems.mapNotNull { it.recommendedContentView }
                .filter { it.visibility == View.VISIBLE }.map { views(it).filterIsInstance<TextView>().first().text.toString() }
            recommended.size == 4
        })
        // four stand-in stories, not the one being read
        assertTrue(recommended.toString(), recommended.all { it in stories && it != shown.getString("headline") })

        // the block that a failed reply takes out, once the reader is at the end: the related stories after it keep their own rows
        fun toTheEnd() = FromStart.idleUntil(1_000) { body!!.scrollToPosition(body!!.adapter!!.itemCount - 1); false }
        toTheEnd()
        (body!!.adapter as ArticleAdapter).removeRecommendedContent()
        toTheEnd()
        assertFalse(views(body!!).any { it.id == R.id.sponsoredLinksByTaboola })
        assertTrue(views(body!!).any { it.id == R.id.heading_title && it.isShown })
    }

    /** A video's landing page, with the app config's standard grouping on landing pages: its rows as the reader sees them at its end. */
    @Test
    fun aLandingPagesRecommendationRowsGoWithTheirReplyAndTheRowsAfterKeepTheirOwnViews() {
        val main = FromStart.mainScreen().get()
        ApplicationConfiguration.getAppConfig(app).taboolaFrontsConfig.groupings.single().apply { id = "GDPAMUSAT-3812"; pages = listOf(TaboolaUtils.LANDING_PAGE) }
        val page = Robolectric.buildActivity(ActivityStandaloneNews::class.java,
            ActivityStandaloneNews.getBreakingNewsIntent(main, "2000002", "breaking news")).setup().get()
        var list: RecyclerView? = null
        assertTrue(FromStart.idleUntil(20_000) { list = views(page.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { it.adapter is AssetLandingPageAdapter }; list != null })
        val adapter = list!!.adapter as AssetLandingPageAdapter
        fun lastRows(): List<String> {
            FromStart.idleUntil(1_000) { list!!.scrollToPosition(adapter.itemCount - 1); false }
            return (0 until list!!.childCount).map { list!!.getChildAt(it) }.map {
                when {
                    it is RecommendedContentView -> "recommended " + views(it).filterIsInstance<TextView>().first().text
                    it.findViewById<View>(R.id.sponsoredLinksByTaboola) != null -> "header"
                    it.id == R.id.related_content -> "related"
                    else -> "other"
                }
            }.dropWhile { it == "other" }
        }
        // the header row asks the stand-in, whose four recommendations fill the four rows above the related stories
        assertTrue(FromStart.idleUntil(20_000) { lastRows().count { it.startsWith("recommended ") && it != "recommended " } == 4 })
        assertEquals("header", lastRows().first())
        assertEquals("related", lastRows().last())

        // a reply of none: the four rows go
        adapter.TaboolaRecommendationRetrievalListener(adapter, page).onResponse(ObjectMapper().readValue("""{"session": "s", "list": []}""", TaboolaRecommendation::class.java))
        assertEquals(listOf("header", "related"), lastRows())
        // a failed reply: the header goes
        adapter.TaboolaRecommendationRetrievalListener(adapter, page).onError(null)
        assertEquals(listOf("related"), lastRows())
    }
}
