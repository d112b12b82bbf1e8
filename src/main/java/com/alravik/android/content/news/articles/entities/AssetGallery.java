/*
 * Extends Asset with the slide list and first-slide shortcuts. AssetHydrator loads the slides only
 * when includeGallerySlides is set.
 */
package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A photo gallery; the slides are its populated image assets.
 */
public interface AssetGallery extends Asset {
    List<Image> getSlides();

    int getSlideCount();

    String getFirstSlideUrl();

    String getFirstSlideCaption();

    String getCrop(String name);

    /** What a screen showing the gallery noted on it (the id of the slide last shown), not saved. */
    Object getTag();

    void setTag(Object tag);
}
