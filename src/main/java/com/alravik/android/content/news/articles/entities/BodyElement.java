/*
 * Typed body paragraphs: getType tells whether getValue holds HTML or an asset id, so callers must
 * check it before using the value.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * One paragraph of an article body: HTML text, or a reference to one of the article's assets.
 */
public interface BodyElement extends Serializable {
    enum BodyElementType {
        TEXT,
        ASSET_REFERENCE
    }

    BodyElementType getType();

    /**
     * The HTML of a text element, or the id of the referenced asset.
     */
    String getValue();
}
