/*
 * One body element of an article: a raw type string and value, filled by Jackson or by
 * ArticleImpl's body parser. getType folds the raw type into two kinds: "asset" in any case is an
 * asset reference whose value names the asset, and everything else, including a null or unknown
 * type, is text.
 */
package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alravik.android.content.news.articles.entities.BodyElement;

/**
 * One element of an article body in the JSON: {"type":"text","value":"<p>..</p>"} or
 * {"type":"asset","value":"<asset id>"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BodyElementImpl implements BodyElement {
    private static final long serialVersionUID = 1L;

    @JsonProperty("type")
    private String type;
    @JsonProperty("value")
    private String value;

    /**
     * No-argument constructor for Jackson.
     */
    public BodyElementImpl() {}

    public BodyElementImpl(String type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    @JsonIgnore
    public BodyElementType getType() {
        return "asset".equalsIgnoreCase(type) ? BodyElementType.ASSET_REFERENCE : BodyElementType.TEXT;
    }

    @Override
    public String getValue() {
        return value;
    }
}
