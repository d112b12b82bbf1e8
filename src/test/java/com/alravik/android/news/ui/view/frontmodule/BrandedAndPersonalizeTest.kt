/*
 * Opens the politics front through the sections list and checks two front modules. The first is
 * the branded content tile: an ad whose app events "bcLoaded" and "bcClicked" should keep the tile
 * in place and open the branded story, and which should not appear with ad-free access. The second
 * is the personalize module, "For you". It appears once RealmDb holds five page views of
 * economy-tagged stories, and it lists that tag's stories that the front does not already show.
 * ShadowAdServer answers every ad request, because the ads SDK cannot load one in this setup. Each
 * test sets start before calling politics, which reads the activity through main.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.impl.TopicImpl
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.view.PersonalizeContentView
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListPersonalizedContentItem
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.stubs.contentserver.ContentServer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup

/**
 * The politics front's branded content tile (an ad whose app events report the branded story and
 * its tap) and its personalize module, shown once the reader has read enough stories of one tag.
 */
@RunWith(RobolectricTestRunner::class)
class BrandedAndPersonalizeTest {

    @get:Rule val started = FromStart.StartedServer()
    private lateinit var start: ActivityController<ActivityNavigation>
    /**
     * A getter, so main follows start after the test replaces the controller.
     */
    private val main get() = start.get()

    /** The politics front, opened from the sections list, once it lists stories. */
    private fun politics(): RecyclerView {
        main.findViewById<View>(R.id.sections_tab).performClick()
        // Lets the sections list appear for 500 ms before its "Politics" text is looked up.
        FromStart.idleUntil(500) { false }
        var row = views(main.window.decorView).first { it.isShown && it is TextView && it.text.toString() == "Politics" }
        // The text view itself may not take clicks. The loop climbs parents until one is
        // clickable.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        var list: RecyclerView? = null
        assertTrue(FromStart.idleUntil(30_000) {
            // The list must be shown, belong to the politics module, and already hold at least one
            // story item. An empty or ads-only first state does not count.
            list = views(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { v ->
                v.isShown && (v.adapter as? SectionNewsListAdapter)?.model?.let { m ->
                    m.navModule.name == "politics" && m.newsListItems.any { it is NewsListContentItem }
                } == true
            }
            list != null
        })
        return list!!
    }

    /**
     * Scrolls to the position and waits up to 2 s for it to be laid out. The assertion fails if it
     * never is.
     */
    private fun RecyclerView.viewAt(position: Int): View {
        scrollToPosition(position)
        assertTrue(FromStart.idleUntil(2_000) { layoutManager!!.findViewByPosition(position) != null })
        return layoutManager!!.findViewByPosition(position)!!
    }

    private val RecyclerView.items get() = (adapter as SectionNewsListAdapter).model.newsListItems

    /**
     * The ad server's answer, which the ads SDK cannot fetch without Play services: every request
     * comes back with an ad (the branded tile's creative then reports itself by app events).
     */
    @Implements(PublisherAdView::class)
    class ShadowAdServer : ShadowViewGroup() {
        @RealObject
        lateinit var view: PublisherAdView

        @Implementation
        fun loadAd(request: PublisherAdRequest) = view.adListener.onAdLoaded()
    }

    @Test
    @Config(shadows = [ShadowAdServer::class], instrumentedPackages = ["com.google.android.gms.ads.doubleclick"])
    fun brandedTileShowsAndItsTapOpensTheBrandedStoryButNotWithAdFreeAccess() {
        start = FromStart.mainScreen()
        val list = politics()
        val tile = list.items.indexOfFirst { it.viewType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT }
        // A tile index above zero shows that the tile is found and is not the first row.
        assertTrue(tile > 0)
        // The ad view is the first child of the tile's adViewContainer.
        val ad = list.viewAt(tile).findViewById<ViewGroup>(R.id.adViewContainer).getChildAt(0) as PublisherAdView
        // the ad's creative reports the branded story, then the reader's tap on it
        ad.appEventListener.onAppEvent("bcLoaded", "")
        FromStart.idleUntil(500) { false }
        // After "bcLoaded" the tile must still be at the same position.
        assertEquals(tile, list.items.indexOfFirst { it.viewType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT })
        // The event data carries 1000008, and the started intent must carry that id as ARTICLE_ID.
        ad.appEventListener.onAppEvent("bcClicked", "true|1000008|")
        val intent = FromStart.nextStarted()
        assertEquals(ActivityStandaloneNews::class.java.name, intent.component!!.className)
        assertEquals("1000008", intent.getStringExtra(StringTags.ARTICLE_ID))

        // The first activity is taken down before the purchase is set. The relaunched app then
        // builds the front with ad-free access.
        start.pause().stop().destroy()
        BillingClient.setPurchasesForTest(listOf(Purchase("""{"productId":"com.alravik.news.adfree.monthly","orderId":"o-1","purchaseTime":1}""", "")))
        start = FromStart.mainScreen()
        assertFalse(politics().items.any { it.viewType == ViewTypes.VIEW_TYPE_BRANDED_CONTENT })
    }

    @Test
    fun personalizeModuleListsStoriesOfTheTagTheReaderReadAndATapOpensOne() {
        start = FromStart.mainScreen()
        val json = ObjectMapper()
        // Only stories for the default site code are kept, compared ignoring case.
        val stories = json.readTree(ContentServer::class.java.getResourceAsStream("/content/stories.json"))
            .filter { it.path("siteCode").asText().equals(getDefaultSiteCode(), ignoreCase = true) }
        val economy = stories.filter { s -> s.path("tags").any { it.path("id").asText() == "topic-economy" } }
        // the reader reads the economy stories five times (the config's count) in this session, as the story page records them
        repeat(5) { i ->
            val story = economy[i % economy.size]
            val id = story.path("id").asText()
            // The story's economy tag entry is turned into a TopicImpl for trackPageView.
            val tag = json.treeToValue(story.path("tags").first { it.path("id").asText() == "topic-economy" }, TopicImpl::class.java)
            RealmDb.trackPageView(story.path("headline").asText(), tag, null, id, "text", "politics")
            RealmDb.trackViewedContent(id)
        }
        val list = politics()
        val module = list.items.indexOfFirst { it is NewsListPersonalizedContentItem }
        assertTrue(module > 0)
        val row = list.viewAt(module) as PersonalizeContentView
        assertEquals("For you", row.title.text.toString())
        // the tag's stories, less those the front already shows
        val onFront = list.items.filterIsInstance<NewsListContentItem>().map { it.content.id }
        // The expected headlines are the short headlines of economy stories that are not on the
        // front.
        val expected = economy.filter { it.path("id").asText() !in onFront }.map { it.path("shortHeadline").asText() }
        // Reads the headline texts currently shown in the module's row.
        fun headlines() = views(row).filter { it.id == R.id.headline && it.isShown }.map { (it as TextView).text.toString() }.toList()
        assertTrue(FromStart.idleUntil { headlines().isNotEmpty() })
        // Both lists are sorted, so only which headlines are shown matters, not their order.
        assertEquals(expected.sorted(), headlines().sorted())

        // The headline text is found first, then its clickable ancestor, so the tap lands on the
        // card.
        var card = views(row).first { it.id == R.id.headline && (it as TextView).text == expected.first() }
        while (!card.isClickable) card = card.parent as View
        card.performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityStandaloneNews::class.java.name, intent.component!!.className)
        // The opened story is the economy story whose short headline was tapped.
        assertEquals(economy.first { it.path("shortHeadline").asText() == expected.first() }.path("id").asText(),
            intent.getStringExtra(StringTags.ARTICLE_ID))
    }
}
