/*
 * Holds a page of scores that Jackson reads into private fields, ignoring unknown ones. Games are
 * grouped in EventDate entries, previous and next list the other pages as NativeDate, and Filters
 * holds the current filter with the list of conferences.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.alravik.android.content.news.nativescores.impl.NativeEventImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a league's scores: the games by date, the pages before and after it, and the
 * conference filters with the URL they extend.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeScores implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EventDate implements Serializable {
        private static final long serialVersionUID = 1L;

        private String date;
        /**
         * Declared with the concrete NativeEventImpl so Jackson knows what to build. getEvents
         * hands the elements out under the interface type.
         */
        private List<NativeEventImpl> events = new ArrayList<>();

        public String getDate() {
            return date;
        }

        public List<NativeEvent> getEvents() {
            // Copies into a new list on each call, so changes to the result don't reach events.
            // The copy is also what turns a List<NativeEventImpl> into a List<NativeEvent>, which
            // a cast cannot do.
            return new ArrayList<NativeEvent>(events);
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Filters implements Serializable {
        private static final long serialVersionUID = 1L;

        private String current;
        private List<NativeFilter> filters = new ArrayList<>();

        public String getCurrent() {
            return current;
        }

        public List<NativeFilter> getFilters() {
            return filters;
        }
    }

    private String league;
    /**
     * These lists start empty, so they are not null when their field is absent from the JSON.
     * filters has no default and is null in that case.
     */
    private List<EventDate> eventDates = new ArrayList<>();
    private List<NativeDate> previous = new ArrayList<>();
    private List<NativeDate> next = new ArrayList<>();
    private Filters filters;

    public String getLeague() {
        return league;
    }

    public List<EventDate> getEventDates() {
        return eventDates;
    }

    public List<NativeDate> getPrevious() {
        return previous;
    }

    public List<NativeDate> getNext() {
        return next;
    }

    public Filters getFilters() {
        return filters;
    }
}
