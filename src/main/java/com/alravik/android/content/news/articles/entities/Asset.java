/*
 * Adds caption and credit to the Content contract for sub-assets such as images and pull quotes.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * A sub-asset of another content (image, video, pull quote...), loaded on its own by id.
 */
public interface Asset extends Content {
    String getCaption();

    String getCredit();
}
