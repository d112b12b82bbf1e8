/*
 * Drives the main screen from app start under Robolectric and checks two front modules: the
 * weather row on the "home" front and the scores row on the "sports" front. Both tests share
 * moduleRow. It walks the window's view tree for RecyclerViews and picks the list whose
 * SectionNewsListAdapter model belongs to the named front. It then scrolls to the first item of
 * the wanted view type and waits until that row is bound. Each test then taps the module, takes
 * the next started intent from FromStart and builds the target activity from it, so the row must
 * be bound before the click.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityScores
import com.alravik.android.news.ui.activity.ActivityWeather
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.stubs.contentserver.ContentServer
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The fronts' modules from the app's start: the weather module of the top-stories front and the
 * scores module of the sports front (the stand-in app config's front configs), each opening its
 * screen on a tap.
 */
@RunWith(RobolectricTestRunner::class)
class FrontModulesTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    /**
     * Depth-first walk that collects every RecyclerView under a view without descending into a
     * RecyclerView's own children; a plain leaf View yields an empty list.
     */
    private fun lists(view: View): List<RecyclerView> = when (view) {
        is RecyclerView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The module row of that view type on the shown front of [name], once it is bound. */
    private fun moduleRow(main: ActivityNavigation, name: String, viewType: Int): View {
        var row: View? = null
        // The whole lookup is retried inside idleUntil for up to 30 seconds, because the list, its
        // adapter and the module row appear only as loading proceeds; each false return just means
        // another pass.
        assertTrue("no module on $name", FromStart.idleUntil(30_000) {
            val list = lists(main.window.decorView).firstOrNull { (it.adapter as? SectionNewsListAdapter)?.model?.navModule?.name == name }
                ?: return@idleUntil false
            // First adapter position with the wanted view type; for example, if positions 0 and 1
            // are stories and 2 is the weather module, at is 2.
            val at = (0 until list.adapter!!.itemCount).firstOrNull { list.adapter!!.getItemViewType(it) == viewType } ?: return@idleUntil false
            // Scrolling makes the RecyclerView lay out and bind that position; without it,
            // findViewHolderForAdapterPosition returns null for a row that is off screen.
            list.scrollToPosition(at)
            row = list.findViewHolderForAdapterPosition(at)?.itemView
            row != null
        })
        // Callers get the row's first child, the module's own view, so the row itself must be a
        // ViewGroup or the cast throws.
        return (row as ViewGroup).getChildAt(0)
    }

    @Test
    fun weatherModuleShowsTheLocationsConditionsAndOpensTheWeather() {
        // The location is saved before the main screen is built, so it is already in the
        // preferences when the weather row is bound.
        PreferencesManager.setWeatherLocations(app, listOf(PreferencesManager.desemiserializeWeatherLoc(
            """{"key": "10001", "name": "New York", "state": "NY", "country": "US", "zip": "10001"}""")))
        val weather = moduleRow(FromStart.mainScreen().get(), "home", ViewTypes.VIEW_TYPE_WEATHER) as TextView
        // The row is filled in once conditions arrive; waiting for the degree sign keeps the
        // comparison below from seeing the text shown before that.
        FromStart.idleUntil { weather.text.contains("°") }
        assertEquals("New York, NY  62°  Partly cloudy", weather.text.toString())

        weather.performClick()
        // nextStarted hands back the intent the tap started; building ActivityWeather from it
        // checks that the screen comes up with those extras.
        val intent = FromStart.nextStarted()
        assertEquals(ActivityWeather::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ActivityWeather::class.java, intent).setup()
    }

    @Test
    fun scoresModuleShowsAGameOfItsLeagueAndOpensItsBoxScore() {
        val main = FromStart.mainScreen().get()
        // Switches the shown front to the sports module of the nav config, so moduleRow can find
        // the list whose model is named "sports".
        main.navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("sports"))
        val scores = moduleRow(main, "sports", ViewTypes.VIEW_TYPE_SCORES)
        val away = scores.findViewById<TextView>(R.id.score_away_name)
        assertTrue(FromStart.idleUntil { away.isShown && away.text.isNotEmpty() })
        // one of the stand-in's games of the front's league, NFL
        val nfl = ObjectMapper().readTree(ContentServer::class.java.getResourceAsStream("/files/scores/nfl.json"))
        // Flattens every event of every event date and requires exactly one whose away
        // abbreviation equals the shown name; single throws if none or several match, so the row
        // must show a game from that file.
        val game = nfl.path("eventDates").flatMap { it.path("events") }
            .single { it.path("awayTeam").path("abbr").asText() == away.text.toString() }
        assertEquals(game.path("homeTeam").path("abbr").asText(), scores.findViewById<TextView>(R.id.score_home_name).text.toString())

        // a tap opens the scores screen on the game's box score
        scores.performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityScores::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ActivityScores::class.java, intent).setup()
        // The box score WebView must have loaded the same game's link from the JSON, read back
        // through its shadow's last loaded URL.
        assertEquals(game.path("link").asText(), shadowOf(screen.get().findViewById<WebView>(R.id.scores_box_score)).lastLoadedUrl)
    }
}
