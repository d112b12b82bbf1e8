/*
 * Flattens a scores feed into one row per game across all its dates and binds each row through
 * ScoresView.bindGame. setData replaces the whole list and redraws it. A tap on a row opens that
 * game's link through the listener, passing whether it is a box score.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.nativescores.entities.NativeScores
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.ScoresView
import com.alravik.android.news.ui.view.model.ScoresViewModel

/**
 * The games of one scores page, by date: tapping a game opens its box score (or preview), and
 * each game can be followed in the live score notification or shared.
 */
class NativeScoresAdapter(var listener: ScoresItemClickListener?) :
    RecyclerView.Adapter<NativeScoresAdapter.GameHolder>() {

    interface ScoresItemClickListener {
        fun onBoxScoreClicked(boxScoreUrl: String, isBoxScore: Boolean)
        fun onShareClicked()
        fun onShareLoaded()
    }

    /**
     * Empty until setData runs, so the list shows nothing before data arrives.
     */
    private var games: List<ScoresViewModel> = emptyList()

    fun setData(context: Context, scores: NativeScores?) {
        // Games keep feed order, date by date. For example, two dates with 3 and 2 events give 5
        // rows, and the first three are mapped with the first date. A null feed or null eventDates
        // gives no rows, and a missing league maps as an empty string.
        games = scores?.eventDates.orEmpty().flatMap { day ->
            day.events.map { ScoresViewModel.Mapper.map(it, day.date, scores?.league ?: "", context) }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = games.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder =
        GameHolder(LayoutInflater.from(parent.context).inflate(R.layout.native_score_item, parent, false))

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        val game = games[position]
        ScoresView.bindGame(holder.itemView, game, listener)
        // A game with no link ignores taps; the listener is read at tap time, so replacing it
        // affects rows already bound.
        holder.itemView.setOnClickListener {
            game.link?.let { link -> listener?.onBoxScoreClicked(link, game.isBoxScore) }
        }
    }

    class GameHolder(view: View) : RecyclerView.ViewHolder(view)
}
