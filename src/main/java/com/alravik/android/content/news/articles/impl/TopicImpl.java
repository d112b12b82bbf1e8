/*
 * Holds one tag that Jackson reads, ignoring unknown JSON fields. Every value is read-only after
 * reading, and the display name falls back to the plain name.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.Topic;

/**
 * A tag of a content: {"id","name","displayName","isPrimary","pushAlertTag","excludedFromFollowing"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicImpl implements Topic {
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private String id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    /**
     * Bound to "isPrimary", so the JSON name need not match the field. When absent it is false,
     * and excludedFromFollowing is false when absent too.
     */
    @JsonProperty("isPrimary")
    private boolean primary;
    @JsonProperty("pushAlertTag")
    private String pushAlertTag;
    @JsonProperty("excludedFromFollowing")
    private boolean excludedFromFollowing;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        // Falls back to name when no displayName came, so {"name":"nfl"} gives "nfl". The result
        // is null only when both are missing.
        return displayName != null ? displayName : name;
    }

    @Override
    public String getPushAlertTag() {
        return pushAlertTag;
    }

    @Override
    public boolean isExcludedFromFollowing() {
        return excludedFromFollowing;
    }

    @Override
    public boolean isPrimary() {
        return primary;
    }
}
