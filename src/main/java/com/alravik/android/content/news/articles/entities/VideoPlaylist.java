/*
 * Playlist asset whose member videos come back through getAssetVideos.
 */
package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A list of videos; the videos are its populated assets.
 */
public interface VideoPlaylist extends Asset {
    List<Video> getAssetVideos();
}
