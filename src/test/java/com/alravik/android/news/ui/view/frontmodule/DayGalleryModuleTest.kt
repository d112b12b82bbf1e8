package com.alravik.android.news.ui.view.frontmodule

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.view.DayGalleryView
import com.alravik.android.news.ui.view.model.NewsListViewModel.NewsListContentItem
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.stubs.contentserver.ContentServer
import com.android.billingclient.api.BillingClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/**
 * The day-in-pictures module of a section front (the stand-in's politics front), from the app's
 * start: it searches the galleries of the front's day-gallery tags as the app config's API
 * environment maps them.
 */
@RunWith(RobolectricTestRunner::class)
class DayGalleryModuleTest {

    private lateinit var server: ContentServer
    private lateinit var start: ActivityController<ActivityNavigation>
    private val main get() = start.get()

    @Before
    fun startServer() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        BillingClient.setPurchasesForTest(emptyList())
        server = ContentServer.start(8089)
        start = FromStart.mainScreen()
    }

    @After
    fun stopServer() = server.stop()

    private fun views(view: View): Sequence<View> = sequenceOf(view) +
        if (view is ViewGroup) (0 until view.childCount).asSequence().flatMap { views(view.getChildAt(it)) } else emptySequence()

    /** The shown list of the module's front once it holds stories. */
    private fun front(module: String): RecyclerView {
        var list: RecyclerView? = null
        assertTrue(FromStart.idleUntil(30_000) {
            list = views(main.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { v ->
                v.isShown && (v.adapter as? SectionNewsListAdapter)?.model?.let { m ->
                    m.navModule.name == module && m.newsListItems.any { it is NewsListContentItem }
                } == true
            }
            list != null
        })
        return list!!
    }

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
