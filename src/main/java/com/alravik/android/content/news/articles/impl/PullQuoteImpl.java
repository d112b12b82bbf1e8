/*
 * Holds a pull-quote content whose quote text and attribution are read into private fields with
 * read-only getters. Everything else it has comes from ContentImpl.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.PullQuote;

/**
 * A pull quote: "pullQuote" text and "attribution".
 */
public class PullQuoteImpl extends ContentImpl implements PullQuote {
    private static final long serialVersionUID = 1L;

    private String pullQuote;
    private String attribution;

    @Override
    public String getPullQuote() {
        return pullQuote;
    }

    @Override
    public String getAttribution() {
        return attribution;
    }
}
