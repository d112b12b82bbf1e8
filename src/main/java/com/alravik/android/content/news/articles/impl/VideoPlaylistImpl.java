/*
 * A playlist with no video field of its own. Its videos are filtered on each call from the assets
 * list inherited from AssetImpl.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;

import java.util.ArrayList;
import java.util.List;

/**
 * A playlist; its videos are the linked assets once populated.
 */
public class VideoPlaylistImpl extends ContentImpl implements VideoPlaylist {
    private static final long serialVersionUID = 1L;

    @Override
    @JsonIgnore
    public List<Video> getAssetVideos() {
        List<Video> videos = new ArrayList<>();
        // With null assets the result is an empty list, never null.
        if (assets != null) {
            for (Content asset : assets) {
                // Assets of any other kind are skipped, so the result can be shorter than assets.
                if (asset instanceof Video) {
                    videos.add((Video) asset);
                }
            }
        }
        return videos;
    }
}
