/*
 * Jackson reads the date, its display text and the endpoint into private fields, ignoring unknown
 * fields. All three stay null when absent and cannot be changed afterwards.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Another page (date or week) of a scores feed, and the URL that loads it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeDate implements Serializable {
    private static final long serialVersionUID = 1L;

    private String date;
    private String display;
    private String endpoint;

    public String getDate() {
        return date;
    }

    public String getDisplay() {
        return display;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
