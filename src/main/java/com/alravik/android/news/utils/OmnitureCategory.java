/*
 * Maps each page category to the lowercase text reported for it, which getCanonicalName returns.
 */
package com.alravik.android.news.utils;

/**
 * Page categories reported with analytics page views; the canonical name is the text sent.
 */
public enum OmnitureCategory {
    ARTICLE("article"),
    ARTICLEGALLERY("articlegallery"),
    DEVELOPINGBREAKINGNEWS("developingbreakingnews"),
    ENLARGEPHOTO("enlargephoto"),
    FRONT("front"),
    PHOTOS("photos"),
    PLAYLISTVIDEO("playlistvideo"),
    SECTIONGALLERY("sectiongallery"),
    SETTINGS("settings"),
    TOPIC("topic"),
    VERTICALARTICLEGALLERY("verticalarticlegallery"),
    VERTICALGALLERY("verticalgallery"),
    VIDEO("video"),
    /**
     * A Java constant name can't start with a digit, so the constant is VIDEO360 while the text
     * sent is "360video".
     */
    VIDEO360("360video"),
    VIDEOPLAYLIST("videoplaylist"),
    VIDEOPLAYLISTLANDINGPAGE("videoplaylistlandingpage"),
    WEATHER("weather");

    private final String canonicalName;

    OmnitureCategory(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public String getCanonicalName() {
        return canonicalName;
    }
}
