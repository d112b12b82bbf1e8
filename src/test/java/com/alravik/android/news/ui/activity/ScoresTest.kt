/*
 * Opens the scores screen through the main screen's navigation and drives it with Robolectric.
 * openScores starts the main screen and navigates to the scores module. It then builds
 * ActivityScores from the intent that navigation recorded and waits for the first game row. The
 * tests read rows through the RecyclerView's view holders, change date and league with the
 * screen's own controls, and check the box score WebView's last loaded URL. The last test follows
 * a game, captures the service start it issues, and runs ScoreboardService by hand, reading scores
 * from its foreground notification title.
 */
package com.alravik.android.news.ui.activity

import android.app.Notification
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.scoreboard.ScoreboardService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.HttpURLConnection
import java.net.URL

/**
 * The scores nav module from the main screen: a league's games of the stand-in by date, a game's
 * box score, another league's games and a picked conference's under readable buttons, and a game
 * followed in the live score notification, updated from the score socket.
 */
@RunWith(RobolectricTestRunner::class)
class ScoresTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    private fun openScores(): ActivityController<ActivityScores> {
        // navigateToSection only records the start of the scores screen, so the next line builds
        // ActivityScores from that intent.
        FromStart.mainScreen().get().navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("scores"))
        val scores = Robolectric.buildActivity(ActivityScores::class.java, FromStart.nextStarted()).setup()
        // Fails with "no games" when row 0 never gets a view holder, so every test starts with a
        // filled list.
        assertTrue("no games", FromStart.idleUntil { game(scores, 0) != null })
        return scores
    }

    /**
     * Null when the row at that position has no bound view holder, for example before data loads.
     * The waiting callers treat null as not ready yet.
     */
    private fun game(scores: ActivityController<ActivityScores>, position: Int): View? =
        scores.get().findViewById<RecyclerView>(R.id.scores_list).findViewHolderForAdapterPosition(position)?.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun aLeaguesGamesOfADateListedAndABoxScoreOpened() {
        val scores = openScores()
        // the first league's current date, then the date before it
        assertEquals("2026-12-13", text(scores.get().window.decorView, R.id.scores_date))
        assertEquals(2, scores.get().findViewById<RecyclerView>(R.id.scores_list).adapter!!.itemCount)
        assertEquals("KC", text(game(scores, 0)!!, R.id.score_away_name))
        assertEquals("24", text(game(scores, 0)!!, R.id.score_home_score))
        scores.get().findViewById<View>(R.id.scores_previous).performClick()
        // The result of this wait is not asserted. The date and name checks below fail if the
        // earlier date never loads.
        FromStart.idleUntil { game(scores, 0)?.let { text(it, R.id.score_away_name) } == "DAL" }
        assertEquals("2026-12-06", text(scores.get().window.decorView, R.id.scores_date))
        assertEquals("DAL", text(game(scores, 0)!!, R.id.score_away_name))

        // its box score
        game(scores, 0)!!.findViewById<View>(R.id.score_box_score).performClick()
        val boxScore = scores.get().findViewById<WebView>(R.id.scores_box_score)
        assertEquals("http://localhost:8089/files/scores/boxscore/nfl-2026-12-06-dal-phi.html", shadowOf(boxScore).lastLoadedUrl)
    }

    @Test
    fun anotherLeaguePickedShowsItsGamesUnderReadableButtons() {
        val scores = openScores()
        // Position 1 picks the second league in the spinner.
        scores.get().findViewById<Spinner>(R.id.scores_league).setSelection(1)
        // NCAAF's own page for its date, kept while the reader picks no conference
        assertTrue(FromStart.idleUntil { game(scores, 0)?.let { text(it, R.id.score_away_name) } == "ARMY" })
        // The condition never holds, so this call only idles for its whole limit. That gives any
        // later reload time to replace the list before the checks below.
        FromStart.idleUntil(1_000) { false }
        assertEquals("ARMY", text(game(scores, 0)!!, R.id.score_away_name))
        assertEquals("2026-12-12", text(scores.get().window.decorView, R.id.scores_date))
        // its game's preview is a page of the stand-in
        game(scores, 0)!!.findViewById<View>(R.id.score_box_score).performClick()
        val preview = URL(shadowOf(scores.get().findViewById<WebView>(R.id.scores_box_score)).lastLoadedUrl)
        // Opens a real HTTP connection to the URL the WebView last loaded. A 200 response shows
        // the preview link resolves.
        assertEquals(200, (preview.openConnection() as HttpURLConnection).responseCode)
        scores.get().onBackPressed()
        // a conference the reader picks shows that conference's page
        scores.get().findViewById<Spinner>(R.id.scores_conference).setSelection(1, false)
        assertTrue(FromStart.idleUntil { game(scores, 0)?.let { text(it, R.id.score_away_name) } == "UGA" })
        // the words of Previous, Next and each game's buttons stand out from the screen behind them
        val screen = scores.get().window.decorView
        // Only buttons that are shown are checked. The size check demands at least Previous, Next
        // and one game button.
        val buttons = FromStart.views(screen).filterIsInstance<Button>().filter { it.isShown }.toList()
        assertTrue(buttons.size >= 3)
        // ColorUtils gives a contrast ratio between 1 and 21, and 4.5 is the usual minimum for
        // normal-size text. The cast expects the decor view's background to be a plain
        // ColorDrawable. The button's text is the failure message.
        buttons.forEach { assertTrue(it.text.toString(), ColorUtils.calculateContrast(it.currentTextColor, (screen.background as ColorDrawable).color) >= 4.5) }
    }

    @Test
    fun aFollowedGameInTheLiveNotificationUpdatedFromTheScoreSocket() {
        val scores = openScores()
        // Green Bay at Chicago, in play: followed
        game(scores, 1)!!.findViewById<View>(R.id.score_follow).performClick()
        // Drains Robolectric's started-service queue until the ScoreboardService start appears,
        // skipping other services. The sequence ends when the queue returns null, and first then
        // throws.
        val add = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == ScoreboardService::class.java.name }
        assertEquals(ScoreboardService.ADD_ACTION, add.action)
        // Robolectric only records startService, so the service is created here and given the
        // captured add intent as start id 1.
        val controller = Robolectric.buildService(ScoreboardService::class.java, add).create().startCommand(0, 1)
        val service = controller.get()
        // Null until the service posts a foreground notification. The title carries both sides'
        // scores.
        fun title() = shadowOf(service).lastForegroundNotification?.extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        assertEquals("GB 14  CHI 10", title())

        // the socket sends the game's score on opening and on the first request (a touchdown each),
        // then once more on a refresh
        FromStart.idleUntil { title() == "GB 21  CHI 17" }
        assertEquals("GB 21  CHI 17", title())
        // withIntent replaces the intent that the controller passes, so start id 2 delivers the
        // refresh action to the same service instance.
        controller.withIntent(android.content.Intent(app, ScoreboardService::class.java).setAction(ScoreboardService.REFRESH_ACTION))
            .startCommand(0, 2)
        // From 14–10 to 21–17 was seven points to each side. The refresh adds seven more to the
        // first side, giving 28–17.
        FromStart.idleUntil { title() == "GB 28  CHI 17" }
        assertEquals("GB 28  CHI 17", title())
        // Destroying the service runs its onDestroy before the test ends.
        controller.destroy()
    }
}
