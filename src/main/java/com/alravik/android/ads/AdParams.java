/*
 * Collects ad targeting key/values through MutableBuilder and freezes them into an AdParams, which
 * DfpAdRetriever.buildRequest turns into an ad request. Every setter goes through put, which drops
 * a key when its value is null or empty, so setting a value back to null removes an earlier one.
 * The builder always starts with the platform key. build copies the map, so later builder calls
 * leave an AdParams already built unchanged.
 */
package com.alravik.android.ads;

import android.content.Context;

import com.alravik.android.content.news.articles.entities.Classification;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The targeting of one ad request: the page it is shown on and the content around it.
 */
public class AdParams {

    /**
     * A LinkedHashMap, so the request sends the keys in the order the builder added them.
     */
    private final Map<String, String> targeting;
    /**
     * Kept apart from the targeting map; DfpAdRetriever sends it only when it is non-empty.
     */
    private final String contentUrl;

    private AdParams(Map<String, String> targeting, String contentUrl) {
        this.targeting = targeting;
        this.contentUrl = contentUrl;
    }

    /** The custom targeting key/values, without empty values. */
    public Map<String, String> getTargeting() {
        return targeting;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public static class MutableBuilder {
        private final Map<String, String> targeting = new LinkedHashMap<>();
        private String contentUrl;

        public MutableBuilder(Context context) {
            // A null context still gives "phone", so the platform key is always present.
            put("platform", context != null && context.getResources().getBoolean(com.alravik.android.news.R.bool.isTablet)
                    ? "tablet" : "phone");
        }

        /**
         * Null and empty values remove the key instead of storing an empty targeting value.
         */
        private MutableBuilder put(String key, String value) {
            if (value != null && !value.isEmpty()) {
                targeting.put(key, value);
            } else {
                targeting.remove(key);
            }
            return this;
        }

        public MutableBuilder setPageType(AdUtility.PageType pageType) {
            return put("pageType", pageType != null ? pageType.getTargetingValue() : null);
        }

        public MutableBuilder setContentId(String contentId) {
            return put("assetId", contentId);
        }

        public MutableBuilder setTopic(String topic) {
            return put("topic", topic);
        }

        public MutableBuilder setContentUrl(String contentUrl) {
            // Not filtered by put, so an empty string is stored here as it is.
            this.contentUrl = contentUrl;
            return this;
        }

        public MutableBuilder setCst(String cst) {
            return put("cst", cst);
        }

        /** The section, subsection, topic and subtopic the content is filed under. */
        public MutableBuilder setSsts(Classification ssts) {
            // All four keys are set or cleared together, and a null classification removes all of
            // them.
            put("section", ssts != null ? ssts.getSection() : null);
            put("subsection", ssts != null ? ssts.getSubsection() : null);
            // Stored as "sstsTopic", apart from the "topic" key that setTopic sets, so both can be
            // sent.
            put("sstsTopic", ssts != null ? ssts.getTopic() : null);
            return put("subtopic", ssts != null ? ssts.getSubtopic() : null);
        }

        public MutableBuilder setFrontAssignment(String frontAssignment) {
            return put("frontAssignment", frontAssignment);
        }

        /** The position of the ad on its page (0 for the first). */
        public MutableBuilder setAdCount(int adCount) {
            // Always stored, because String.valueOf never gives an empty string; for example, 0
            // becomes "0".
            return put("adCount", String.valueOf(adCount));
        }

        public MutableBuilder setFeatures(String features) {
            return put("features", features);
        }

        public MutableBuilder setCategoryValue(String categoryValue) {
            return put("category", categoryValue);
        }

        public MutableBuilder setFontSize(float fontSize) {
            // Float text form: 16 becomes "16.0".
            return put("fontSize", String.valueOf(fontSize));
        }

        public MutableBuilder setIsNightMode(boolean nightMode) {
            // Always sent, as "true" or "false".
            return put("nightMode", nightMode ? "true" : "false");
        }

        public AdParams build() {
            return new AdParams(new LinkedHashMap<>(targeting), contentUrl);
        }
    }
}
