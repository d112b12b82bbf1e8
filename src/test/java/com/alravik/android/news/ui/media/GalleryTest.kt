package com.alravik.android.news.ui.media

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.AwaitedResult
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.fragment.VerticalGalleryAdapter
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A gallery on the top stories front, opened the way its card tap opens it. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @get:Rule val started = FromStart.StartedServer()
    private lateinit var gallery: AssetGallery
    private lateinit var main: android.app.Activity

    @Before
    fun startApp() {
        main = FromStart.mainScreen().get()
        val loaded = AwaitedResult<Content>()
        loadContent(false, "4000001", caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = loaded)
        gallery = loaded.await().data as AssetGallery
    }

    @Test
    fun fullscreenGalleryPagesThroughTheSlides() {
        val intent = ActivityGallery.getLaunchIntentForFrontAssetGallery(main, gallery, 1, null, "home")
        val activity = Robolectric.buildActivity(ActivityGallery::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.gallery_pager)
        FromStart.idleUntil { (pager.adapter?.count ?: 0) > 0 }
        assertEquals(3, pager.adapter!!.count)
        val counter = activity.findViewById<android.widget.TextView>(R.id.gallery_counter)
        pager.currentItem = 2
        FromStart.idleUntil { counter.text.startsWith("3") }
        assertEquals("3 of 3", counter.text.toString())
    }

    @Test
    fun verticalGalleryListsTheSlides() {
        val activity = Robolectric.buildActivity(ActivityVerticalGallery::class.java,
            ActivityVerticalGallery.createIntent(main, gallery)).setup().get()
        val list = activity.galleryFragment.requireView() as RecyclerView
        FromStart.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // the title row, then the three slides
        val rows = (list.adapter as VerticalGalleryAdapter).model.items
        assertEquals(listOf("3100010", "3100011", "3100012"),
            rows.filterIsInstance<VerticalGalleryViewModel.GallerySlideItem>().map { it.image.id })
        assertTrue(list.childCount > 1)
    }
}
