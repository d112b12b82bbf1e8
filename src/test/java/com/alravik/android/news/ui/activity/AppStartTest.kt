/*
 * Starts the app through FromStart with the content server on port 8089 and checks where the
 * splash leads. On a first run it opens onboarding. Once onboarding is acknowledged it opens the
 * main screen with a filled front, and it still does so when no server is running. The server
 * field is nullable because the last test starts none, and stopServer stops whichever one was
 * started.
 */
package com.alravik.android.news.ui.activity

import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.stubs.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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

    @Test
    fun firstRunGoesFromTheSplashToOnboarding() {
        // Confirms Robolectric created the app's own Application class, so its start-up code ran.
        assertTrue(app is MyApplication)
        server = ContentServer.start(8089)
        assertEquals(ActivityOnBoard::class.java.name, FromStart.splash().component!!.className)
    }

    @Test
    fun acknowledgedOnboardingOpensTheMainScreenWithTheTopStoriesFront() {
        server = ContentServer.start(8089)
        val front = FromStart.mainScreen().get().findViewById<RecyclerView>(R.id.list)
        // The front's items load asynchronously, so this polls until the adapter has rows.
        FromStart.idleUntil { (front.adapter?.itemCount ?: 0) > 0 }
        // the top stories tab shows the stand-in's home front
        assertTrue((front.adapter?.itemCount ?: 0) > 0)
        // Child views exist only once the list has laid out rows, so the items were drawn and not
        // only counted.
        assertTrue(front.childCount > 0)
    }

    @Test
    fun mainScreenOnceOnboardingIsAcknowledgedEvenWithoutTheConfigs() {
        // Acknowledging onboarding first is what makes the splash open the main screen instead of
        // onboarding.
        OnBoardingView.setOnBoardingAcknowledged(app)
        // no stand-in: every config load fails
        assertEquals(ActivityNavigation::class.java.name, FromStart.splash().component!!.className)
    }
}
