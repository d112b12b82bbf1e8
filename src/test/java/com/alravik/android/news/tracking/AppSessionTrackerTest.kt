/*
 * Checks that AppSessionTracker splits page views into sessions by the time between a pause and
 * the next resume. The tracker reads time from the injected TimeGetter, so the test moves now by
 * hand. A 4-minute gap continues session 1, and a 6-minute gap opens session 2. Page views go
 * through RealmDb into a store named for this test, and each is expected to carry the id of the
 * session open when it was tracked.
 */
package com.alravik.android.news.tracking

import com.alravik.android.news.tracking.models.PageView
import com.alravik.android.news.tracking.models.Session
import com.alravik.android.news.tracking.repository.AppSessionRepository
import com.alravik.android.news.usertracking.RealmDb
import io.realm.Realm
import io.realm.RealmConfiguration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppSessionTrackerTest {

    /**
     * Session 1 starts at this time; its end is expected 4 minutes later, at 1,240,000, the pause
     * after the return.
     */
    private var now = 1_000_000L

    @Test
    fun pageViewsCountInTheirSessionAndAFiveMinuteGapStartsANewOne() {
        RealmDb.initializeRealmInstance(RuntimeEnvironment.getApplication())
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().name("session-test").build())
        val tracker = AppSessionTracker(AppSessionRepository(), object : AppSessionTracker.TimeGetter {
            override fun currentMillis(): Long = now
        })

        tracker.onActivityResumed(null)
        RealmDb.trackPageView("front", null, null, "", null, null)
        RealmDb.trackPageView("story", null, null, "a1", "text", null)
        tracker.onActivityPaused(null)

        // back within five minutes: the same session goes on
        now += TimeUnit.MINUTES.toMillis(4)
        tracker.onActivityResumed(null)
        RealmDb.trackPageView("story", null, null, "a2", "text", null)
        tracker.onActivityPaused(null)

        now += TimeUnit.MINUTES.toMillis(6)
        tracker.onActivityResumed(null)
        RealmDb.trackPageView("front", null, null, "", null, null)
        // Runs any main-looper work posted by the tracker or RealmDb before the store is read.
        ShadowLooper.idleMainLooper()

        Realm.getDefaultInstance().use { realm ->
            val sessions = realm.where(Session::class.java).findAll()
            assertEquals(listOf(1L, 2L), sessions.map { it.id })
            // the first session ran to its last pause, the second opened at the return
            assertEquals(1_000_000L + TimeUnit.MINUTES.toMillis(4), sessions[0].end)
            assertEquals(now, sessions[1].start)
            // Session 1 holds two views from before the first pause and one from after the
            // 4-minute return.
            assertEquals(3L, realm.where(PageView::class.java).equalTo("session", 1L).count())
            assertEquals(1L, realm.where(PageView::class.java).equalTo("session", 2L).count())
        }
    }
}
