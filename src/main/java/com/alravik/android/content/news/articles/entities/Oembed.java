/*
 * Embedded third-party item exposing its markup and provider name.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * An embedded third-party item (post, map, poll): its HTML and the URL it comes from.
 */
public interface Oembed extends Asset {
    String getHtml();

    String getProviderName();
}
