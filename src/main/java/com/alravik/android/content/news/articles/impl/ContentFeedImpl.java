/*
 * Holds a front that Jackson reads from the content API, and turns its layout modules into the
 * lists and maps the app reads. Jackson fills the name, layout, logo, Ssts and modules. Each
 * module's loaded contents are then attached with setRealContents. Only then does
 * transformModules() fill contents, the headline and promo maps and the big story block. Until it
 * runs, those getters return empty collections or null.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.impl.contentapi.IdContainer;
import com.alravik.android.content.news.articles.impl.contentapi.Ssts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A front as the content API sends it: layout modules, each listing asset ids (with the front
 * headline and promo image editors set for that spot). Once each module's realContents are set,
 * transformModules() gathers the front's contents in module order; the big-event module becomes
 * the big story block and the "Hero Spikes" module hangs its other stories on its first one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContentFeedImpl implements ContentFeed {
    private static final long serialVersionUID = 1L;
    /**
     * Compared with a module's displayName, not its name, and the match is case-sensitive.
     */
    private static final String HERO_SPIKES = "Hero Spikes";

    @JsonProperty("name")
    private String name;
    @JsonProperty("displayName")
    private String displayName;
    @JsonProperty("layout")
    private String layout;
    @JsonProperty("logoUrl")
    private String logoUrl;
    @JsonProperty("ssts")
    private Ssts ssts;
    @JsonProperty("layoutModules")
    private List<LayoutModule> layoutModules;

    /**
     * Replaced by a new list on each transformModules run, so a list taken from getContents
     * earlier keeps its old entries.
     */
    @JsonIgnore
    private List<Content> contents = new ArrayList<>();
    /**
     * Keyed by content id. The first module that gives an id fixes its place in the iteration
     * order, and a later module with the same id replaces only the value.
     */
    @JsonIgnore
    private final Map<String, String> contentsFrontHeadlines = new LinkedHashMap<>();
    @JsonIgnore
    private final Map<String, Image> contentsPromoImages = new LinkedHashMap<>();
    /**
     * Null unless some module named BIG_EVENT_NAME has realContents. If several do, the last one
     * in module order wins.
     */
    @JsonIgnore
    private List<Content> bigStoryCollection;
    @JsonIgnore
    private final Map<String, String> bigStoryFrontHeadlines = new LinkedHashMap<>();
    @JsonIgnore
    private final Map<String, Image> bigStoryPromoImages = new LinkedHashMap<>();

    public ContentFeedImpl() {}

    /**
     * Copies the given contents, so later changes to the caller's list don't show here, while the
     * modules list is kept as given. A later transformModules call discards these contents and
     * rebuilds them from the modules.
     */
    public ContentFeedImpl(List<Content> contents, List<LayoutModule> layoutModules) {
        this.contents = contents == null ? new ArrayList<Content>() : new ArrayList<>(contents);
        this.layoutModules = layoutModules;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LayoutModule implements java.io.Serializable {
        private static final long serialVersionUID = 1L;

        @JsonProperty("name")
        private String name;
        @JsonProperty("displayName")
        private String displayName;
        @JsonProperty("bigEventFront")
        private String bigEventFront;
        @JsonProperty("bigEventModule")
        private String bigEventModule;
        /**
         * Each container pairs an asset id with the front headline and promo image set for this
         * module's spot. findContainer looks them up by id.
         */
        @JsonProperty("assetIds")
        private List<IdContainer> assetContainers = new ArrayList<>();
        /**
         * Null until set from outside. transformModules skips the module while it is null.
         */
        @JsonIgnore
        private List<Content> realContents;

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getBigEventFront() {
            return bigEventFront;
        }

        public String getBigEventModule() {
            return bigEventModule;
        }

        @JsonIgnore
        public List<String> getAssetIds() {
            List<String> ids = new ArrayList<>();
            for (IdContainer container : assetContainers) {
                if (container.getId() != null) {
                    ids.add(container.getId());
                }
            }
            return ids;
        }

        public List<IdContainer> getAssetContainers() {
            return assetContainers;
        }

        public List<Content> getRealContents() {
            return realContents;
        }

        public void setRealContents(List<Content> realContents) {
            this.realContents = realContents;
        }
    }

    public List<LayoutModule> getLayoutModules() {
        return layoutModules;
    }

    public void setLayoutModules(List<LayoutModule> layoutModules) {
        this.layoutModules = layoutModules;
    }

    /**
     * Rebuilds contents, front headlines, promo images, the big story block and hero spikes from
     * the modules' realContents. A content standing in two modules is listed once.
     */
    public void transformModules() {
        // Resets the outputs first, so a second call does not add to the previous result.
        contents = new ArrayList<>();
        contentsFrontHeadlines.clear();
        contentsPromoImages.clear();
        bigStoryCollection = null;
        if (layoutModules == null) {
            return;
        }
        for (LayoutModule module : layoutModules) {
            if (module.realContents == null) {
                continue;
            }
            // Contents of the big-event module fill only the big story block and its own two maps.
            // They are never added to contents.
            boolean bigEvent = ContentApiKt.BIG_EVENT_NAME.equals(module.name);
            if (bigEvent) {
                bigStoryCollection = new ArrayList<>(module.realContents);
            }
            for (Content content : module.realContents) {
                // The lookup stays within this module, so the same content can carry different
                // headlines in different modules, and the last one written is kept.
                IdContainer container = findContainer(module, content.getId());
                String headline = container == null ? null : container.getFrontHeadline();
                Image promo = container == null ? null : container.getPromoImageAsset();
                Map<String, String> headlines = bigEvent ? bigStoryFrontHeadlines : contentsFrontHeadlines;
                Map<String, Image> promos = bigEvent ? bigStoryPromoImages : contentsPromoImages;
                if (headline != null) headlines.put(content.getId(), headline);
                if (promo != null) promos.put(content.getId(), promo);
                // containsId scans what is already collected, so a content listed by two modules
                // keeps its first position. A content with a null id never matches and is always
                // added.
                if (!bigEvent && !containsId(contents, content.getId())) {
                    contents.add(content);
                }
            }
            // Runs only when the module has at least two contents and the first is an AssetImpl.
            // For contents A, B and C, A gets B and C as spikes.
            if (HERO_SPIKES.equals(module.displayName) && module.realContents.size() > 1
                    && module.realContents.get(0) instanceof AssetImpl) {
                // Copied out of the subList view, so the spikes list does not depend on
                // realContents afterwards.
                List<Content> spikes = new ArrayList<>(module.realContents.subList(1, module.realContents.size()));
                Map<String, String> spikeHeadlines = new LinkedHashMap<>();
                for (Content spike : spikes) {
                    // Reads contentsFrontHeadlines, which the loop above has just filled for this
                    // module. Spikes without a front headline are left out of the map.
                    if (contentsFrontHeadlines.containsKey(spike.getId())) {
                        spikeHeadlines.put(spike.getId(), contentsFrontHeadlines.get(spike.getId()));
                    }
                }
                ((AssetImpl) module.realContents.get(0)).setHeroSpikes(spikes, spikeHeadlines);
            }
        }
    }

    /**
     * Returns the first container whose id equals the given one, or null when the id is null or
     * nothing matches.
     */
    private static IdContainer findContainer(LayoutModule module, String id) {
        for (IdContainer container : module.assetContainers) {
            if (id != null && id.equals(container.getId())) {
                return container;
            }
        }
        return null;
    }

    /**
     * A linear scan. Only non-null ids are compared, so a null id never counts as present.
     */
    private static boolean containsId(List<Content> list, String id) {
        for (Content content : list) {
            if (content.getId() != null && content.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<Content> getContents() {
        return contents;
    }

    /**
     * The asset ids of all modules, in module order.
     */
    @Override
    @JsonIgnore
    public List<String> getContentsIds() {
        // Reads the modules directly, so it works before realContents are set or transformModules
        // runs. An id listed in two modules appears twice.
        List<String> ids = new ArrayList<>();
        if (layoutModules != null) {
            for (LayoutModule module : layoutModules) {
                ids.addAll(module.getAssetIds());
            }
        }
        return ids;
    }

    @Override
    public Map<String, String> getContentsFrontHeadlines() {
        return contentsFrontHeadlines;
    }

    @Override
    public Map<String, Image> getContentsPromoImages() {
        return contentsPromoImages;
    }

    @Override
    public List<Content> getBigStoryCollection() {
        return bigStoryCollection;
    }

    @Override
    public Map<String, String> getBigStoryFrontHeadlines() {
        return bigStoryFrontHeadlines;
    }

    @Override
    public Map<String, Image> getBigStoryPromoImages() {
        return bigStoryPromoImages;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getLayout() {
        return layout;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public Ssts getSsts() {
        return ssts;
    }
}
