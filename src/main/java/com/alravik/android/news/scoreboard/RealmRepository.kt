package com.alravik.android.news.scoreboard

import com.alravik.android.news.scoreboard.models.EventRealmObject
import io.realm.Realm

/**
 * Repository implementation using Realm to persist live events.
 */
open class RealmRepository : ScoreboardContract.Repository {

    /** Retrieves all persisted event keys from Realm. */
    override fun getEventKeys(): List<String> {
        // Returns an empty list rather than failing when Realm has no rows or cannot be opened on
        // this thread.
        val eventKeys = ArrayList<String>()
        try {
            // use closes the Realm instance even when the query throws, so no instance is left
            // open on this thread.
            Realm.getDefaultInstance().use { realm ->
                val events = realm.where(EventRealmObject::class.java)?.findAll()
                if (events != null) {
                    for (event in events) {
                        event.eventKey?.let { eventKeys.add(it) }
                    }
                }
            }
        } catch (ignore: IllegalStateException) {
        }
        return eventKeys
    }

    /** Updates the Realm object with refreshed score and status data. */
    override fun update(liveEvent: LiveEvent) {
        try {
            Realm.getDefaultInstance().use { realm ->
                val eventObject =
                    realm.where(EventRealmObject::class.java)?.equalTo("eventKey", liveEvent.event?.eventKey)
                        ?.findFirst()
                // The lookup runs before the transaction; if no row matches the key, the
                // transaction commits with no change.
                realm.executeTransaction {
                    eventObject?.awayScore = getScore(liveEvent, liveEvent.event?.awayTeam)
                    eventObject?.homeScore = getScore(liveEvent, liveEvent.event?.homeTeam)
                    eventObject?.status = liveEvent.event?.gameStatus
                }
            }
        } catch (ignore: IllegalStateException) {
        }
    }

    /** Builds the Realm object for a new live event inside a transaction. */
    override fun add(event: LiveEvent): Boolean {
        try {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    // The built object is stored, so its key is there for getEventKeys.
                    it.insert(this.toEventRealmObject(event))
                }
            }
        } catch (ignore: IllegalStateException) {
        }
        // Always true, even when Realm threw IllegalStateException and nothing was written.
        return true
    }

    /** Converts a LiveEvent model to its Realm object representation. */
    private fun toEventRealmObject(event: LiveEvent): EventRealmObject {
        val eventRealmObject = EventRealmObject()
        eventRealmObject.league = event.league
        // A null event yields a null key, which update and remove then match with equalTo.
        eventRealmObject.eventKey = event.event?.eventKey
        eventRealmObject.awayLogo = event.event?.awayTeam?.logo
        eventRealmObject.homeLogo = event.event?.homeTeam?.logo
        eventRealmObject.awayScore = getScore(event, event.event?.awayTeam)
        eventRealmObject.homeScore = getScore(event, event.event?.homeTeam)
        eventRealmObject.homeName = event.event?.homeTeam?.abbr
        eventRealmObject.awayName = event.event?.awayTeam?.abbr
        eventRealmObject.eventLink = event.event?.link
        eventRealmObject.status = event.event?.gameStatus

        return eventRealmObject
    }

    /** Removes a live event from Realm by its event key. */
    override fun remove(liveEvent: LiveEvent) {
        try {
            Realm.getDefaultInstance().use { realm ->
                val eventObject =
                    realm.where(EventRealmObject::class.java)?.equalTo("eventKey", liveEvent.event?.eventKey)
                        ?.findFirst()
                // Deletion must happen inside a write transaction; a missing row makes this a
                // no-op.
                realm.executeTransaction {
                    eventObject?.deleteFromRealm()
                }
            }
        } catch (ignore: IllegalStateException) {
        }
    }
}
