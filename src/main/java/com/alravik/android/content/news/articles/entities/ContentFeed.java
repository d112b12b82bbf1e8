/*
 * Describes a section front as serializable data: its ordered contents with ids, editor headline
 * and promo image overrides keyed by content id, an optional big story block with its own
 * overrides, display fields, and an Ssts taxonomy. The three default methods all derive from
 * getSsts(), so implementations need no storage for them.
 */
package com.alravik.android.content.news.articles.entities;

import com.alravik.android.content.news.articles.impl.contentapi.Ssts;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A front: its contents in order, with the front-only headlines and promo images editors set for
 * them (by content id), and the big story block when the front has one.
 */
public interface ContentFeed extends Serializable {
    List<Content> getContents();

    List<String> getContentsIds();

    Map<String, String> getContentsFrontHeadlines();

    Map<String, Image> getContentsPromoImages();

    List<Content> getBigStoryCollection();

    Map<String, String> getBigStoryFrontHeadlines();

    Map<String, Image> getBigStoryPromoImages();

    String getName();

    String getDisplayName();

    String getLayout();

    String getLogoUrl();

    Ssts getSsts();

    /** The front's taxonomy path (its ssts path), by which its page views are tracked. */
    default String getSectionCst() {
        Ssts ssts = getSsts();
        // A front without ssts gives null here, which getCstOriginatingSection turns into an empty
        // string.
        return ssts == null ? null : ssts.getPath();
    }

    /** Shows the front under another section name (the popular front's stories as "News"). */
    default void updateCstNames(String name) {
        Ssts ssts = getSsts();
        // With no ssts the call does nothing; no ssts is created to carry the name.
        if (ssts != null) {
            ssts.setDisplayName(name);
        }
    }

    /** The same path, as the section its stories are opened from (empty for a feed without one). */
    default String getCstOriginatingSection() {
        String path = getSectionCst();
        return path == null ? "" : path;
    }
}
