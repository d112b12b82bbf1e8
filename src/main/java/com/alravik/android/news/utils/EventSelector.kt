/*
 * Ranks the events in a NativeScores payload by a points score and returns the top one, and picks
 * a league to show for a given month. getBestEvent flattens all event dates and sorts them with
 * MostInterestingEventComparator, which reads the outer leagueFavorites once when it is built and
 * checks test on every score. chooseActiveLeague makes a few random draws from a fixed month
 * table, and isLeagueActive checks whether a date falls within a recent window.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.news.nativescores.entities.EventStatus
import com.alravik.android.content.news.nativescores.entities.Leagues
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import com.alravik.android.content.news.nativescores.entities.NativeScores
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.abs

// Picks the most interesting event of a league and an active league for a given month
class EventSelector {
    /**
     * When true, scoring skips the random bonus, so the ordering of events is repeatable.
     */
    var test: Boolean = false

    var event: com.alravik.android.content.news.nativescores.entities.NativeEvent? = null

    /**
     * Maps a league to its favorite team key; it must be set before getBestEvent, because the
     * comparator copies the entry when it is constructed.
     */
    var leagueFavorites: Map<String, String?>? = null

    fun getBestEvent(data: NativeScores?, league: String): com.alravik.android.content.news.nativescores.entities.NativeEvent? {

        if(data == null || data.eventDates.isEmpty()) {
            return null
        }

        val events = mutableListOf<NativeEvent>()
        data.eventDates.forEach { events.addAll(it.events) }

        val bestEvent: NativeEvent?
        try {
            // Sorting is descending by score, so first() is the highest-scoring event; an empty
            // list or any other exception from sorting falls back to the first event, or null.
            bestEvent = events.sortedWith(MostInterestingEventComparator(league)).first()

        }
        catch (ex : Exception) {
            return events.firstOrNull()
        }
        return bestEvent
    }

    fun NativeEvent.includesFavorite(favKey: String) : Boolean {
        return awayTeam.teamKey.equals(favKey, true) || homeTeam.teamKey.equals(favKey, true)
    }

    fun NativeEvent.isRankedMatchup() : Boolean {
        return homeTeam.rank?.toIntOrNull() != null && awayTeam.rank?.toIntOrNull() != null
    }

    inner class MostInterestingEventComparator(league: String) : Comparator<NativeEvent> {

        /**
         * Stays "" when leagueFavorites is null and becomes null when the league has no entry, in
         * which case toString() matches it as the text "null".
         */
        private var favoriteTeamKey: String? = ""
        init {
            leagueFavorites?.let {
                favoriteTeamKey = it[league]
            }

        }
        override fun compare(first: NativeEvent?, second: NativeEvent?): Int {

            if(first == null || second == null) return 0

            val leftScore = scoreEvent(first)
            val rightScore = scoreEvent(second)

            // Right minus left sorts high scores first: scores 40 and 25 give -15, so the 40-point
            // event comes first.
            return rightScore - leftScore
        }

        /**
         * Example: a favorite team's game in progress with no odds scores 20 + 30 - 1 = 49 before
         * the ranking, record and random bonuses.
         */
        private fun scoreEvent(event: NativeEvent): Int {
            var score = 0

            if(event.includesFavorite(favoriteTeamKey.toString())) {
                score+=20
                // 20 points
            }
            if(event.eventStatus == EventStatus.MidEvent) {
                // 30
                score+=30
            }
            if(event.isRankedMatchup()) {
                score += event.homeTeam.rank?.let { rankScore(it) } ?: 0
                score += event.awayTeam.rank?.let { rankScore(it) } ?: 0
            }
            if(totalGamesPlayed(event) >= 5) {
                score += combinedWinningPerctScore(event)
            }
            score += eventBettingSpreadScore(event)

            if(!test) {
                // A new Random is seeded from the clock on every call and adds 0 to 7 points.
                score += Random(Date().time).nextInt(8)
            }

            return score

        }

        private fun rankScore(rank: String) : Int {
            val rvalue = rank.toInt()

            // Ranks 1–5 give 5, 6–10 give 4 and 11–15 give 3 (10 is caught by the branch before);
            // everything else, including 0 or negatives, gives 2.
            return if(1 <=rvalue && 5 >= rvalue) 5
            else if (6 <= rvalue && 10 >= rvalue) 4
            else if (10 <= rvalue && 15 >= rvalue) 3
            else 2

        }

        private fun eventBettingSpreadScore(event: NativeEvent) : Int {
            if(event.odds == null) return -1
            if(event.odds!!.isEmpty()) return -1

            // The first token that parses as an Int decides the score. For "-110" the absolute
            // value 110 gives 5, "-3" gives 5, "200" gives 0, and a token like "7.5" is skipped.
            event.odds!!.split(" ").forEach {
                try {
                    val over_under = it.toInt()
                    val value = abs(over_under)
                    if (value >= 100) {
                        if (value in 99..125) {
                            return 5
                        } else if (value in 126..150) {
                            return 3
                        }
                        return 0
                    }
                    if (value in 0..8) {
                        return 5
                    } else if (value in 9..15) {
                        return 3
                    }
                    return 0
                }
                catch(ex : NumberFormatException) {

                }
            }

            // no numeric value in the odds
            return 0
        }

        private fun combinedWinningPerctScore(event: NativeEvent) : Int {
            val (leftWins, leftLosses) = getRecordResult(event.awayTeam.record)
            val (rightWins, rightLosses) = getRecordResult(event.homeTeam.record)

            // Combined win share scaled to 0–10: away 6-4 and home 8-2 give 14/20*10 = 7. The
            // caller's check of at least five away games keeps the divisor above zero.
            val perct = ((leftWins + rightWins).toDouble() / (leftWins + leftLosses + rightWins + rightLosses + 0.0) * 10).toInt()

            return abs(perct)
        }

        /**
         * Only the away team's record is counted.
         */
        private fun totalGamesPlayed(event: NativeEvent) : Int {
            val (wins, losses) = getRecordResult(event.awayTeam.record)

            return wins + losses
        }

        private fun getRecordResult(record: String?) : RecordResult {

            if(record == null || record.isEmpty()) return RecordResult(0,0)

            // "(10-4)" splits into ["10","4"]. With "10-4-1", wins is 10 and losses is the last
            // token, 1.
            val winLoss = record
                .replace('(',' ')
                .replace(')',' ')
                .replace('-',' ')
                .split(' ')
                .filter { it.isNotEmpty() }
            val wins = winLoss.first().toIntOrNull()
            val losses = winLoss.last().toIntOrNull()
            if(wins == null || losses == null) return RecordResult(0,0)
            return RecordResult(wins, losses)
        }

    }

    data class RecordResult(var wins : Int, var losses : Int)

    /**
     * month is a 0-based key from 0 to 11; any other value returns "". Passing a seed makes the
     * draws repeatable.
     */
    fun chooseActiveLeague(month: Int, leagues: Leagues, seed: Long? = null): String {
        val leagueNames = mapOf(
            0 to arrayOf("ncaaf","nfl","nba","nhl","ncaab"),
            1 to arrayOf("nba", "nfl", "ncaab","nhl"),
            2 to arrayOf("ncaab","nba","mlb","nhl","mls"),
            3 to arrayOf("mlb", "nba", "nhl", "mls"),
            4 to arrayOf("mlb", "nba", "nhl", "mls"),
            5 to arrayOf("mlb","nba", "nhl", "mls"),
            6 to arrayOf("mlb", "mls"),
            7 to arrayOf("mlb", "ncaaf", "mls"),
            8 to arrayOf("mlb", "nfl", "ncaaf", "mls"),
            9 to arrayOf("mlb", "nba", "nfl","nhl","ncaaf", "mls"),
            10 to arrayOf("nba", "nfl","nhl","ncaaf","ncaab","mls"),
            11 to arrayOf("nba", "nfl","nhl","ncaaf","ncaab")
        )
        var random = if(seed != null) Random(seed) else Random(System.currentTimeMillis())

        val leaguesArray = leagueNames[month]
        if(leaguesArray != null)
        /**
         * Makes five independent draws, which may repeat, so "" can be returned even when a listed
         * league is present.
         */
        for(attempts in 0..4) {
            val choice = random.nextInt(leaguesArray.size)
            if(leagues.leagues.any { it.equals(leaguesArray[choice], ignoreCase = true) })
                return leaguesArray[choice]
        }

        return ""
    }

    fun isLeagueActive(date: String) : Boolean {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date)
        // The cutoff is 35 days before now; a date that does not match yyyy-MM-dd makes parse
        // throw.
        val twoDaysAgo = Date().time - (1000L * 60 * 60 * 24 * 35)
        return today != null && (today.time > twoDaysAgo)
    }
}
