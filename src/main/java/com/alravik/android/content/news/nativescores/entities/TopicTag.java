/*
 * Holds the id and names of a topic a reader can follow, read with Jackson while skipping unknown
 * keys.
 */
package com.alravik.android.content.news.nativescores.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The topic tag of a team, for following it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // If the feed sends no displayName, the name is used instead. For example,
        // {"name":"Sports"} shows "Sports". The result is null only when both are missing.
        return displayName != null ? displayName : name;
    }
}
