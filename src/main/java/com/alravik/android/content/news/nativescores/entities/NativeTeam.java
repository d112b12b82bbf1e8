/*
 * Holds one team of a game as read from the scores feed with Jackson, which fills each field from
 * the JSON key of the same name and skips unknown keys. Every value, the score included, stays a
 * string as the feed sends it.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A team in a game: key, names, logo URL, poll rank and "wins-losses" record (both may be absent),
 * and its score.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeTeam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String teamKey;
    private String name;
    private String abbr;
    private String logo;
    /**
     * Rank and record stay null when the feed leaves them out, so callers check them before
     * showing them.
     */
    private String rank;
    private String record;
    private String score;

    public String getTeamKey() {
        return teamKey;
    }

    public String getName() {
        return name;
    }

    public String getAbbr() {
        return abbr;
    }

    public String getLogo() {
        return logo;
    }

    public String getRank() {
        return rank;
    }

    public String getRecord() {
        return record;
    }

    public String getScore() {
        return score;
    }
}
