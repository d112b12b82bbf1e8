package com.alravik.android.news.ui.activity

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.stubs.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start from the manifest: the splash loads the configs and the first front from the
 * stand-in (on the port the app's settings name), then opens onboarding on a first run and the main
 * screen once onboarding is acknowledged, also when the configs can't be had.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = RuntimeEnvironment.getApplication()
    private var server: ContentServer? = null

    @After
    fun stopServer() {
        server?.stop()
    }

    private fun nextScreenAfterSplash(): Intent {
        Robolectric.buildActivity(ActivityLoading::class.java).setup()
        val end = System.currentTimeMillis() + 20_000
        var next: Intent? = null
        while (next == null && System.currentTimeMillis() < end) {
            // the main looper's clock moves with the real one (the splash waits at least a second)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
            next = shadowOf(app).nextStartedActivity
        }
        assertNotNull("the splash opened no screen", next)
        assertTrue(next!!.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false))
        return next
    }

    @Test
    fun firstRunGoesFromTheSplashToOnboarding() {
        assertTrue(app is MyApplication)
        server = ContentServer.start(8089)
        assertEquals(ActivityOnBoard::class.java.name, nextScreenAfterSplash().component!!.className)
    }

    @Test
    fun acknowledgedOnboardingOpensTheMainScreenWithTheTopStoriesFront() {
        server = ContentServer.start(8089)
        OnBoardingView.setOnBoardingAcknowledged(app)
        val next = nextScreenAfterSplash()
        val main = Robolectric.buildActivity(ActivityNavigation::class.java, next).setup().get()
        val front = main.findViewById<RecyclerView>(R.id.list)
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end && (front.adapter?.itemCount ?: 0) == 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        // the top stories tab shows the stand-in's home front
        assertTrue((front.adapter?.itemCount ?: 0) > 0)
        assertTrue(front.childCount > 0)
    }

    @Test
    fun mainScreenOnceOnboardingIsAcknowledgedEvenWithoutTheConfigs() {
        OnBoardingView.setOnBoardingAcknowledged(app)
        // no stand-in: every config load fails
        assertEquals(ActivityNavigation::class.java.name, nextScreenAfterSplash().component!!.className)
    }
}
