/*
 * Holds the current weather of one location, read with Jackson while skipping unknown keys. The
 * numeric readings are primitive ints, so a key missing from the JSON leaves 0 rather than null.
 * The observation time is kept as the feed's string and is not parsed here.
 */
package com.alravik.android.content.news.weather.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The weather now at a location (temperatures in degrees, wind speed and direction, an icon code).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentConditions implements Serializable {
    private static final long serialVersionUID = 1L;

    private String locationKey;
    /**
     * Temperature, feelsLike, humidity and windSpeed all read as 0 when absent, the same as a real
     * zero reading.
     */
    private int temperature;
    private int feelsLike;
    private String phrase;
    private int icon;
    private int humidity;
    private int windSpeed;
    private String windDirection;
    private String observationTime;

    public String getLocationKey() {
        return locationKey;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getFeelsLike() {
        return feelsLike;
    }

    public String getPhrase() {
        return phrase;
    }

    public int getIcon() {
        return icon;
    }

    public int getHumidity() {
        return humidity;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getObservationTime() {
        return observationTime;
    }
}
