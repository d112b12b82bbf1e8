/*
 * Jackson fills the private fields by their JSON names and ignores unknown keys. A key missing
 * from the config leaves its int at 0 and the flag false. AdUtility.isAdConfigured reads the two
 * gallery frequencies, and transitional gallery ads count as configured only if at least one of
 * them is above 0.
 */
package com.alravik.android.ads.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Ad placement settings from the app config "adConfiguration" object: where ads go in galleries
 * and articles.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AdConfiguration {

    @JsonProperty("inlineGalleryFirstAdAfterSlideNumber")
    private int inlineGalleryFirstAdAfterSlideNumber;
    @JsonProperty("inlineGalleryAdFrequency")
    private int inlineGalleryAdFrequency;
    @JsonProperty("fullscreenGalleryFirstAdAfterSlideNumber")
    private int fullscreenGalleryFirstAdAfterSlideNumber;
    @JsonProperty("fullscreenGalleryAdFrequency")
    private int fullscreenGalleryAdFrequency;
    @JsonProperty("articleBrandedContentCharacterCount")
    private int articleBrandedContentCharacterCount;
    @JsonProperty("articleBottomAdCharacterCount")
    private int articleBottomAdCharacterCount;
    @JsonProperty("mediaVoiceEnabled")
    private boolean mediaVoiceEnabled;

    /**
     * Slides before the first inline gallery ad.
     */
    public int getInlineGalleryFirstAdAfterSlideNumber() {
        return inlineGalleryFirstAdAfterSlideNumber;
    }

    /** An ad after every this many slides of an inline gallery. */
    public int getInlineGalleryAdFrequency() {
        return inlineGalleryAdFrequency;
    }

    /**
     * Slides before the first fullscreen gallery ad.
     */
    public int getFullscreenGalleryFirstAdAfterSlideNumber() {
        return fullscreenGalleryFirstAdAfterSlideNumber;
    }

    /**
     * Slides between fullscreen gallery ads. Together with the inline frequency, it decides
     * whether transitional gallery ads are configured.
     */
    public int getFullscreenGalleryAdFrequency() {
        return fullscreenGalleryAdFrequency;
    }

    /** Article characters between native (branded content) ads. */
    public int getArticleBrandedContentCharacterCount() {
        return articleBrandedContentCharacterCount;
    }

    /** Article characters before the bottom banner. */
    public int getArticleBottomAdCharacterCount() {
        return articleBottomAdCharacterCount;
    }

    /**
     * Read from "mediaVoiceEnabled"; false when that key is absent.
     */
    public boolean getIsMediaVoiceEnabled() {
        return mediaVoiceEnabled;
    }
}
