package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Recommended items from the Taboola service ("list" in its JSON).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaboolaRecommendation implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonProperty("id")
    private String id;
    @JsonProperty("list")
    private List<TaboolaAsset> assets = new ArrayList<>();
    /** The Taboola session the recommendations belong to, sent back with the next request. */
    @JsonProperty("session")
    private String session;

    public String getId() {
        return id;
    }

    public String getSession() {
        return session;
    }

    public List<TaboolaAsset> getAssets() {
        return assets;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TaboolaAsset implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty("id")
        private String assetId;
        @JsonProperty("name")
        private String name;
        @JsonProperty("url")
        private String url;
        @JsonProperty("branding")
        private String branding;
        @JsonProperty("thumbnail")
        private List<Thumbnail> thumbnails = new ArrayList<>();

        public String getAssetId() {
            return assetId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public String getBranding() {
            return branding;
        }

        public List<Thumbnail> getThumbnails() {
            return thumbnails;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Thumbnail implements Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
