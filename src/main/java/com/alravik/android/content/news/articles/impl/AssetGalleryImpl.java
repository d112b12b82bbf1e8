/*
 * Gallery content whose slides are computed on each call by keeping only the image sub-assets, in
 * loaded order. Before loading, the slide count falls back to the linked asset ids and the
 * first-slide accessors return null; crops prefer the promo image, then the first slide. The
 * transient tag lets callers attach any object, which is neither serialized nor mapped to JSON.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * A photo gallery; its slides are the linked image assets once populated.
 */
public class AssetGalleryImpl extends ContentImpl implements AssetGallery {
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    private transient Object tag;

    @Override
    @JsonIgnore
    public Object getTag() {
        return tag;
    }

    @Override
    @JsonIgnore
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    @JsonIgnore
    public List<Image> getSlides() {
        List<Image> slides = new ArrayList<>();
        // Reads the field, so an unloaded gallery gives an empty list.
        if (assets != null) {
            for (Content asset : assets) {
                if (asset instanceof Image) {
                    slides.add((Image) asset);
                }
            }
        }
        return slides;
    }

    /**
     * The number of linked slides, known before they are loaded.
     */
    @Override
    @JsonIgnore
    public int getSlideCount() {
        // Loaded: counts image sub-assets only; not loaded: counts every linked id. Example: 5
        // links, one of them a video, give 5 before loading and 4 after.
        return assets != null ? getSlides().size() : getAssetIds().size();
    }

    @Override
    @JsonIgnore
    public String getFirstSlideUrl() {
        List<Image> slides = getSlides();
        return slides.isEmpty() ? null : slides.get(0).getUrl();
    }

    @Override
    @JsonIgnore
    public String getFirstSlideCaption() {
        List<Image> slides = getSlides();
        return slides.isEmpty() ? null : slides.get(0).getCaption();
    }

    /**
     * The crop of the promo image, else of the first slide.
     */
    @Override
    public String getCrop(String name) {
        // A promo image lacking that crop falls through to the first slide.
        if (promoImage != null && promoImage.getCrop(name) != null) {
            return promoImage.getCrop(name);
        }
        List<Image> slides = getSlides();
        return slides.isEmpty() ? null : slides.get(0).getCrop(name);
    }
}
