/*
 * Holds a conference filter that Jackson reads: an id and a display label, both null when absent.
 * Unknown fields are ignored and there are no setters.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A conference the scores can be narrowed to; its id is appended to the filter URL.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NativeFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String display;

    public String getId() {
        return id;
    }

    public String getDisplay() {
        return display;
    }
}
