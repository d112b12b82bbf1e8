package com.alravik.android.content.news.articles.entities;

/**
 * A 360 degree video; it plays like any other video.
 */
public interface VrVideo extends Video {
}
