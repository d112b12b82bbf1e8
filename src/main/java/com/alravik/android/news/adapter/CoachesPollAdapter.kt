/*
 * Supplies one row per poll team to a list view, inflating coaches_poll_row or reusing the
 * recycled row. Each row shows three texts: the rank with its movement arrow, the team name with
 * its record, and the points with first-place votes. The row count and the items both read the
 * poll's teams list directly.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.alravik.android.content.news.coachespoll.entities.CoachesPoll
import com.alravik.android.news.R

/**
 * The ranking of a coaches poll: rank (with the move since the last poll), team and record,
 * points and first-place votes.
 */
class CoachesPollAdapter(context: Context?, private val poll: CoachesPoll) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    /**
     * A poll without a teams list gives zero rows.
     */
    override fun getCount(): Int = poll.teams?.size ?: 0

    override fun getItem(position: Int): CoachesPoll.Team = poll.teams[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: inflater.inflate(R.layout.coaches_poll_row, parent, false)
        val team = getItem(position)
        // A previous rank of 0 shows no movement. Otherwise the arrow gives the places gained or
        // lost: previous 7 and rank 4 show "4 ▲3", previous 2 and rank 5 show "5 ▼3", and an
        // unchanged rank shows the number alone.
        val move = if (team.previousRank == 0) "" else when {
            team.previousRank > team.rank -> " ▲${team.previousRank - team.rank}"
            team.previousRank < team.rank -> " ▼${team.rank - team.previousRank}"
            else -> ""
        }
        row.findViewById<TextView>(R.id.coaches_poll_rank).text = "${team.rank}$move"
        // The record is added in parentheses only when present, e.g. "Ohio (11-1)"; a null or
        // empty record leaves the name alone.
        row.findViewById<TextView>(R.id.coaches_poll_team).text =
            if (team.record.isNullOrEmpty()) team.name else "${team.name} (${team.record})"
        // Votes appear in parentheses only when positive: 1520 points with 12 votes show "1520
        // (12)", while zero votes show just "1520".
        row.findViewById<TextView>(R.id.coaches_poll_points).text =
            if (team.firstPlaceVotes > 0) "${team.points} (${team.firstPlaceVotes})" else team.points.toString()
        return row
    }
}
