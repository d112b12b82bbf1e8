/*
 * Base for text stories on ContentImpl. The constructor fixes the type to text, and subclasses own
 * the body storage behind getInternalBodyElements and setBodyElements. The remaining values derive
 * from shared asset state: the ssts classification, the loaded sub-assets and the protection
 * state.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.BodyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A text story; subclasses hold the body elements.
 */
public abstract class AbstractArticle extends ContentImpl implements Article {
    private static final long serialVersionUID = 1L;

    protected String authoringTypeCode;
    protected String subHead;
    protected String logoUrl;
    protected String series;

    public AbstractArticle() {
        // Set up front so an article made in code, not read from JSON, still reports itself as
        // text.
        type = ContentType.TEXT.getCanonicalName();
    }

    public abstract List<BodyElementImpl> getInternalBodyElements();

    public abstract void setBodyElements(List<BodyElementImpl> bodyElements);

    @Override
    public List<BodyElement> getBodyElements() {
        // A new list on each call, typed as the public interface; changes to it leave the
        // subclass's body untouched.
        return new ArrayList<BodyElement>(getInternalBodyElements());
    }

    @Override
    public String getAuthoringTypeCode() {
        return authoringTypeCode;
    }

    public void setAuthoringTypeCode(String authoringTypeCode) {
        this.authoringTypeCode = authoringTypeCode;
    }

    @Override
    public String getSubHead() {
        return subHead;
    }

    @Override
    public String getLogoUrl() {
        return logoUrl;
    }

    @Override
    public String getSeries() {
        return series;
    }

    @Override
    @JsonIgnore
    public String getSection() {
        Classification classification = getClassification();
        return classification == null ? null : classification.getSection();
    }

    @Override
    public boolean hasVideo() {
        // A null asset list counts as having no video.
        if (getAssets() != null) {
            for (Content asset : getAssets()) {
                if (asset instanceof Video) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    @JsonIgnore
    public Asset getNotificationAsset() {
        if (getAssets() != null) {
            for (Content asset : getAssets()) {
                ContentType type = asset.getContentType();
                // The first sub-asset, in list order, that is an Asset but neither an image nor a
                // text wins.
                if (asset instanceof Asset && type != ContentType.IMAGE && type != ContentType.TEXT) {
                    return (Asset) asset;
                }
            }
        }
        // Fallback when no such sub-asset exists; Image extends Asset so the cast holds, and the
        // result is null when there is no promo image.
        return (Asset) getPromoImage();
    }

    @Override
    @JsonIgnore
    public boolean isMeteredContent() {
        // Compared ignoring case; calling equalsIgnoreCase on the literal makes a null state
        // simply not metered.
        return "metered".equalsIgnoreCase(contentProtectionState);
    }
}
