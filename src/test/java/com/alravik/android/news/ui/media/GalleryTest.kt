/*
 * Loads gallery 4000001 from the started server before each test, then opens it in three ways. The
 * first is ActivityGallery's pager. The second is ActivityVerticalGallery's list. The third starts
 * from the inline gallery inside article 1000021, whose photo tap opens the vertical gallery. The
 * assertions depend on the served gallery: three slides, 3100010 to 3100012, then an ad row after
 * the third slide in the vertical list. The shared fields are set in startApp, so every test sees
 * the main screen already running and the gallery already parsed.
 */
package com.alravik.android.news.ui.media

import android.graphics.Rect
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.AwaitedResult
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.FromStart.views
import com.alravik.android.news.adapter.AdapterInlineGallery
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.fragment.VerticalGalleryAdapter
import com.alravik.android.news.ui.fragment.VerticalGalleryViewModel
import it.sephiroth.android.library.imagezoom.ImageViewTouch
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
    /**
     * lateinit: it is assigned in startApp, and any read before that throws.
     */
    private lateinit var gallery: AssetGallery
    private lateinit var main: android.app.Activity

    @Before
    fun startApp() {
        main = FromStart.mainScreen().get()
        val loaded = AwaitedResult<Content>()
        // PREFER_FRESH asks for the served copy first. The listener is an AwaitedResult, so await
        // below blocks until loadContent reports.
        loadContent(false, "4000001", caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = loaded)
        // The cast fails if the content behind 4000001 is not an AssetGallery.
        gallery = loaded.await().data as AssetGallery
    }

    @Test
    fun fullscreenGalleryPagesThroughTheSlides() {
        // Opens the gallery the way a card on the home front does.
        val intent = ActivityGallery.getLaunchIntentForFrontAssetGallery(main, gallery, 1, null, "home")
        val activity = Robolectric.buildActivity(ActivityGallery::class.java, intent).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.gallery_pager)
        // The adapter fills in asynchronously, so the count is only read once it is non-zero.
        FromStart.idleUntil { (pager.adapter?.count ?: 0) > 0 }
        assertEquals(3, pager.adapter!!.count)
        val counter = activity.findViewById<android.widget.TextView>(R.id.gallery_counter)
        // The index is zero-based: item 2 is the third slide, so the counter should read "3 of 3".
        pager.currentItem = 2
        // Waits only for the leading "3", then checks the whole text exactly.
        FromStart.idleUntil { counter.text.startsWith("3") }
        assertEquals("3 of 3", counter.text.toString())
    }

    @Test
    fun verticalGalleryListsTheSlides() {
        val activity = Robolectric.buildActivity(ActivityVerticalGallery::class.java,
            ActivityVerticalGallery.createIntent(main, gallery)).setup().get()
        // The fragment's root view is the list itself. The cast fails if the layout wraps it.
        val list = activity.galleryFragment.requireView() as RecyclerView
        FromStart.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // the title row, then the three slides
        val rows = (list.adapter as VerticalGalleryAdapter).model.items
        // filterIsInstance drops the title row and any other non-slide rows but keeps their order,
        // so the ids must come out in slide order.
        assertEquals(listOf("3100010", "3100011", "3100012"),
            rows.filterIsInstance<VerticalGalleryViewModel.GallerySlideItem>().map { it.image.id })
        // A child count above one shows that rows were laid out, not only counted by the adapter.
        assertTrue(list.childCount > 1)
    }

    @Test
    fun anArticlesInlineGalleryOpensAtTheTappedPhotoAndScrollsPastItsAdRow() {
        val article = Robolectric.buildActivity(ActivityStandaloneNews::class.java,
            ActivityStandaloneNews.getBreakingNewsIntent(main, "1000021", "breaking news")).setup().get()
        var inline: ViewPager? = null
        assertTrue(FromStart.idleUntil {
            // The pager must be shown, have more than two pages so page index 2 exists, and have a
            // measured width, so that page offsets and scrollX are meaningful.
            inline = views(article.window.decorView).firstOrNull { it is ViewPager && it.adapter is AdapterInlineGallery && it.isShown } as? ViewPager
            (inline?.adapter?.count ?: 0) > 2 && inline!!.width > 0
        })
        // the reader pages to the third photo and taps it
        inline!!.currentItem = 2
        // Gives the page change 500 ms of looper time to settle, since the condition is always
        // false.
        FromStart.idleUntil(500) { false }
        // The visible page is the one whose left edge equals the pager's scrollX. Its
        // ImageViewTouch is the photo under the reader's finger.
        val photo = views(inline!!).first { it is ImageViewTouch && (it.parent as View).left == inline!!.scrollX }
        val down = SystemClock.uptimeMillis()
        // A down event and an up event 40 ms apart at the same point make a tap. They are
        // dispatched straight to the photo view.
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20f, 20f, 0))
        photo.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, 20f, 20f, 0))
        val intent = FromStart.nextStarted()
        assertEquals(ActivityVerticalGallery::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(ActivityVerticalGallery::class.java, intent).setup().get()
        val list = activity.galleryFragment.requireView() as RecyclerView
        FromStart.idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val rows = (list.adapter as VerticalGalleryAdapter).model.items
        // The row of slide 3100012, the third photo, which is the one that was tapped.
        val tapped = rows.indexOfFirst { it is VerticalGalleryViewModel.GallerySlideItem && it.image.id == "3100012" }
        // getGlobalVisibleRect returns true only when part of the view is on screen, so this shows
        // the list opened at the tapped photo.
        assertTrue(FromStart.idleUntil { list.layoutManager!!.findViewByPosition(tapped)?.getGlobalVisibleRect(Rect()) == true })

        // the ad row after the third photo
        val ad = rows.indexOfFirst { it is VerticalGalleryViewModel.GalleryAdItem }
        // The first ad row must sit directly after the tapped third photo.
        assertEquals(tapped + 1, ad)
        list.scrollToPosition(ad + 1)
        // Scrolling one past the ad brings it into layout. A non-null view at its position shows
        // that the ad row renders.
        assertTrue(FromStart.idleUntil { list.layoutManager!!.findViewByPosition(ad) != null })
    }
}
