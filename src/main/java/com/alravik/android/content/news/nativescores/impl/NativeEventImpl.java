/*
 * Implements NativeEvent as a plain Jackson bean for one game of the scores feed, holding the two
 * NativeTeam sides and the feed's strings. The status is kept as the raw string and becomes an
 * EventStatus only when getEventStatus is called. Because of that, an unfamiliar status value
 * still parses and is only interpreted by EventStatus.fromString.
 */
package com.alravik.android.content.news.nativescores.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.news.nativescores.entities.EventStatus;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeTeam;

/**
 * A game as the scores feed sends it: {"eventKey","awayTeam","homeTeam","link","gameStatus",
 * "status","odds","startTime"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeEventImpl implements NativeEvent {
    private static final long serialVersionUID = 1L;

    private String eventKey;
    private NativeTeam awayTeam;
    private NativeTeam homeTeam;
    private String link;
    private String gameStatus;
    private String status;
    private String odds;
    private String startTime;

    @Override
    public String getEventKey() {
        return eventKey;
    }

    @Override
    public NativeTeam getAwayTeam() {
        return awayTeam;
    }

    @Override
    public NativeTeam getHomeTeam() {
        return homeTeam;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getGameStatus() {
        return gameStatus;
    }

    /**
     * This getter is not part of NativeEvent. getEventStatus gives the typed view of the same
     * value.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Kept out of JSON, so serializing the event writes only the raw status and not a second,
     * derived property. Reading the event back restores the value through the status field alone.
     */
    @Override
    @JsonIgnore
    public EventStatus getEventStatus() {
        return EventStatus.fromString(status);
    }

    @Override
    public String getOdds() {
        return odds;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }
}
