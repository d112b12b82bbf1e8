/*
 * Adds to AssetImpl an ad exclusion that Jackson neither reads nor writes. It stays null until
 * setExclusion is called.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.news.articles.entities.Exclusion;

/**
 * A content loaded on its own (an article, a video...), with the ad exclusion found for it.
 */
public class ContentImpl extends AssetImpl {
    private static final long serialVersionUID = 1L;

    /**
     * Ignored on the field and on both accessors, so no JSON property binds to it.
     */
    @JsonIgnore
    private Exclusion exclusion;

    @JsonIgnore
    public Exclusion getExclusion() {
        return exclusion;
    }

    @JsonIgnore
    public void setExclusion(Exclusion exclusion) {
        this.exclusion = exclusion;
    }
}
