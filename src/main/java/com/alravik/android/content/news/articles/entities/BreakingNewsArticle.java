/*
 * A breaking news alert filled by Jackson. ignoreUnknown lets the feed carry fields this class
 * does not declare without failing the parse. Only getters are public, so an alert cannot be
 * changed after parsing.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One breaking or developing news alert; it may point at an asset, a URL, or neither.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakingNewsArticle implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Alerts with a null or empty title are dropped by BreakingNewsFeedListenerWrapper before any
     * listener gets them.
     */
    private String title;
    private String description;
    private boolean breakingNews;
    private String associatedUrl;
    private String associatedAssetId;
    /**
     * Kept as the raw string from the feed; it is not parsed into a date here.
     */
    private String dateCreated;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAssociatedUrl() {
        return associatedUrl;
    }

    public String getAssociatedAssetId() {
        return associatedAssetId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    /**
     * True for breaking news, false for developing stories.
     */
    public boolean isBreakingNews() {
        return breakingNews;
    }
}
