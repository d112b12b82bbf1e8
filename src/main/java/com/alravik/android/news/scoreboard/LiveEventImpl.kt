package com.alravik.android.news.scoreboard

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.alravik.android.content.news.nativescores.entities.NativeEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Concrete implementation of [LiveEvent] that wraps a [NativeEvent]
 * and maintains tagged state and update timestamp.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class LiveEventImpl() : LiveEvent {

    /** Serialization version. */
    companion object {
        /**
         * Kept so serialized instances stay compatible only while this value is unchanged;
         * LiveEvent is expected to be Serializable.
         */
        private const val serialVersionUID: Long = 1L
    }

    /** The underlying native score event for this live event. */
    @set:JsonProperty("event")
    override var event: NativeEvent? = null

    /** Display tag for the home team. */
    @set:JsonProperty("homeTag")
    override var homeTag: LiveEventTag? = null

    /** Display tag for the away team. */
    @set:JsonProperty("awayTag")
    override var awayTag: LiveEventTag? = null

    /** The league this event belongs to. */
    @set:JsonProperty("league")
    override var league: String? = null

    /** Timestamp tracking when this event was last updated. */
    internal var updatedDate: Date = Date()

    /** Returns a formatted string of the last update time in hh:mm:ss format. */
    override fun getUpdate(): String =
        SimpleDateFormat("hh:mm:ss", Locale.US).format(updatedDate)

    /** Constructs a live event with the given native event and league. */
    constructor(event: NativeEvent, league: String) : this() {
        this.event = event
        this.league = league
        // Resets the update time at construction so a freshly added event reports the moment it
        // was built, not when the class was loaded.
        updatedDate = Date()
    }
}
