/*
 * Holds one game's display values, which Mapper fills from a NativeEvent. shareText joins the away
 * name and score, home name and score, status and link into one trimmed line.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context
import com.alravik.android.content.news.nativescores.entities.EventStatus
import com.alravik.android.content.news.nativescores.entities.NativeEvent

/**
 * One game as a scores row or the scores module shows it.
 */
class ScoresViewModel(
    val event: NativeEvent,
    val league: String,
    val date: String?,
    val status: String?,
    val awayName: String?,
    val awayScore: String?,
    val awayLogo: String?,
    val homeName: String?,
    val homeScore: String?,
    val homeLogo: String?,
    val link: String?,
    /** Started or finished: the link is a box score, else a preview. */
    val isBoxScore: Boolean,
    /** Not finished yet: the game can be followed in the live score notification. */
    val isFollowable: Boolean
) {
    /** The text a shared score carries. */
    val shareText: String
        get() = "$awayName ${awayScore ?: ""} - $homeName ${homeScore ?: ""} (${status ?: ""}) ${link ?: ""}".trim()

    object Mapper {
        @JvmStatic
        fun map(event: NativeEvent, date: String?, league: String, context: Context): ScoresViewModel {
            // A missing status counts as Unknown: the game is treated as not started, so there are
            // no scores, the link is a preview and the game is followable.
            val state = event.eventStatus ?: EventStatus.Unknown
            val started = state == EventStatus.MidEvent || state == EventStatus.PostEvent
            // The league is uppercased. Before the game the status shows the start time, falling
            // back to gameStatus; after that it shows gameStatus. Abbreviations are preferred to
            // names, and scores stay null until the game starts.
            return ScoresViewModel(
                event, league.uppercase(), date,
                if (state == EventStatus.PreEvent) event.startTime ?: event.gameStatus else event.gameStatus,
                event.awayTeam?.abbr ?: event.awayTeam?.name, if (started) event.awayTeam?.score else null, event.awayTeam?.logo,
                event.homeTeam?.abbr ?: event.homeTeam?.name, if (started) event.homeTeam?.score else null, event.homeTeam?.logo,
                event.link, started, state != EventStatus.PostEvent
            )
        }
    }
}
