package com.alravik.android.news.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.adapter.TabletSectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListHeroContentItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListPopularContentItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.NewsListTopicsItem
import com.alravik.android.news.adapter.SectionNewsListViewModel.SectionNewsListAdItem
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.view.DayGalleryView
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel
import com.alravik.android.news.ui.view.model.TabletSectionNewsListViewModel
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.stubs.contentserver.ContentServer
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The fronts other than top stories, from the app's start as a reader reaches them: most popular
 * (its tab, ranked cards on a phone and in a tablet grouping), a section front from the sections
 * list, the local front once a publication is picked, a featured-topics module and a day-gallery module.
 */
@RunWith(RobolectricTestRunner::class)
class OtherFrontsTest {

    @get:Rule val started = FromStart.StartedServer()
    private lateinit var start: ActivityController<ActivityNavigation>
    private val main get() = start.get()

    @Before
    fun startMainScreen() {
        start = FromStart.mainScreen()
    }

    /** The shown list of the module's front once it holds stories. */
    private fun front(module: String): RecyclerView {
        var list: RecyclerView? = null
        assertTrue(FromStart.idleUntil(30_000) {
            list = views(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { v ->
                v.isShown && (v.adapter as? SectionNewsListAdapter)?.model?.let { m ->
                    m.navModule.name == module && m.newsListItems.any { it is NewsListContentItem || it is TabletSectionNewsListViewModel.GroupingNewsListItem }
                } == true
            }
            list != null
        })
        return list!!
    }

    private fun withText(root: View, text: String): View =
        views(root).first { it.isShown && it is TextView && it.text.toString().equals(text, ignoreCase = true) }

    /** A reader's tap on the shown row with that text. */
    private fun tapText(text: String, root: View = main.window.decorView) {
        var row = withText(root, text)
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        FromStart.idleUntil(500) { false }
    }

    private val RecyclerView.front get() = adapter as SectionNewsListAdapter

    private fun RecyclerView.viewAt(position: Int): View {
        scrollToPosition(position)
        assertTrue(FromStart.idleUntil(2_000) { layoutManager!!.findViewByPosition(position) != null })
        return layoutManager!!.findViewByPosition(position)!!
    }

    /** Scrolls through the whole list, so every row is built and bound. */
    private fun RecyclerView.bindAll() = (0 until front.itemCount).forEach { viewAt(it) }

    /** The stand-in's front of that name leading with that story: its stories in order. */
    private fun standInFront(name: String, firstId: String): List<String> =
        ObjectMapper().readTree(ContentServer::class.java.getResourceAsStream("/content/fronts.json"))
            .filter { it.path("name").asText() == name }
            .map { front -> front.path("layoutModules").flatMap { m -> m.path("assetIds").map { it.path("id").asText() } } }
            .first { it.first() == firstId }

    @Test
    fun mostPopularTabRanksTheMostReadStories() {
        main.findViewById<View>(R.id.most_popular_tab).performClick()
        val list = front("popular")
        val items = list.front.model.newsListItems
        val cards = items.filterIsInstance<NewsListPopularContentItem>()
        // ranked cards from the top, no hero ahead of them
        assertTrue(items.first() is NewsListPopularContentItem)
        assertTrue(cards.size > 2)
        assertEquals(cards.indices.toList(), cards.map { it.position })
        val rank = list.viewAt(items.indexOf(cards[1])).findViewById<TextView>(R.id.section_module_position_view)
        assertEquals("2", rank.text.toString())
    }

    // a sandbox of its own: the main screen of an earlier test in the process kept a phone configuration
    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = ["com.alravik.android.news.ui.view.frontgrouping"])
    fun mostPopularTabOnATabletRanksItsCellsInTheGrouping() {
        main.findViewById<View>(R.id.most_popular_tab).performClick()
        val list = front("popular")
        assertTrue(list.front is TabletSectionNewsListAdapter)
        val grouping = list.front.model.newsListItems.indexOfFirst { it is TabletSectionNewsListViewModel.GroupingNewsListItem }
        val cells = list.viewAt(grouping)
        fun ranks() = views(cells).filter { it.id == R.id.section_module_position_view }.map { (it as TextView).text.toString() }.toList()
        // the grouping fills its cells one by one, each with a ranked card
        assertTrue(FromStart.idleUntil { ranks().size > 2 })
        FromStart.idleUntil(500) { false }
        assertEquals((1..ranks().size).map { "$it" }, ranks())
    }

    @Test
    fun aSectionFromTheSectionsListShowsItsFrontWithAnAdSlot() {
        main.findViewById<View>(R.id.sections_tab).performClick()
        FromStart.idleUntil(500) { false }
        tapText("News")
        val list = front("news")
        list.bindAll()
        val items = list.front.model.newsListItems
        val shown = items.filterIsInstance<NewsListContentItem>().map { it.content.id }
        // the section's stories in order, the first as its hero, an ad slot in the third place
        assertTrue(items.first() is NewsListHeroContentItem)
        assertEquals(standInFront("news", shown.first()).take(shown.size), shown)
        assertTrue(items[3] is SectionNewsListAdItem)
    }

    @Test
    fun localFrontShowsThePublicationTheReaderPicks() {
        main.findViewById<View>(R.id.sections_tab).performClick()
        FromStart.idleUntil(500) { false }
        tapText("Local")
        // no publication picked yet: the landing page leads to the choice
        tapText(main.getString(R.string.add_local_news_publications))
        val intent = FromStart.nextStarted()
        assertEquals(ActivityPublicationSelection::class.java.name, intent.component!!.className)
        val choice = Robolectric.buildActivity(ActivityPublicationSelection::class.java, intent).setup()
        val row = withText(choice.get().window.decorView, "Alravik News").parent as View
        row.findViewById<View>(R.id.publications_name_check_box).performClick()
        choice.pause().stop().destroy()
        start.pause().resume()

        // the publication's local stories in the stand-in's order: a hero, then local cards
        val list = front("local")
        list.bindAll()
        val stories = list.front.model.newsListItems.filterIsInstance<NewsListContentItem>()
        assertTrue(stories.first() is NewsListHeroContentItem)
        assertTrue(stories.drop(1).all { it.sectionType == SectionType.LOCAL })
        assertEquals(standInFront("local", "1000101").take(stories.size), stories.map { it.content.id })

        // the reader takes the publication off again: the front's page holds its landing page in place of its list
        val again = Robolectric.buildActivity(ActivityPublicationSelection::class.java, intent).setup()
        (withText(again.get().window.decorView, "Alravik News").parent as View).findViewById<View>(R.id.publications_name_check_box).performClick()
        again.pause().stop().destroy()
        start.pause().resume()
        FromStart.idleUntil(500) { false }
        val swipe = list.parent as View
        assertEquals(View.VISIBLE, (swipe.parent as View).findViewById<View>(R.id.local_front_landing_page_scroll_view).visibility)
        assertEquals(View.GONE, swipe.visibility)
    }

    @Test
    fun aFeaturedTopicsModuleListsItsTopicsAndATapOpensTheTopic() {
        main.navigateToSection(NewsContent.getNavigation(main, R.raw.nav_config, NavigationTransformer()).getModuleByName("news"))
        val list = front("news")
        val module = list.front.model.newsListItems.indexOfFirst { it is NewsListTopicsItem }
        val row = list.viewAt(module)
        // the config's featured topics for its tag, as many as the module's item count
        assertEquals("Featured topics", row.findViewById<TextView>(R.id.title).text.toString())
        val names = views(row).filter { it.id == R.id.suggested_topic_name }.map { (it as TextView).text.toString() }.toList()
        assertEquals(listOf("Local News", "Traffic"), names)
        tapText("Traffic", row)
        val intent = FromStart.nextStarted()
        assertEquals(ActivityTopic::class.java.name, intent.component!!.className)
        assertEquals("traffic", intent.getStringExtra("TOPIC_ID"))
    }

    /** The politics front's day-in-pictures module searches the galleries of its tags as the app config's API environment maps them. */
    @Test
    fun dayGalleryModuleShowsTheDaysGalleriesAndATapOpensOne() {
        main.navigateToSection(NewsContent.getNavigation(main, R.raw.nav_config, NavigationTransformer()).getModuleByName("politics"))
        val list = front("politics")
        val items = (list.adapter as SectionNewsListAdapter).model.newsListItems
        val position = items.indexOfFirst { it.viewType == PhoneSectionNewsListViewModel.ViewTypes.VIEW_TYPE_DAY_GALLERY }
        // the module at its configured place among the front's stories
        assertEquals(2, position)
        list.scrollToPosition(position)
        assertTrue(FromStart.idleUntil(2_000) { list.layoutManager!!.findViewByPosition(position) != null })
        val pager = views(list.layoutManager!!.findViewByPosition(position)!!).filterIsInstance<DayGalleryView>().first()

        // the newest galleries with the environment's tag, as many as the front's day count
        assertTrue(FromStart.idleUntil(10_000) { (pager.adapter?.count ?: 0) > 0 })
        assertEquals(2, pager.adapter!!.count)
        FromStart.idleUntil(500) { false }
        val cards = views(pager).filter { it.isShown && it is TextView && it.text.isNotEmpty() }.toList()
        assertEquals(listOf("November 19 in pictures", "November 18 in pictures"), cards.map { (it as TextView).text.toString() })

        var headline = cards.first()

        while (!headline.isClickable) headline = headline.parent as View
        headline.performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityVerticalGallery::class.java.name, intent.component!!.className)
        assertEquals("4000101", intent.getStringExtra("GALLERY_ID"))
    }
}
