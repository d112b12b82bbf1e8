/*
 * Jackson-mapped base of every content API asset. Jackson reads fields at any visibility and
 * chooses the subclass from the "type" property, leaving the type value on the object. After
 * reading, transform() rejects an asset without id and loads the sub-assets when all of them came
 * embedded; otherwise they stay unloaded until populateAssets receives them. Most getters fall
 * back to a sibling field when theirs is null, and dates, tags, author and classification are
 * derived from the raw JSON fields on each call.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.alravik.android.content.Transformable;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.impl.contentapi.AssetContainer;
import com.alravik.android.content.news.articles.impl.contentapi.Contributor;
import com.alravik.android.content.news.articles.impl.contentapi.Ssts;
import com.alravik.android.exceptions.InvalidEntityException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Any asset of the content API. The JSON "type" picks the class (see ContentType canonical names);
 * an unknown type reads as a plain ContentImpl. Sub-assets are listed under links.assetIds and
 * may come embedded there; populateAssets() fills in the loaded ones.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
        visible = true, defaultImpl = ContentImpl.class)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ArticleImpl.class, name = "text"),
        @JsonSubTypes.Type(value = VideoImpl.class, name = "video"),
        @JsonSubTypes.Type(value = VrVideoImpl.class, name = "vrvideo"),
        @JsonSubTypes.Type(value = VideoPlaylistImpl.class, name = "video-playlist"),
        @JsonSubTypes.Type(value = AssetGalleryImpl.class, name = "gallery"),
        @JsonSubTypes.Type(value = ImageImpl.class, name = "image"),
        @JsonSubTypes.Type(value = OembedImpl.class, name = "oembed"),
        @JsonSubTypes.Type(value = PullQuoteImpl.class, name = "pullquote")
})
public class AssetImpl implements Asset, Transformable {
    private static final long serialVersionUID = 1L;

    protected String id;
    // Raw JSON type string, kept because the type property is visible; getContentType maps it anew
    // on each call.
    protected String type;
    protected String headline;
    protected String shortHeadline;
    protected String title;
    protected String description;
    protected String shortDescription;
    protected String url;
    protected String canonicalUrl;
    protected String siteCode;
    protected String publicationName;
    protected String sectionPublicationName;
    protected String contentSourceCode;
    protected String contentProtectionState;
    protected String author;
    // Read by getAuthor only when author is null.
    protected List<Contributor> contributors = new ArrayList<>();
    protected String source;
    protected String caption;
    protected String credit;
    // Stored as raw ISO strings so they serialize back unchanged; getDateCreated and
    // getDateModified turn them into Calendars on demand.
    protected String dateCreated;
    protected String dateModified;
    // Starts empty, and setTagList turns a JSON null into an empty list, so the tag methods
    // iterate without null checks.
    protected List<TopicImpl> tags = new ArrayList<>();
    @JsonProperty("prestoTagNames")
    protected List<String> prestoTagNames;
    // An explicit primary tag; it wins over any tag flagged primary in tags.
    protected TopicImpl primaryTag;
    protected Ssts ssts;
    protected String cst;
    // May be set later by populateAssets from a sub-asset flagged as promo image.
    protected ImageImpl promoImage;
    protected String augmentedRealityId;
    protected List<String> exclusions = new ArrayList<>();
    // Ads stay on unless the JSON sets adsEnabled to false.
    protected boolean adsEnabled = true;
    protected boolean premium;
    // Null when the JSON has no links; the asset then has no asset ids and counts as populated.
    protected Links links;

    @JsonIgnore
    protected transient List<Content> assets;
    @JsonIgnore
    protected transient List<Content> heroSpikes;
    @JsonIgnore
    protected transient Map<String, String> heroSpikesFrontHeadlines;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Links implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Starts empty, so code that has a Links reads assetIds without a null check.
         */
        public List<AssetContainer> assetIds = new ArrayList<>();
    }

    @Override
    public void transform() throws InvalidEntityException {
        // An empty id is rejected like a missing one.
        if (id == null || id.isEmpty()) {
            throw new InvalidEntityException("Asset without id");
        }
        // Sub-assets that came embedded in the links count as loaded.
        if (links != null && !links.assetIds.isEmpty()) {
            List<Content> embedded = new ArrayList<>();
            for (AssetContainer container : links.assetIds) {
                // If any sub-asset was only referenced, none are populated: a partial list would
                // make areAssetsPopulated true with sub-assets missing, so all of them are left to
                // be fetched.
                if (container.getAsset() == null) {
                    return;
                }
                embedded.add(container.getAsset());
            }
            // The embedded sub-assets keep the order of links.assetIds, not their position order.
            populateAssets(embedded);
        }
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    @JsonIgnore
    public ContentType getContentType() {
        return ContentType.fromString(type);
    }

    @Override
    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    @Override
    public String getShortHeadline() {
        // Falls back to the full headline; getTitle, getShortDescription, getCanonicalUrl and
        // getSectionPublicationName use the same null-only fallback, so an empty string is
        // returned as is.
        return shortHeadline != null ? shortHeadline : headline;
    }

    @Override
    public String getTitle() {
        return title != null ? title : headline;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getShortDescription() {
        return shortDescription != null ? shortDescription : description;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getCanonicalUrl() {
        return canonicalUrl != null ? canonicalUrl : url;
    }

    @Override
    public String getSiteCode() {
        return siteCode;
    }

    @Override
    public String getPublicationName() {
        return publicationName;
    }

    @Override
    public String getSectionPublicationName() {
        return sectionPublicationName != null ? sectionPublicationName : publicationName;
    }

    @Override
    public String getContentSourceCode() {
        return contentSourceCode;
    }

    @Override
    public String getContentProtectionState() {
        return contentProtectionState;
    }

    /**
     * The author, else the bylines of the contributors joined with commas.
     */
    @Override
    public String getAuthor() {
        // Any non-null author wins, even an empty one; with no author and no contributors the
        // result is the null author.
        if (author != null || contributors == null || contributors.isEmpty()) {
            return author;
        }
        StringBuilder bylines = new StringBuilder();
        for (Contributor contributor : contributors) {
            // Byline first, name as fallback; a contributor with neither is skipped.
            String byline = contributor.getByline() != null ? contributor.getByline() : contributor.getName();
            if (byline != null) {
                // Example: byline "A", then a null byline with name "B", then neither, give "A,
                // B".
                bylines.append(bylines.length() > 0 ? ", " : "").append(byline);
            }
        }
        // Null rather than an empty string when no contributor gave a name.
        return bylines.length() > 0 ? bylines.toString() : null;
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getCaption() {
        return caption;
    }

    @Override
    public String getCredit() {
        return credit;
    }

    // The private accessors carry the raw strings as the "dateCreated" and "dateModified" JSON
    // properties, while the public getters of the same names return Calendars and are ignored by
    // Jackson.
    @JsonProperty("dateCreated")
    private void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    @JsonProperty("dateModified")
    private void setDateModified(String dateModified) {
        this.dateModified = dateModified;
    }

    @Override
    @JsonIgnore
    public Calendar getDateCreated() {
        return toCalendar(dateCreated);
    }

    @Override
    @JsonIgnore
    public Calendar getDateModified() {
        // Content never modified reports its creation time; with neither date set, the epoch.
        return toCalendar(dateModified != null ? dateModified : dateCreated);
    }

    @JsonProperty("dateCreated")
    private String getDateCreatedString() {
        return dateCreated;
    }

    @JsonProperty("dateModified")
    private String getDateModifiedString() {
        return dateModified;
    }

    /**
     * Reads an ISO-8601 time such as 2026-12-14T08:00:00Z; a missing or unreadable one gives the
     * start of the epoch, so dates always compare.
     */
    static Calendar toCalendar(String iso) {
        // Calendar.getInstance holds the current time, so it is reset to millisecond 0 first;
        // every failure path then yields the epoch in UTC.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(0);
        if (iso != null) {
            // A new format per call, since SimpleDateFormat keeps parse state and is not
            // thread-safe. XXX accepts "Z" or an offset such as +02:00; the pattern has no
            // fractional seconds, so a time that carries them fails to parse and gives the epoch.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            try {
                calendar.setTime(format.parse(iso));
            } catch (ParseException ignored) {
            }
        }
        return calendar;
    }

    @JsonProperty("tags")
    public List<TopicImpl> getTagList() {
        return tags;
    }

    @JsonProperty("tags")
    private void setTagList(List<TopicImpl> tags) {
        this.tags = tags == null ? new ArrayList<TopicImpl>() : tags;
    }

    /**
     * The primary tag the content names, else the tag marked primary, else the first tag.
     */
    @Override
    public Topic getPrimaryTag() {
        if (primaryTag != null) {
            return primaryTag;
        }
        for (TopicImpl tag : tags) {
            if (tag.isPrimary()) {
                return tag;
            }
        }
        return tags.isEmpty() ? null : tags.get(0);
    }

    @Override
    @JsonIgnore
    public List<Topic> getRelatedTopics() {
        List<Topic> related = new ArrayList<>();
        Topic primary = getPrimaryTag();
        for (TopicImpl tag : tags) {
            // Drops every tag whose id equals the primary's; with no primary, or a primary without
            // id, all tags are related. Example: tags a, b, c with primary b give [a, c].
            if (primary == null || primary.getId() == null || !primary.getId().equals(tag.getId())) {
                related.add(tag);
            }
        }
        return related;
    }

    @Override
    @JsonIgnore
    public String getTags() {
        StringBuilder names = new StringBuilder();
        for (TopicImpl tag : tags) {
            // Joined with bare commas, unlike getAuthor's comma and space; no tags give an empty
            // string rather than null.
            names.append(names.length() > 0 ? "," : "").append(tag.getName());
        }
        return names.toString();
    }

    @Override
    @JsonIgnore
    public String getPrestoTagNames() {
        // Null, not an empty string, when there are no names, unlike getTags.
        if (prestoTagNames == null || prestoTagNames.isEmpty()) {
            return null;
        }
        StringBuilder names = new StringBuilder();
        for (String name : prestoTagNames) {
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        return names.toString();
    }

    @Override
    @JsonIgnore
    public Classification getClassification() {
        return ssts == null ? null : new ClassificationImpl(ssts);
    }

    @Override
    public Ssts getSsts() {
        return ssts;
    }

    @Override
    public String getCst() {
        return cst;
    }

    @Override
    public Image getPromoImage() {
        return promoImage;
    }

    @JsonProperty("promoImage")
    private void setPromoImage(ImageImpl promoImage) {
        this.promoImage = promoImage;
    }

    @Override
    @JsonIgnore
    public String getImageUrl() {
        // Prefers the 4_3 crop, then the promo image's own URL; null without a promo image.
        return promoImage == null ? null : promoImage.getCrop("4_3") != null ? promoImage.getCrop("4_3") : promoImage.getUrl();
    }

    @Override
    public String getAugmentedRealityId() {
        return augmentedRealityId;
    }

    @Override
    public List<String> getExclusions() {
        return exclusions;
    }

    @JsonProperty("links")
    public Links getLinks() {
        return links;
    }

    /**
     * The ids of the sub-assets, in the order of their position.
     */
    @Override
    @JsonIgnore
    public List<String> getAssetIds() {
        List<String> ids = new ArrayList<>();
        if (links != null) {
            // Sorts a copy, leaving links.assetIds in received order; the sort is stable, so equal
            // positions keep JSON order. Example: positions 2, 0, 1 for ids c, a, b give [a, b,
            // c], and containers without id are then dropped.
            List<AssetContainer> containers = new ArrayList<>(links.assetIds);
            Collections.sort(containers, (a, b) -> Integer.compare(a.getPosition(), b.getPosition()));
            for (AssetContainer container : containers) {
                if (container.getId() != null) {
                    ids.add(container.getId());
                }
            }
        }
        return ids;
    }

    @Override
    @JsonIgnore
    public List<Content> getAssets() {
        // a story that links no assets has none to load
        return assets == null && getAssetIds().isEmpty() ? Collections.<Content>emptyList() : assets;
    }

    @Override
    public void populateAssets(List<? extends Content> assets) {
        // Copies the argument, which must not be null, so later changes to the caller's list do
        // not reach this asset.
        this.assets = new ArrayList<Content>(assets);
        // The asset flagged as promo image stands in when none came with the content.
        if (promoImage == null && links != null) {
            for (AssetContainer container : links.assetIds) {
                String flags = container.getRelationshipTypeFlags();
                // Substring test on the flags; the loops never stop early, so when several flagged
                // images are found the last one becomes the promo image.
                if (flags != null && flags.contains("PromoImage")) {
                    for (Content asset : assets) {
                        if (asset instanceof ImageImpl && asset.getId().equals(container.getId())) {
                            promoImage = (ImageImpl) asset;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean areAssetsPopulated() {
        // True with no linked ids too, in step with getAssets, which then returns an empty list.
        return assets != null || getAssetIds().isEmpty();
    }

    @Override
    @JsonIgnore
    public List<Content> getHeroSpikes() {
        return heroSpikes;
    }

    @Override
    @JsonIgnore
    public Map<String, String> getHeroSpikesFrontHeadlines() {
        return heroSpikesFrontHeadlines;
    }

    public void setHeroSpikes(List<Content> heroSpikes, Map<String, String> frontHeadlines) {
        this.heroSpikes = heroSpikes;
        this.heroSpikesFrontHeadlines = frontHeadlines;
    }

    @Override
    @JsonIgnore
    public boolean isPromo() {
        // Decided from the raw url, not the canonical one.
        return NewsContent.isPromoContent(url);
    }

    /**
     * Premium when flagged so, or when its protection state is "premium".
     */
    @JsonProperty("premium")
    @Override
    public boolean isPremiumContent() {
        // Serialized under "premium" as this computed value, so a copy read back from that JSON
        // has premium set even without the protection state. The state check ignores case and a
        // null state.
        return premium || "premium".equalsIgnoreCase(contentProtectionState);
    }

    @JsonProperty("adsEnabled")
    @Override
    public boolean areAdsEnabled() {
        return adsEnabled;
    }
}
