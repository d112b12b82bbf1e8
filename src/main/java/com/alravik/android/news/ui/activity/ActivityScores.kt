/*
 * Shows sports scores as a passive view driven by ScoresPresenter. The presenter loads leagues,
 * pages of games and box scores and pushes them in through the ScoresView methods. This class
 * keeps the league names, the loaded pages, the current page number and the chosen conference id.
 * The previous and next buttons move between loaded pages, and the league and conference spinners
 * report picks to listeners the presenter supplies. Spinner adapters are swapped with their
 * listeners detached so that selections made in code are not reported as picks. The games list and
 * the box-score web view take turns being visible.
 */
package com.alravik.android.news.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.nativescores.entities.Leagues
import com.alravik.android.content.news.nativescores.entities.NativeScores
import com.alravik.android.news.R
import com.alravik.android.news.adapter.NativeScoresAdapter
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.presenters.ScoresPresenter
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.UrlProducer

/**
 * Sports scores: a league's (or a conference's) games by date, a page per date with the pages
 * before and after it, and box scores in a web view. Opened with "CURRENT_LEAGUE_NAME" for a
 * league, plus "BOX_SCORE" for a game's box score.
 */
class ActivityScores : BaseActivity(), ScoresPresenter.ScoresView {

    private val presenter = ScoresPresenter()
    private lateinit var leaguePicker: Spinner
    private lateinit var conferencePicker: Spinner
    private lateinit var dateView: TextView
    private lateinit var errorView: TextView
    private lateinit var nativeScores: View
    private lateinit var boxScore: WebView
    private lateinit var progress: ProgressBar
    private var adapter: NativeScoresAdapter? = null
    private var leagueSelectedListener: ScoresPresenter.OnLeagueSelectedListener? = null
    private var boxScoreListener: NativeScoresAdapter.ScoresItemClickListener? = null

    /**
     * Pages of games the reader can step through. pageNumber indexes this list and is kept in
     * range by showPage and setNativeScoresData.
     */
    private var pages: MutableList<NativeScores> = ArrayList()
    private var pageNumber = 0
    /**
     * League names as last put into leaguePicker, so that a spinner position maps back to a name.
     */
    private var leagueNames: List<String> = emptyList()
    /**
     * Id of the chosen conference filter, or null for none. It is cleared whenever a league is
     * loaded.
     */
    private var conferenceId: String? = null

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scores)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setToolbarTitle("Scores")
        leaguePicker = findViewById(R.id.scores_league)
        conferencePicker = findViewById(R.id.scores_conference)
        dateView = findViewById(R.id.scores_date)
        errorView = findViewById(R.id.scores_error)
        nativeScores = findViewById(R.id.scores_native)
        boxScore = findViewById(R.id.scores_box_score)
        boxScore.settings.javaScriptEnabled = true
        progress = findViewById(R.id.scores_progress)
        // showPage ignores steps past either end, so the buttons need no bounds checks here.
        findViewById<View>(R.id.scores_previous).setOnClickListener { showPage(pageNumber - 1) }
        findViewById<View>(R.id.scores_next).setOnClickListener { showPage(pageNumber + 1) }
        leaguePicker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getOrNull skips a position the current names do not cover, and a null item view
                // falls back to the spinner itself.
                val name = leagueNames.getOrNull(position) ?: return
                leagueSelectedListener?.onItemSelected(view ?: leaguePicker, name)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val list = findViewById<RecyclerView>(R.id.scores_list)
        list.layoutManager = LinearLayoutManager(this)
        // boxScoreListener may still be null here. setBoxScoreListener also writes the listener
        // into the adapter, so a later call still reaches it.
        adapter = NativeScoresAdapter(boxScoreListener)
        list.adapter = adapter
        // Registered last, so that the views, the spinners and the adapter all exist before the
        // presenter can call back into this screen.
        presenter.setScoresView(this)
    }

    override fun onBackPressedAndHandled(): Boolean = presenter.onBackPressedAndHandled()

    /**
     * The up arrow goes through onBackPressed, the same path as the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onDestroy() {
        presenter.onDestroy()
        super.onDestroy()
    }

    private fun showPage(number: Int) {
        if (number < 0 || number >= pages.size) {
            return
        }
        pageNumber = number
        val page = pages[number]
        // The date shown is the page's first event date, or blank when the page has none.
        dateView.text = page.eventDates.firstOrNull()?.date ?: ""
        adapter?.setData(this, page)
        val filters = page.filters?.filters.orEmpty()
        conferencePicker.visibility = if (filters.isEmpty()) View.GONE else View.VISIBLE
        val listener = conferencePicker.onItemSelectedListener
        conferencePicker.onItemSelectedListener = null
        // Filters appear by their display labels. If conferenceId is null or not on this page,
        // indexOfFirst gives -1 and coerceAtLeast turns it into 0, the first entry.
        conferencePicker.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, filters.map { it.display })
        // Selected while the listener is off, so the picker's first entry (shown while no conference
        // is chosen) is not taken for the reader's pick.
        conferencePicker.setSelection(filters.indexOfFirst { it.id == conferenceId }.coerceAtLeast(0), false)
        conferencePicker.onItemSelectedListener = listener
    }

    // ScoresPresenter.ScoresView

    override fun getLeagueFromPreferences(): String? = PreferencesManager.getScoreFrontModuleLeagueCurrentlySelected(this)

    override fun setLeagueInPreferences(leagueName: String) =
        PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(this, leagueName)

    override fun getLeaguesUrl(): String = UrlProducer.getScoresLeagueUrl(this)

    override fun setLeagueSelectedListener(onItemSelectedListener: ScoresPresenter.OnLeagueSelectedListener) {
        leagueSelectedListener = onItemSelectedListener
    }

    override fun setConferenceSelectedListener(onConferenceSelectedListener: ScoresPresenter.OnConferenceSelectedListener) {
        conferencePicker.onItemSelectedListener = onConferenceSelectedListener
    }

    override fun getNativeScoresPageNumber(): Int = pageNumber

    /**
     * Joins league and tag with no separator: "NBA" and "east" give "NBAeast", and a null part
     * adds nothing.
     */
    override fun trackScores(leagueName: String?, tag: String?) =
        AnalyticsUtility.trackScores((leagueName ?: "") + (tag ?: ""), this)

    /**
     * League names are lowercased for the URL, so "NBA" becomes "nba".
     */
    override fun getNativeScoresUrl(leagueName: String): String = UrlProducer.getNativeScoresUrl(this, leagueName.lowercase())

    override fun setBoxScoreWebClient(boxScoreWebViewclient: ScoresPresenter.BoxScoreWebViewclient) {
        boxScore.webViewClient = boxScoreWebViewclient
    }

    override fun getNativeProdUrl(url: String): String = UrlProducer.getNativeProdUrl(this, url)

    /**
     * A new league drops any chosen conference. The spinner moves only when it shows another
     * league, matched case-insensitively, so a league the reader just picked is not selected
     * again.
     */
    override fun onLoadScoresForLeague(leagueName: String) {
        setLeagueInPreferences(leagueName)
        conferenceId = null
        val index = leagueNames.indexOfFirst { it.equals(leagueName, ignoreCase = true) }
        if (index >= 0 && leaguePicker.selectedItemPosition != index) {
            leaguePicker.setSelection(index, false)
        }
    }

    override fun showProgressBar() {
        progress.visibility = View.VISIBLE
    }

    override fun showBoxScores() {
        progress.visibility = View.GONE
        nativeScores.visibility = View.GONE
        boxScore.visibility = View.VISIBLE
    }

    override fun setBoxScoreListener(scoresItemClickListener: NativeScoresAdapter.ScoresItemClickListener) {
        boxScoreListener = scoresItemClickListener
        adapter?.listener = scoresItemClickListener
    }

    override fun loadBoxScoreUrl(url: String) {
        boxScore.loadUrl(url)
    }

    override fun showLoading() = showProgressBar()

    override fun hideLoading() {
        progress.visibility = View.GONE
    }

    /**
     * Replaces the page at pageNumber, or appends when pageNumber is at or past the end. showPage
     * then shows the page only if pageNumber indexes it. A successful page also hides an earlier
     * error.
     */
    override fun updateCurrentNativeScoresPageData(scores: NativeScores) {
        if (pageNumber < pages.size) {
            pages[pageNumber] = scores
        } else {
            pages.add(scores)
        }
        errorView.visibility = View.GONE
        showPage(pageNumber)
    }

    override fun onNativeScoresError() {
        errorView.visibility = View.VISIBLE
    }

    override fun showNativeScores() {
        progress.visibility = View.GONE
        boxScore.visibility = View.GONE
        nativeScores.visibility = View.VISIBLE
    }

    override fun setNativeScoresData(leagues: Leagues?, nativeScores: List<NativeScores>?, pageNumber: Int) {
        // The league spinner is rebuilt only when the name list differs, so repeated data keeps
        // the reader's place in it. The saved league, matched case-insensitively, is selected if
        // present, with the listener detached so this does not count as a pick.
        leagues?.leagues?.let { names ->
            if (names != leagueNames) {
                leagueNames = names
                val listener = leaguePicker.onItemSelectedListener
                leaguePicker.onItemSelectedListener = null
                leaguePicker.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, names)
                val current = leagueFromPreferences
                names.indexOfFirst { it.equals(current, ignoreCase = true) }.takeIf { it >= 0 }
                    ?.let { leaguePicker.setSelection(it, false) }
                leaguePicker.onItemSelectedListener = listener
            }
        }
        // Pages are copied into a fresh list, so later replacements and appends do not touch the
        // list passed in.
        pages = ArrayList(nativeScores.orEmpty())
        errorView.visibility = if (pages.isEmpty()) View.VISIBLE else View.GONE
        // The requested page is clamped to the loaded ones: with 3 pages, 5 becomes 2 and -1
        // becomes 0, and with none it is 0.
        this.pageNumber = pageNumber.coerceIn(0, (pages.size - 1).coerceAtLeast(0))
        // An empty result clears the games list and leaves the error showing.
        if (pages.isEmpty()) {
            adapter?.setData(this, null)
        } else {
            showPage(this.pageNumber)
        }
    }

    override fun setConferenceInPreferences(conference: String?) {
        // Keeps the chosen conference's id in memory only. The display label is looked up among
        // the current page's filters, and the result is null when the page or the label is
        // missing.
        conferenceId = pages.getOrNull(pageNumber)?.filters?.filters?.firstOrNull { it.display == conference }?.id
    }

    override fun getCurrentConferenceId(): String? = conferenceId
}
