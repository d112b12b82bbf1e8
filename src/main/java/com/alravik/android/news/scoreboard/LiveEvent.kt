package com.alravik.android.news.scoreboard

import com.alravik.android.content.news.nativescores.entities.NativeEvent
import com.alravik.android.content.news.nativescores.entities.NativeTeam
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import java.io.Serializable

/**
 * A followed game as the live score socket sends it: the game, a tag per team and its league.
 */
@JsonDeserialize(`as` = LiveEventImpl::class)
interface LiveEvent : Serializable {
    val event: NativeEvent?
    val homeTag: LiveEventTag?
    val awayTag: LiveEventTag?
    val league: String?

    /** The time of the last update, as shown in the notification. */
    fun getUpdate(): String
}

/**
 * A mark the socket puts beside one team's score, such as the possession dot.
 */
class LiveEventTag : Serializable {
    var marker: String? = null

    companion object {
        private const val serialVersionUID: Long = 1L
    }
}

/**
 * The score of [team] in [liveEvent] as the scoreboard shows it: the score followed by the
 * team's tag mark, if it has one; null when the team or its score is missing.
 */
fun getScore(liveEvent: LiveEvent, team: NativeTeam?): String? {
    val score = team?.score ?: return null
    val tag = when (team) {
        liveEvent.event?.homeTeam -> liveEvent.homeTag
        liveEvent.event?.awayTeam -> liveEvent.awayTag
        else -> null
    }
    return tag?.marker?.let { "$score $it" } ?: score
}
