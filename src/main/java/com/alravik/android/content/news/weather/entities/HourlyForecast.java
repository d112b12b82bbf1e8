/*
 * Holds one hour of a location's forecast, read with Jackson while skipping unknown keys. Numbers
 * missing from the JSON read as 0, and time is the feed's string, not parsed here.
 */
package com.alravik.android.content.news.weather.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The forecast for one hour at a location.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HourlyForecast implements Serializable {
    private static final long serialVersionUID = 1L;

    private String time;
    private int temperature;
    private String phrase;
    private int icon;
    private int precipitationChance;

    public String getTime() {
        return time;
    }

    public int getTemperature() {
        return temperature;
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
