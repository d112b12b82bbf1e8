/*
 * Opens the coaches-poll module from the main screen's nav config and builds the
 * ActivityCoachesPoll it starts. Team labels are read by asking the GridView's adapter for each
 * row's view. The test checks the first league's order and the top row's rank text, then picks
 * spinner position 1 and waits until the first team changes.
 */
package com.alravik.android.news.ui.activity

import android.widget.GridView
import android.widget.Spinner
import android.widget.TextView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The coaches poll nav module from the main screen: the first league's ranking from the stand-in,
 * then another league's once it is picked.
 */
@RunWith(RobolectricTestRunner::class)
class CoachesPollTest {

    /**
     * The application, used to load the nav config.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    @Test
    fun aLeaguesRankingAndAnotherLeaguesOncePicked() {
        // The module is found by name in the nav config, and the screen it starts is built from
        // the next started intent.
        FromStart.mainScreen().get().navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("coaches-poll"))
        val poll = Robolectric.buildActivity(ActivityCoachesPoll::class.java, FromStart.nextStarted()).setup().get()
        val ranking = poll.findViewById<GridView>(R.id.gridViewScores)
        // Row views are built fresh from the adapter, not read from the grid's children, so the
        // labels can be read before layout; with no adapter the list is empty.
        fun teams() = (0 until (ranking.adapter?.count ?: 0)).map {
            ranking.adapter.getView(it, null, ranking).findViewById<TextView>(R.id.coaches_poll_team).text.toString()
        }
        assertTrue(FromStart.idleUntil { teams().isNotEmpty() })
        assertEquals(listOf("Georgia (12-1)", "Ohio State (12-1)", "Oregon (11-2)"), teams())
        // Only the first row's rank text is checked.
        assertEquals("1 ▲1", ranking.adapter.getView(0, null, ranking).findViewById<TextView>(R.id.coaches_poll_rank).text.toString())

        // men's college basketball picked
        poll.findViewById<Spinner>(R.id.spinner1).setSelection(1)
        // Picking a league replaces the ranking, so the wait lasts until the first team is that
        // league's leader.
        assertTrue(FromStart.idleUntil { teams().firstOrNull() == "Houston (9-0)" })
        assertEquals(listOf("Houston (9-0)", "Kansas (8-1)"), teams())
    }
}
