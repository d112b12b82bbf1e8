/*
 * Followable tag: its id, names, push alert tag, and flags for primary status and exclusion from
 * following.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * A tag of a content that readers can follow.
 */
public interface Topic extends Serializable {
    String getId();

    String getName();

    String getDisplayName();

    String getPushAlertTag();

    boolean isExcludedFromFollowing();

    boolean isPrimary();
}
