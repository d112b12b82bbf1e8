/*
 * Builds a front's scores module in code: a league spinner, one inflated game row and a "No games"
 * label, stacked vertically. setData picks which of these show and rebuilds the spinner only when
 * the league list changes. A user's pick goes out through UpdateLeagueListener, and the caller is
 * expected to call setData again. The static bindGame fills any native_score_item view, so it is
 * shared with the scores list adapter. The box-score tap of this module is then rerouted to the
 * section list listener.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.content.news.nativescores.entities.Leagues
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.adapter.NativeScoresAdapter
import com.alravik.android.news.scoreboard.ScoreboardService
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.view.model.ScoresViewModel

/**
 * The scores module of a front: one game of a league, with a league picker unless the front fixes
 * the league. Tapping the game is handled by the module's click listener.
 */
class ScoresView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface UpdateLeagueListener {
        fun onUpdateLeague(leagueTitle: String)
    }

    private val leaguePicker = Spinner(context)
    private val game: View = View.inflate(context, R.layout.native_score_item, null)
    private val noGames = TextView(context)
    private var updateLeagueListener: UpdateLeagueListener? = null
    private var sectionNewsListClickListener: SectionNewsListFragment.SectionNewsListClickListener? = null
    /**
     * The list behind the spinner's current adapter; positions from the spinner index into it.
     */
    private var leagueNames: List<String> = emptyList()

    init {
        orientation = VERTICAL
        noGames.text = "No games"
        noGames.setPadding(24, 24, 24, 24)
        addView(leaguePicker)
        addView(game)
        addView(noGames)
        leaguePicker.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A position past the list end is ignored instead of throwing.
                leagueNames.getOrNull(position)?.let { updateLeagueListener?.onUpdateLeague(it) }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun setUpdateLeagueListener(listener: UpdateLeagueListener) {
        updateLeagueListener = listener
    }

    fun setSectionNewsListClickListener(listener: SectionNewsListFragment.SectionNewsListClickListener?) {
        sectionNewsListClickListener = listener
    }

    /** Shows [viewModel]'s game, or "No games" when null; the picker only when not [leagueFixed]. */
    fun setData(viewModel: ScoresViewModel?, leagues: Leagues?, leagueFixed: Boolean, league: String?) {
        val names = leagues?.leagues.orEmpty()
        leaguePicker.visibility = if (leagueFixed || names.isEmpty()) View.GONE else View.VISIBLE
        // Rebuilt only when the names differ by content, so calling again with the same list keeps
        // the reader's current pick.
        if (names != leagueNames) {
            leagueNames = names
            val listener = leaguePicker.onItemSelectedListener
            // Detached while the adapter and selection change, so the programmatic selection does
            // not report a league change back to the listener.
            leaguePicker.onItemSelectedListener = null
            leaguePicker.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, names)
            // Matching ignores case. Example: league "nba" in ["NFL", "NBA"] selects index 1. No
            // match gives -1, which is raised to 0, the first league.
            leaguePicker.setSelection(names.indexOfFirst { it.equals(league, ignoreCase = true) }.coerceAtLeast(0), false)
            leaguePicker.onItemSelectedListener = listener
        }
        game.visibility = if (viewModel == null) View.GONE else View.VISIBLE
        noGames.visibility = if (viewModel == null) View.VISIBLE else View.GONE
        // With no game, the row keeps whatever it showed before, but it is hidden.
        viewModel?.let { bindGame(game, it, null) }
        // Replaces the box-score listener bindGame set. The tap goes to the section listener with
        // the game's link, null when there is no game, and the league.
        game.findViewById<View>(R.id.score_box_score).setOnClickListener {
            sectionNewsListClickListener?.onBoxScoreClicked(viewModel?.link, league)
        }
    }

    companion object {
        /**
         * Fills a native_score_item view with [game]; its follow action starts the live score
         * notification, its share action shares the score as text.
         */
        @JvmStatic
        fun bindGame(view: View, game: ScoresViewModel, listener: NativeScoresAdapter.ScoresItemClickListener?) {
            // Joins only the non-null parts. Date "Sat" with status "Final" gives "Sat · Final";
            // with one null only the other shows.
            view.findViewById<TextView>(R.id.score_status).text = listOfNotNull(game.date, game.status).joinToString(" · ")
            view.findViewById<TextView>(R.id.score_away_name).text = game.awayName
            // A missing score shows blank.
            view.findViewById<TextView>(R.id.score_away_score).text = game.awayScore ?: ""
            view.findViewById<TextView>(R.id.score_home_name).text = game.homeName
            view.findViewById<TextView>(R.id.score_home_score).text = game.homeScore ?: ""
            // A logo view is loaded only when a URL exists; otherwise it keeps its previous image.
            game.awayLogo?.let { view.findViewById<GlideImageView>(R.id.score_away_logo).setImageUrl(it) }
            game.homeLogo?.let { view.findViewById<GlideImageView>(R.id.score_home_logo).setImageUrl(it) }
            val boxScore = view.findViewById<TextView>(R.id.score_box_score)
            boxScore.text = if (game.isBoxScore) "Box score" else "Preview"
            // Without a link the button is hidden, and a tap cannot send a null link.
            boxScore.visibility = if (game.link == null) View.GONE else View.VISIBLE
            boxScore.setOnClickListener { game.link?.let { listener?.onBoxScoreClicked(it, game.isBoxScore) } }
            val follow = view.findViewById<View>(R.id.score_follow)
            follow.visibility = if (game.isFollowable) View.VISIBLE else View.GONE
            follow.setOnClickListener {
                val context = it.context
                // Starts the score service as a foreground service with the game's event and
                // league.
                ContextCompat.startForegroundService(context, ScoreboardService.getIntent(context, game.event, game.league))
            }
            view.findViewById<View>(R.id.score_share).setOnClickListener {
                // The listener hears onShareClicked before the chooser opens and onShareLoaded
                // after startActivity returns.
                listener?.onShareClicked()
                val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, game.shareText)
                it.context.startActivity(Intent.createChooser(share, "Share score"))
                listener?.onShareLoaded()
            }
        }
    }
}
