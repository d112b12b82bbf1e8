/*
 * Drives the scores, coaches poll, weather and crossword loaders against a local content server.
 * It uses the URLs UrlProducer builds, which onServer rewrites to point at that server. Each test
 * starts a loader with an AwaitedResult and waits for its answer. The crossword test then feeds a
 * parsed puzzle into the view model and plays it. setUp sets the HTTP agent a desktop JVM lacks
 * and initialises the retriever before any loader runs.
 */
package com.alravik.android.content.news

import com.alravik.android.content.AwaitedResult
import android.os.Looper
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll
import com.alravik.android.content.news.crosswords.entities.CrosswordsAllGames
import com.alravik.android.content.news.nativescores.entities.EventStatus
import com.alravik.android.content.news.nativescores.entities.NativeScores
import com.alravik.android.content.news.weather.entities.CurrentConditions
import com.alravik.android.content.news.weather.entities.Location
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.model.CrosswordPuzzleViewModel
import com.alravik.android.news.utils.UrlProducer
import com.alravik.stubs.contentserver.ContentServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The scores, coaches poll, weather and crossword loaders against the stand-in server, on the
 * URLs the app builds (their services base swapped for the test server's).
 */
@RunWith(RobolectricTestRunner::class)
class SportsWeatherPuzzlesTest {

    companion object {
        /**
         * Started lazily on first use and shared by every test in the class; port 0 lets the
         * system pick a free port, and onServer reads the resulting base URL.
         */
        private val server: ContentServer by lazy { ContentServer.start(0) }
    }

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Works only when the built URL contains the services base string exactly; any other URL is
     * returned unchanged.
     */
    private fun onServer(url: String) = url.replace(context.getString(R.string.services_base_url), server.baseUrl())

    @Before
    fun setUp() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        ContentRetriever.initRetrofit(context)
    }

    @Test
    fun crosswordsOfADateAndOfADateWithout() {
        val games = AwaitedResult<CrosswordsAllGames>()
        UsatContent.loadCrosswords(onServer(UrlProducer.produceCrosswordsUrl(context, "12-14-2026")), games).let { games.await() }
        val all = games.data!!
        assertEquals(listOf("Barnyard", "Kitchen"), all.titles)
        // The request takes its date as month-day-year, while the puzzles map is keyed
        // year-month-day.
        val puzzle = all.puzzles["2026-12-14"]!!
        // H E N / O W E / G E T: across 1 HEN, 4 OWE, 5 GET; down 1 HOG, 2 EWE, 3 NET
        assertEquals("Coop layer", puzzle.acrossClues.get(1).clue)
        assertEquals("Sty dweller", puzzle.downClues.get(1).clue)
        // Nine letters fill the three-by-three corner of a grid laid out 15 cells wide. Index 0 is
        // a letter cell; index 1 * 15 + 3 = 18, row 1 column 3, lies outside the corner and is
        // not.
        assertEquals(9, puzzle.solutionLetterCount)
        assertTrue(puzzle.layout[0] && !puzzle.layout[1 * 15 + 3])

        val none = AwaitedResult<CrosswordsAllGames>()
        UsatContent.loadCrosswords(onServer(UrlProducer.produceCrosswordsUrl(context, "01-01-2020")), none).let { none.await() }
        // A date the server has no puzzles for parses to an empty answer, not to an error.
        assertTrue(none.data!!.titles.isEmpty())
    }

    @Test
    fun aPuzzlePlaysRightAndWrongLettersAndSolves() {
        val games = AwaitedResult<CrosswordsAllGames>()
        UsatContent.loadCrosswords(onServer(UrlProducer.produceCrosswordsUrl(context, "12-14-2026")), games).let { games.await() }
        // Maps the parsed puzzle to the model the puzzle screen plays; at the start the first
        // across clue is current.
        val model = CrosswordPuzzleViewModel.Mapper.map(games.data!!.puzzles["2026-12-14"])
        // the first across clue, HEN, typed right and checked: no mistakes
        assertEquals(listOf(0, 1, 2), model.currentClue.positions.toList())
        "HEN".forEachIndexed { i, letter -> model.getCellDataAtPosition(i).userInput = letter }
        model.checkCurrentClue()
        assertTrue((0..2).none { model.getCellDataAtPosition(it).isCheckedForError })
        // a wrong letter in GET (row 3) shows as a mistake once checked
        model.setCurrentClue(model.positionAcrossClues[2 * 15])
        model.getCellDataAtPosition(2 * 15 + 1).userInput = 'X'
        // Checking flags only wrong cells: the X at 31, where GET has E, is marked.
        model.checkCurrentClue()
        assertTrue(model.getCellDataAtPosition(2 * 15 + 1).isCheckedForError)
        // Solving fills every cell with its answer, replacing the X with E, and marks the puzzle
        // complete.
        model.solvePuzzle()
        assertTrue(model.isComplete)
        assertEquals('E', model.getCellDataAtPosition(2 * 15 + 1).userInput)
    }

    @Test
    fun scoresOfALeagueWithItsConferencePages() {
        val scores = AwaitedResult<NativeScores>()
        // getNativeProdUrl turns the league's scores path into a full URL on the services base,
        // which onServer then rewrites.
        val url = UrlProducer.getNativeProdUrl(context, UrlProducer.getNativeScoresUrl(context, "ncaaf"))
        UsatContent.loadNativeScores(onServer(url), ContentRetriever.CachePolicy.UNCACHED, scores).let { scores.await() }
        val filters = scores.data!!.filters
        assertEquals(listOf("ACC", "SEC"), filters.filters.map { it.display })
        assertEquals(EventStatus.PreEvent, scores.data!!.eventDates[0].events[0].eventStatus)

        // a conference's page: the filters' current URL and the conference id, as the presenter builds it
        val conference = AwaitedResult<NativeScores>()
        // The filters' current path, a slash and the first filter's id (ACC) give that
        // conference's scores path.
        val conferenceUrl = UrlProducer.getNativeProdUrl(context, filters.current + "/" + filters.filters[0].id)
        UsatContent.loadNativeScores(onServer(conferenceUrl), ContentRetriever.CachePolicy.UNCACHED, conference).let { conference.await() }
        assertEquals("CLEM", conference.data!!.eventDates[0].events[0].awayTeam.abbr)
    }

    @Test
    fun coachesPollOfALeagueAndOfALeagueWithoutOne() {
        UrlProducer.getScoresLeagueUrl(context) // the poll URL is made from the base a context gave
        val poll = AwaitedResult<CoachesPoll>()
        UsatContent.loadCoachesPoll(onServer(UrlProducer.produceCoachesPollUrl(CoachesPoll.League.NCAAF.name)), poll).let { poll.await() }
        assertEquals(listOf("Georgia", "Ohio State", "Oregon"), poll.data!!.teams.map { it.name })

        val missing = AwaitedResult<CoachesPoll>()
        // The server has no NCAAW poll, and the loader reports that through onError.
        UsatContent.loadCoachesPoll(onServer(UrlProducer.produceCoachesPollUrl(CoachesPoll.League.NCAAW.name)), missing).let { missing.await() }
        assertNotNull(missing.error)
    }

    @Test
    fun weatherLocationsByNameAndByPositionAndTheirConditions() {
        val byName = AwaitedResult<Array<Location>>()
        // The search term can be a name or a comma-separated latitude and longitude; each is
        // answered with the key of the matching location.
        UsatContent.loadWeatherSearchResults(onServer(UrlProducer.produceWeatherSearchUrl(context, "chi")), byName).let { byName.await() }
        assertEquals(listOf("60601"), byName.data!!.map { it.key })

        val nearest = AwaitedResult<Array<Location>>()
        UsatContent.loadWeatherSearchResults(onServer(UrlProducer.produceWeatherSearchUrl(context, "40.7,-74.0")), nearest).let { nearest.await() }
        assertEquals(listOf("10001"), nearest.data!!.map { it.key })

        val conditions = AwaitedResult<Array<CurrentConditions>>()
        // Current conditions are asked for with the location key the position search returned.
        loadWeatherCurrentConditions(onServer(UrlProducer.produceWeatherUrl(context, "10001", "current")),
            ContentRetriever.CachePolicy.UNCACHED, conditions).let { conditions.await() }
        assertEquals(62, conditions.data!![0].temperature)
    }
}
