/*
 * Describes a place whose weather is looked up, read with Jackson while skipping unknown keys.
 * Identity rests on the service key alone: equals and hashCode both use it, so sets and maps treat
 * entries with the same key as one place. getFullName builds the display label and is kept out of
 * JSON.
 */
package com.alravik.android.content.news.weather.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A place weather is looked up for: its key at the weather service, name, state, country, zip
 * and coordinates.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location implements Serializable {
    private static final long serialVersionUID = 1L;

    private String key;
    private String name;
    private String state;
    private String country;
    private String zip;
    private double latitude;
    private double longitude;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * "Name, State", or the name alone when there is no state.
     */
    @JsonIgnore
    public String getFullName() {
        // For example, name "Springfield" with state "IL" gives "Springfield, IL". A null or empty
        // state gives just "Springfield".
        return state == null || state.isEmpty() ? name : name + ", " + state;
    }

    /** The same place: the same key at the weather service (the reader's list holds a place once). */
    @Override
    public boolean equals(Object other) {
        // Name, state and coordinates play no part here, so two entries with the same key but
        // different names are equal. Two locations without a key are also equal to each other.
        return other instanceof Location && java.util.Objects.equals(key, ((Location) other).key);
    }

    @Override
    public int hashCode() {
        // Hashes the same key that equals compares, so HashSet and HashMap lookups agree with
        // equals. A null key hashes to 0.
        return java.util.Objects.hashCode(key);
    }
}
