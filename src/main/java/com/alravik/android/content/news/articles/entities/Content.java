/*
 * Base contract for every asset type; Article, Asset and the gallery, video and playlist types
 * extend it. Sub-assets are filled in two steps: getAssetIds lists what to load, and the hydrators
 * call populateAssets once loadAssets returns. They check areAssetsPopulated first, so an already
 * filled content is not loaded again.
 */
package com.alravik.android.content.news.articles.entities;

import com.alravik.android.content.news.articles.impl.contentapi.Ssts;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * One asset of the content API as the screens read it: an article, a video, a gallery, an image...
 * Sub-assets (promo image, body images, gallery slides, playlist videos) are listed by id in
 * getAssetIds() and filled in by populateAssets().
 */
public interface Content extends Serializable {

    /**
     * Each type carries a canonical name next to its enum name. The two differ in case for all
     * types, and in spelling for PHOTOS (gallery) and VIDEO_PLAYLIST (video-playlist).
     */
    enum ContentType {
        TEXT("text"),
        VIDEO("video"),
        PHOTOS("gallery"),
        VRVIDEO("vrvideo"),
        VIDEO_PLAYLIST("video-playlist"),
        IMAGE("image"),
        OEMBED("oembed"),
        PULLQUOTE("pullquote"),
        SPONSORED_CONTENT_BOTTOM("sponsored-content-bottom"),
        FEEDBACK_TEXT("feedback-text");

        private final String canonicalName;

        ContentType(String canonicalName) {
            this.canonicalName = canonicalName;
        }

        public String getCanonicalName() {
            return canonicalName;
        }

        /**
         * Accepts the canonical name or the enum name, in any case; anything else gives null.
         */
        public static ContentType fromString(String name) {
            if (name == null) {
                return null;
            }
            // Both names are tried for each type in declaration order. "gallery", "PHOTOS" and
            // "photos" all give PHOTOS, "video_playlist" gives VIDEO_PLAYLIST through the enum
            // name, and "videoplaylist" gives null.
            for (ContentType type : values()) {
                if (type.canonicalName.equalsIgnoreCase(name) || type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    String getId();

    ContentType getContentType();

    String getHeadline();

    String getShortHeadline();

    String getTitle();

    String getDescription();

    String getShortDescription();

    String getUrl();

    String getCanonicalUrl();

    String getSiteCode();

    String getPublicationName();

    String getSectionPublicationName();

    String getContentSourceCode();

    String getContentProtectionState();

    String getAuthor();

    String getSource();

    Calendar getDateCreated();

    Calendar getDateModified();

    Topic getPrimaryTag();

    List<Topic> getRelatedTopics();

    /**
     * The names of the content's tags, comma-separated.
     */
    String getTags();

    /**
     * The names of the content's Presto tags, comma-separated; null when it has none.
     */
    String getPrestoTagNames();

    Classification getClassification();

    Ssts getSsts();

    String getCst();

    Image getPromoImage();

    String getImageUrl();

    String getAugmentedRealityId();

    List<String> getExclusions();

    /**
     * ContentHydrator compares the size of this list with the assets it got back to detect an
     * incomplete load.
     */
    List<String> getAssetIds();

    List<Content> getAssets();

    /**
     * Called by ContentHydrator and AssetHydrator with the result of loadAssets, which may hold
     * fewer assets than getAssetIds lists.
     */
    void populateAssets(List<? extends Content> assets);

    boolean areAssetsPopulated();

    List<Content> getHeroSpikes();

    Map<String, String> getHeroSpikesFrontHeadlines();

    boolean isPromo();

    boolean isPremiumContent();

    boolean areAdsEnabled();
}
