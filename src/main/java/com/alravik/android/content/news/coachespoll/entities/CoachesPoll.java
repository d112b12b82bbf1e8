/*
 * Holds one coaches poll that Jackson reads into private fields, skipping unknown ones. The League
 * enum maps between league codes and display names: fromString turns either form back into a
 * League, and getLeagues lists the display names in declaration order.
 */
package com.alravik.android.content.news.coachespoll.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A coaches poll ranking: {"title","date","teams":[{"rank","previousRank","name","record",
 * "points","firstPlaceVotes"}]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CoachesPoll implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum League {
        NCAAF("College Football"),
        NCAAB("Men's College Basketball"),
        NCAAW("Women's College Basketball");

        private final String displayName;

        League(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Reads a display name or a league name; anything else gives null.
         */
        public static League fromString(String name) {
            for (League league : values()) {
                // Both forms are compared without regard to case, so "ncaaf" and "college
                // football" both give NCAAF. A null name never matches, so null is returned for
                // it.
                if (league.displayName.equalsIgnoreCase(name) || league.name().equalsIgnoreCase(name)) {
                    return league;
                }
            }
            return null;
        }

        /**
         * Returns a new list on each call, in enum order, so College Football comes first.
         */
        public static List<String> getLeagues() {
            List<String> names = new ArrayList<>();
            for (League league : values()) {
                names.add(league.displayName);
            }
            return names;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Team implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Rank numbers are ints, so any that are missing from the JSON read as 0, like points and
         * votes.
         */
        private int rank;
        private int previousRank;
        private String name;
        private String record;
        private int points;
        private int firstPlaceVotes;

        public int getRank() {
            return rank;
        }

        public int getPreviousRank() {
            return previousRank;
        }

        public String getName() {
            return name;
        }

        public String getRecord() {
            return record;
        }

        public int getPoints() {
            return points;
        }

        public int getFirstPlaceVotes() {
            return firstPlaceVotes;
        }
    }

    private String title;
    private String date;
    /**
     * Null, not empty, when the JSON has no teams.
     */
    private List<Team> teams;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public List<Team> getTeams() {
        return teams;
    }
}
