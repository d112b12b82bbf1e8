/*
 * Playable video asset: length in seconds and milliseconds, still and thumbnail images, crops of
 * the still, and stream and MP4 URLs.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * A video asset; its length is in seconds.
 */
public interface Video extends Asset {
    int getLength();

    long getLengthInMs();

    String getVideostill();

    String getThumbnail();

    /** The URL of the still's crop of that name ("16_9", "1_1", ...), or null when it has none. */
    String getCrop(String name);

    String getStreamUrl();

    String getMp4Url();
}
