/*
 * Runs WebSocketScoreProvider against the test ContentServer, using a context whose services base
 * URL points at that server. One Following object plays both the view model and the view. It
 * records every LiveEvent passed to onUpdate(event) and counts redraws from onUpdate(). The test
 * calls refresh twice and waits for the updates after each call. The provider is stopped in
 * finally, so the socket is closed even when an assertion fails.
 */
package com.alravik.android.news.scoreboard

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import com.alravik.android.news.R
import com.alravik.stubs.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The live score socket: the provider hands each game update it receives to the view model and
 * redraws the view when the view model asks for it.
 */
@RunWith(RobolectricTestRunner::class)
class WebSocketScoreProviderTest {

    private val server = ContentServer.start(0)

    /** The app's context with the services base URL of the test server. */
    private val context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
        private val base = RuntimeEnvironment.getApplication().resources
        @Suppress("DEPRECATION")
        private val resources = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            // Only getString(int) is overridden, and only for the base URL id; every other id
            // falls through to the app's own resources.
            override fun getString(id: Int): String =
                if (id == R.string.services_base_url) server.baseUrl() else base.getString(id)
        }

        override fun getResources(): Resources = resources
    }

    private class Following : ScoreboardContract.ViewModel, ScoreboardContract.View {
        val updates = mutableListOf<LiveEvent>()
        var redraws = 0
        /**
         * Reports the latest recorded update as the current event, so the provider sees the event
         * it last delivered.
         */
        override fun currentEvent(): LiveEvent? = updates.lastOrNull()
        override fun onAdd(event: LiveEvent, context: Context) = true
        override fun onUpdate(liveEvent: LiveEvent): Boolean { updates += liveEvent; return true }
        override fun onNext() = false
        override fun onClose() = false
        override fun onDestroy() {}
        override fun onTaskRemoved() = false
        override fun onStartCommand() = 0
        override fun hasActiveEvents() = true
        override fun onUpdate() { redraws++ }
        override fun showInfo(info: String) {}
        override fun removeEvents() {}
    }

    @After
    fun stop() = server.stop()

    /**
     * Pumps the main looper while updates arrive, for up to 15 seconds. It fails with "no update"
     * if fewer than count updates were recorded by then.
     */
    private fun awaitUpdates(following: Following, count: Int) {
        val end = System.currentTimeMillis() + 15_000
        while (following.updates.size < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue("no update", following.updates.size >= count)
    }

    @Test
    fun followedGameScoresComeInAndChangeOnEachRefresh() {
        val following = Following()
        val provider = WebSocketScoreProvider(following, context, following)
        try {
            provider.refresh() // stopped: connects, and the socket sends the games in play
            awaitUpdates(following, 1)
            val first = following.updates[0]
            // The expected key and scores are those the test server sends for its game in play;
            // getScore picks one team's score out of the event.
            assertEquals("nfl-2026-12-13-gb-chi", first.event?.eventKey)
            assertEquals("nfl", first.league)
            assertEquals("21", getScore(first, first.event?.awayTeam))
            assertEquals("10", getScore(first, first.event?.homeTeam))

            provider.refresh() // active: asks for the scores again
            awaitUpdates(following, 2)
            val second = following.updates[1]
            // After the second refresh the home score has changed from 10 to 17, showing the
            // update is a fresh one rather than the first repeated.
            assertEquals("17", getScore(second, second.event?.homeTeam))
            // start() asks once on its own, so a third update may be in already: one redraw each
            assertEquals(following.updates.size, following.redraws)
        } finally {
            provider.stop()
        }
    }
}
