/*
 * Checks RealmDb's two marks on content. A page view with a content id makes it viewed but not
 * consumed. trackViewedContent makes it both, even without a page view before it. Before each
 * test, setUp initializes RealmDb and points Realm's default configuration at a store of its own.
 */
package com.alravik.android.news.tracking

import com.alravik.android.news.usertracking.RealmDb
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealmDbTest {

    @Before
    fun setUp() {
        RealmDb.initializeRealmInstance(RuntimeEnvironment.getApplication())
        // a store of its own, so other tests' page views don't count here
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("realmdb-test").build())
    }

    @Test
    fun aPageViewMarksContentViewedAndOnlyTrackViewedContentMarksItRead() {
        RealmDb.trackPageView("news|story", null, null, "a1", "text", "news")
        assertTrue(RealmDb.isViewed("a1"))
        assertFalse(RealmDb.isConsumed("a1"))

        RealmDb.trackViewedContent("a1")
        assertTrue(RealmDb.isConsumed("a1"))

        // read without a page view first (caught up cards)
        RealmDb.trackViewedContent("b2")
        assertTrue(RealmDb.isViewed("b2") && RealmDb.isConsumed("b2"))
        // An id that was never tracked, and an empty id, both report not viewed.
        assertFalse(RealmDb.isViewed("c3") || RealmDb.isViewed(""))
    }
}
