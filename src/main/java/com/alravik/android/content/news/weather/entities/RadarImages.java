/*
 * Holds the radar frames of a location and the time of each frame as two string lists, read with
 * Jackson while skipping unknown keys.
 */
package com.alravik.android.content.news.weather.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Radar frames of a location, oldest first, with the time of each frame.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RadarImages implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The lists are parallel: frame i goes with times[i]. Both start empty, so a payload without
     * them yields no frames instead of null.
     */
    private List<String> images = new ArrayList<>();
    private List<String> times = new ArrayList<>();

    public List<String> getImages() {
        return images;
    }

    public List<String> getTimes() {
        return times;
    }
}
