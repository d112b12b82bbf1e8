/*
 * Holds an image content whose crops list, read from JSON, maps crop names to URLs. getCrop
 * searches that list, and getThumbUrl prefers the square crop and falls back to the url inherited
 * from the parent class.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.impl.contentapi.Crop;

import java.util.ArrayList;
import java.util.List;

/**
 * An image with its named crops: "crops":[{"name":"16_9","path":"https://..","width":..,"height":..}].
 * Where an image is the declared type (promo images, slides) no "type" is needed.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class ImageImpl extends ContentImpl implements Image {
    private static final long serialVersionUID = 1L;

    private List<Crop> crops = new ArrayList<>();
    private int width;
    private int height;

    public ImageImpl() {
        // Set in the constructor, so an image read without a "type" field still reports the image
        // type.
        type = ContentType.IMAGE.getCanonicalName();
    }

    /**
     * The first crop whose name equals the argument exactly, with case counting, wins. The result
     * is null when no crop matches or the name is null.
     */
    @Override
    public String getCrop(String name) {
        for (Crop crop : crops) {
            if (crop.getName() != null && crop.getName().equals(name)) {
                return crop.getPath();
            }
        }
        return null;
    }

    public List<Crop> getCrops() {
        return crops;
    }

    @Override
    public boolean hasSize() {
        // False when either side is 0, as it is when the JSON gives no width or height.
        return width > 0 && height > 0;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    @JsonIgnore
    public Orientation getOrientation() {
        // A square image counts as horizontal, and so does one without sizes (0 by 0).
        return height > width ? Orientation.VERTICAL : Orientation.HORIZONTAL;
    }

    @Override
    @JsonIgnore
    public String getThumbUrl() {
        String square = getCrop("1_1");
        return square != null ? square : url;
    }
}
