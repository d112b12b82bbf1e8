package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.impl.contentapi.Crop;

import java.util.ArrayList;
import java.util.List;


/**
 * A video: "length" in seconds, "videostill" and "thumbnail" image URLs, "streamUrl" (HLS) and
 * "mp4Url", and the still's named "crops" as an image has them.
 */
public class VideoImpl extends ContentImpl implements Video {
    private static final long serialVersionUID = 1L;

    private int length;
    private String videostill;
    private String thumbnail;
    private String streamUrl;
    private String mp4Url;
    private List<Crop> crops = new ArrayList<>();

    @Override
    public int getLength() {
        return length;
    }

    @Override
    @JsonIgnore
    public long getLengthInMs() {
        return length * 1000L;
    }

    @Override
    public String getVideostill() {
        return videostill;
    }

    @Override
    public String getThumbnail() {
        return thumbnail != null ? thumbnail : videostill;
    }

    @Override
    public String getCrop(String name) {
        if (crops == null) {
            return null;
        }
        for (Crop crop : crops) {
            if (crop.getName() != null && crop.getName().equals(name)) {
                return crop.getPath();
            }
        }
        return null;
    }

    @Override
    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public String getMp4Url() {
        return mp4Url;
    }
}
