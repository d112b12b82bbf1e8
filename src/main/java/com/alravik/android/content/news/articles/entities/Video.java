package com.alravik.android.content.news.articles.entities;

/**
 * A video asset; its length is in seconds.
 */
public interface Video extends Asset {
    int getLength();

    long getLengthInMs();

    String getVideostill();

    String getThumbnail();

    String getStreamUrl();

    String getMp4Url();
}
