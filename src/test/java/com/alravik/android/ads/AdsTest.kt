/*
 * Robolectric tests of ad placement among gallery slides and of the reports an ad request sends to
 * its listener. The first test checks positions and index mapping in TransitionalItemProvider. The
 * second checks that a request made with no network reports failure exactly once, and that a
 * cancelled request reports nothing.
 */
package com.alravik.android.ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.ImageImpl
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.view.ViewGroup

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * Eight plain image items whose ids, slide0 to slide7, make it easy to see which slide an
     * index maps to.
     */
    private val slides: List<Content> = (0 until 8).map { i -> ImageImpl().apply { setId("slide$i") } }

    @Test
    fun galleryAdsGoAfterTheFirstAdSlideThenEveryFrequencySlidesButNotAtTheEnd() {
        // With firstAdPosition 2 and baseAdFrequency 3, the first ad sits at index 2, and the next
        // one follows three slides later, at index 6.
        val provider = TransitionalItemProvider(items = slides, isBreakinGallery = 0, firstAdPosition = 2,
            baseAdFrequency = 3, transitionalAdEnabled = true)

        // slide0 slide1 AD slide2 slide3 slide4 AD slide5 slide6 slide7 (no ad after the last)
        assertEquals(10, provider.getCount())
        // Another ad would come after slide7, but ads are not put at the end, so the count is 8
        // slides plus 2 ads.
        assertEquals(listOf(2, 6), (0 until provider.getCount()).filter { provider.isAdPosition(it) })
        // Ad positions carry no content item.
        assertNull(provider.getItem(2))
        // One ad comes before index 3, so it maps to slide index 2.
        assertEquals("slide2", provider.getItem(3)!!.id)
        // Two ads come before index 9, so it maps to slide index 7.
        assertEquals("slide7", provider.getItem(9)!!.id)
        // The provider keeps the caller's list itself rather than a copy.
        assertSame(slides, provider.originalContentItems)

        // ads off, or no frequency (placement not configured): the slides alone
        for (off in listOf(TransitionalItemProvider(slides, 0, 2, 3, false), TransitionalItemProvider(slides, 0, 2, 0, true))) {
            // With ads off or a frequency of 0, indexes map one to one onto slides.
            assertEquals(8, off.getCount())
            assertFalse((0 until 8).any { off.isAdPosition(it) })
            assertEquals("slide5", off.getItem(5)!!.id)
        }
    }

    @Test
    fun anAdRequestWithoutNetworkReportsNotRetrieved() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Removes the active network, so the request cannot be sent.
        shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val outcomes = mutableListOf<String>()
        val listener = object : AdUtility.AdRequestListener {
            override fun onAdRetrieved(placement: String) { outcomes.add("retrieved $placement") }
            override fun onAdNotRetrieved(placement: String) { outcomes.add("not retrieved $placement") }
        }
        // Home front page with an ad count of 0.
        val params = AdParams.MutableBuilder(activity).setPageType(AdUtility.PageType.HOME_FRONT).setAdCount(0).build()
        val retriever = DfpAdRetriever(activity, ApplicationConfiguration.getAdConfig(activity), "section_front_top",
            "news", params, listener, null, "front", ApplicationConfiguration.getAppConfig(activity).criteoConfig)

        // By the time ad has been read once, the failure has already been reported with the
        // placement name.
        val ad = retriever.ad as ViewGroup
        assertEquals(listOf("not retrieved section_front_top"), outcomes)
        // callers find the ad view as the first child of the adViewContainer
        assertTrue(ad.findViewById<ViewGroup>(R.id.adViewContainer).getChildAt(0) is PublisherAdView)
        // Reading ad again must not report a second time.
        retriever.ad
        assertEquals(1, outcomes.size)

        // a cancelled request reports nothing
        val cancelled = DfpAdRetriever(activity, null, "section_front_bottom", "news", params, listener, null, "front", null)
        cancelled.cancelAdRequest()
        cancelled.ad
        // Still one outcome, from the first retriever only.
        assertEquals(1, outcomes.size)
    }
}
