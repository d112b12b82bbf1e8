/*
 * Jackson always builds this interface as NativeEventImpl, the same type NativeScores reads its
 * events as. getEventStatus gives the coarse EventStatus, while getGameStatus gives the text as
 * shown.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.nativescores.impl.NativeEventImpl;

import java.io.Serializable;

/**
 * One game of a scores feed.
 */
@JsonDeserialize(as = NativeEventImpl.class)
public interface NativeEvent extends Serializable {
    String getEventKey();

    NativeTeam getAwayTeam();

    NativeTeam getHomeTeam();

    /**
     * The box score page of the game.
     */
    String getLink();

    /**
     * The status as shown, such as "Final" or "3rd 4:12".
     */
    String getGameStatus();

    EventStatus getEventStatus();

    /**
     * The betting line, such as "KC -3.5 O/U 47"; may be absent.
     */
    String getOdds();

    String getStartTime();
}
