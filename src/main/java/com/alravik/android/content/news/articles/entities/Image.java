/*
 * Image asset view that Jackson builds as ImageImpl wherever Image is the declared type, adding
 * named crops, pixel size, orientation and a thumbnail URL.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.alravik.android.content.news.articles.impl.ImageImpl;

/**
 * An image asset with its crops by name ("bestCrop", "16_9", "4_3", "1_1", "3_4", "9_16").
 */
@JsonDeserialize(as = ImageImpl.class)
public interface Image extends Asset {
    enum Orientation {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * The URL of the named crop, or null when the image has no such crop.
     */
    String getCrop(String name);

    boolean hasSize();

    int getWidth();

    int getHeight();

    Orientation getOrientation();

    String getThumbUrl();
}
