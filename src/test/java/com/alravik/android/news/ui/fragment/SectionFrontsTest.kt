/*
 * Checks the top-stories front from a fresh main screen: the order and kinds of its rows on phone
 * and tablet, refresh, paging, card taps, saving, newsletter sign-up and ad removal. Every test
 * calls topStories, which builds the main screen and waits until the list holds items. The other
 * helpers then read the adapter's model or scroll rows into view. storyIds flattens the model into
 * story ids across all item kinds, so phone and tablet lists compare alike against the home fronts
 * in fronts.json. Changes on the server and received sign-ups go through the rule's server.
 */
package com.alravik.android.news.ui.fragment

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.adapter.TabletSectionNewsListAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.newsletter.NewsLetterModule
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListNewsLetterItem
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.stubs.contentserver.ContentServer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The top-stories front from the app's start: the stand-in's home front in order with its
 * modules on a phone and a tablet, pull to refresh, continuous load, a card's tap and save, the
 * newsletter sign-up, and the ad slots that ad-free access removes.
 */
@RunWith(RobolectricTestRunner::class)
class SectionFrontsTest {

    @get:Rule val started = FromStart.StartedServer()

    /** The top-stories list once the front is shown. */
    private fun topStories(): RecyclerView {
        // Each call builds a new main screen, so a test calls this only once.
        val list = FromStart.mainScreen().get().findViewById<RecyclerView>(R.id.list)
        // Thirty seconds are allowed for the first page to arrive from the server.
        assertTrue(FromStart.idleUntil(30_000) { (list.adapter?.itemCount ?: 0) > 0 })
        return list
    }

    private val RecyclerView.front get() = adapter as SectionNewsListAdapter

    /** Scrolls through the whole list, so every row is built and bound. */
    private fun RecyclerView.bindAll() {
        for (i in 0 until front.itemCount) {
            scrollToPosition(i)
            // The result isn't asserted, so a row that never lays out is passed over after two
            // seconds.
            FromStart.idleUntil(2_000) { layoutManager!!.findViewByPosition(i) != null }
        }
    }

    /** Ids of the stories the list shows, in order. */
    private fun RecyclerView.storyIds(): List<String> = front.model.newsListItems.flatMap { item ->
        when (item) {
            is NewsListContentItem -> listOf(item.content.id)
            is TabletSectionNewsListViewModel.BigStoryNewsListItem -> item.bigStoryCollection.map { it.id }
            is TabletSectionNewsListViewModel.GroupingNewsListItem ->
                item.groupingViewModel.content.toSortedMap().values.map { it.id }
            else -> emptyList()
        }
    }

    /** Position of the first story card. */
    private fun RecyclerView.firstCard(): View {
        // Grouping and big-story rows are skipped here, and only plain story items count.
        val first = front.model.newsListItems.indexOfFirst { it is NewsListContentItem }
        scrollToPosition(first)
        assertTrue(FromStart.idleUntil { layoutManager!!.findViewByPosition(first) != null })
        return layoutManager!!.findViewByPosition(first)!!
    }

    /** The stand-in's home front leading with that story: its site and its stories in order. */
    private fun standInHome(firstId: String): Pair<String, List<String>> {
        // Returns the home front whose asset ids start with firstId, as a pair of its siteCode and
        // all its layout modules' ids in order. Several home fronts may exist, one per site, and
        // first throws if none matches.
        val fronts = ObjectMapper().readTree(ContentServer::class.java.getResourceAsStream("/content/fronts.json"))
        return fronts.filter { it.path("name").asText() == "home" }.map { front: JsonNode ->
            front.path("siteCode").asText() to front.path("layoutModules").flatMap { m -> m.path("assetIds").map { it.path("id").asText() } }
        }.first { (_, ids) -> ids.first() == firstId }
    }

    @Test
    fun phoneListsTheFrontInOrderWithItsModulesAndAdSlots() {
        val list = topStories()
        assertTrue(list.front is PhoneSectionNewsListAdapter)
        val shown = list.storyIds()
        // the stand-in's stories in order, as far as the front's rules let the list run
        assertTrue(shown.size > 4)
        // For example, if 12 stories are shown, only the first 12 ids of the matching front are
        // compared.
        assertEquals(standInHome(shown.first()).second.take(shown.size), shown)
        list.bindAll()
        // the home front's modules among the stories: ad slots, the newsletter sign-up (once), the footer
        val types = list.front.model.newsListItems.map { it.viewType }
        // The sign-up can appear as either of two view types, and together they must appear
        // exactly once.
        assertEquals(1, types.count { it == ViewTypes.VIEW_TYPE_NEWSLETTER || it == ViewTypes.VIEW_TYPE_NEWSLETTER_MODULE })
        assertTrue(types.contains(ViewTypes.VIEW_TYPE_FOOTER))
        assertTrue(list.front.model.newsListItems.any { it is SectionNewsListAdItem })
        assertTrue(list.front.frontAdModules.isNotEmpty())
    }

    // a sandbox of its own: the main screen of an earlier test in the process kept a phone configuration
    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = ["com.alravik.android.news.ui.view.frontgrouping"])
    fun tabletListsTheFrontInGroupings() {
        val list = topStories()
        // The qualifiers select the tablet resources, and isTablet confirms that.
        assertTrue(list.resources.getBoolean(R.bool.isTablet))
        assertTrue(list.front is TabletSectionNewsListAdapter)
        val shown = list.storyIds()
        // the stand-in's stories in order, as far as the front's rules let the list run
        assertTrue(shown.size > 4)
        assertEquals(standInHome(shown.first()).second.take(shown.size), shown)
        list.bindAll()
        assertTrue(list.front.frontAdModules.isNotEmpty())
    }

    @Test
    fun adFreeAccessLeavesNoAdSlots() {
        // The purchase is seeded before the screen is built, so ad-free access applies from the
        // first load.
        BillingClient.setPurchasesForTest(listOf(Purchase("""{"productId":"com.alravik.news.adfree.monthly","orderId":"o-1","purchaseTime":1}""", "")))
        val list = topStories()
        list.bindAll()
        assertFalse(list.front.model.newsListItems.any { it is SectionNewsListAdItem })
        assertTrue(list.front.frontAdModules.isEmpty())
    }

    @Test
    fun pullToRefreshReloadsTheFront() {
        val list = topStories()
        // The list's direct parent must be the SwipeRefreshLayout. Its listener field is private,
        // so reflection reads it, and calling onRefresh acts as a pull.
        val swipe = list.parent as SwipeRefreshLayout
        // a pull ends in the layout's listener
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener
        val before = list.storyIds()
        // nothing new: the spinner goes, the list stays
        pull.onRefresh()
        // The refresh must end even when nothing new arrived.
        assertTrue(FromStart.idleUntil { !swipe.isRefreshing })
        assertEquals(before, list.storyIds())
        // a story published since then joins the list
        started.server.publishToFront(standInHome(before.first()).first, "home", "hero", "1000010")
        pull.onRefresh()
        assertTrue(FromStart.idleUntil { list.storyIds().contains("1000010") })
        // The spinner is already gone by the time the new story is in the list.
        assertFalse(swipe.isRefreshing)
    }

    @Test
    fun scrollingToTheEndLoadsMoreStories() {
        val list = topStories()
        val front = list.storyIds()
        // The last row is the load-more trigger, and scrolling to it asks for the next page.
        val last = list.front.itemCount - 1
        assertEquals(ViewTypes.VIEW_TYPE_CONTINUOUS_LOAD_MORE, list.front.getItemViewType(last))
        list.scrollToPosition(last)
        // the next page of the front's stories joins the list
        assertTrue(FromStart.idleUntil { list.storyIds().any { it !in front } })
    }

    @Test
    fun aCardTapOpensItsArticle() {
        val list = topStories()
        list.bindAll()
        // On a phone both this card and storyIds' first id come from the first plain story item in
        // model order.
        list.firstCard().performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityArticle::class.java.name, intent.component!!.className)
        assertEquals(list.storyIds().first(), intent.getStringExtra(StringTags.ARTICLE_ID))
    }

    @Test
    fun aNewsletterSignUpThanksTheReaderAndIsKept() {
        val list = topStories()
        var position = -1
        // The sign-up item may be added after the first load, so its index is looked up again on
        // every poll.
        assertTrue(FromStart.idleUntil { position = list.front.model.newsListItems.indexOfFirst { it is NewsListNewsLetterItem }; position >= 0 })
        list.scrollToPosition(position)
        assertTrue(FromStart.idleUntil { list.layoutManager!!.findViewByPosition(position) != null })
        // The row's view is the NewsLetterModule itself.
        val module = list.layoutManager!!.findViewByPosition(position) as NewsLetterModule
        module.findViewById<EditText>(R.id.newsletter_email).setText("reader@example.com")
        module.findViewById<View>(R.id.newsletter_submit).performClick()
        assertTrue(FromStart.idleUntil { module.findViewById<View>(R.id.newsletter_thankyou_container).visibility == View.VISIBLE })
        // the sign-up is stored, so the front offers it no more, and the service has it
        assertTrue(PreferencesManager.getNewsLetterSubscriptions(list.context).split(",").contains("daily-briefing"))
        // The server records each sign-up with its email, business unit and list code.
        assertEquals("""[{"email":"reader@example.com","businessUnitCode":"INDY","listCode":"daily-briefing"}]""",
            started.server.newsletterSignUps().toString())
    }

    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = ["com.alravik.android.news.ui.view.frontgrouping"])
    fun aNewsletterSignUpOnATabletFrontReachesTheService() {
        val list = topStories()
        var submit: View? = null
        for (i in 0 until list.front.itemCount) {
            list.scrollToPosition(i)
            FromStart.idleUntil(2_000) { list.layoutManager!!.findViewByPosition(i) != null }
            // Rows without a shown submit button are skipped with continue. The loop breaks at the
            // first one found, so submit stays null only if no row has one.
            submit = list.findViewById<View>(R.id.newsletter_submit)?.takeIf { it.isShown } ?: continue
            break
        }
        // Climbs from the button to the nearest ancestor that holds the email field, which is the
        // sign-up card.
        val card = generateSequence(submit!!) { it.parent as? View }.first { it.findViewById<EditText>(R.id.newsletter_email) != null }
        // the reader types the address: the button turns on
        assertFalse(submit.isEnabled)
        card.findViewById<EditText>(R.id.newsletter_email).setText("reader@example.com")
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(FromStart.idleUntil { started.server.newsletterSignUps().isNotEmpty() })
    }

    @Test
    fun saveFromACardMarksItSaved() {
        val list = topStories()
        val card = list.firstCard()
        val id = list.storyIds().first()
        assertFalse(SavedContent.containsKey(id))
        // The save icon is icon_1 on the card, and each tap toggles the story's saved state.
        card.findViewById<View>(R.id.icon_1).performClick()
        assertTrue(SavedContent.containsKey(id))
        // a second tap unsaves it
        card.findViewById<View>(R.id.icon_1).performClick()
        assertFalse(SavedContent.containsKey(id))
    }
}
