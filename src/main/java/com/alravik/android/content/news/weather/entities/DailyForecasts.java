/*
 * Holds the multi-day forecast of one location as a list of Day entries, read with Jackson while
 * skipping unknown keys at both levels. Each Day keeps its date and phrase as strings and its
 * numbers as primitive ints.
 */
package com.alravik.android.content.news.weather.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The forecast of the coming days at a location: {"days":[{"date","high","low","phrase","icon",
 * "precipitationChance"}]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DailyForecasts implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * One day's entry. Numeric keys missing from the JSON read as 0, and date and phrase stay
     * null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Day implements Serializable {
        private static final long serialVersionUID = 1L;

        private String date;
        private int high;
        private int low;
        private String phrase;
        private int icon;
        private int precipitationChance;

        public String getDate() {
            return date;
        }

        public int getHigh() {
            return high;
        }

        public int getLow() {
            return low;
        }

        public String getPhrase() {
            return phrase;
        }

        public int getIcon() {
            return icon;
        }

        public int getPrecipitationChance() {
            return precipitationChance;
        }
    }

    /**
     * Starts as an empty list, so a payload without "days" yields no days instead of null.
     */
    private List<Day> days = new ArrayList<>();

    /**
     * Returns the held list itself, so a caller that changes it changes this object.
     */
    public List<Day> getDays() {
        return days;
    }
}
