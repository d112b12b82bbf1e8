/*
 * Extends Content with the fields of a text story. Body elements of type ASSET_REFERENCE carry ids
 * of assets that the story lists through getAssetIds.
 */
package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A text story: its body as elements, in order.
 */
public interface Article extends Content {
    List<BodyElement> getBodyElements();

    /**
     * NewsContent.createPromo sets this to "promo" for stories that only link out.
     */
    String getAuthoringTypeCode();

    String getSubHead();

    /**
     * The logo of the publication the story comes from, when it is not the app's own.
     */
    String getLogoUrl();

    String getSeries();

    /**
     * The section of the story (first level of its SSTS path).
     */
    String getSection();

    boolean isMeteredContent();

    /**
     * Whether a video is among the story's assets.
     */
    boolean hasVideo();

    /**
     * The asset a notification about the story shows: its lead video or gallery, else its promo
     * image.
     */
    Asset getNotificationAsset();
}
