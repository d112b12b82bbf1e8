/*
 * Quote asset: the quoted text and whom it is attributed to.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * A quote set apart in an article body.
 */
public interface PullQuote extends Asset {
    String getPullQuote();

    String getAttribution();
}
