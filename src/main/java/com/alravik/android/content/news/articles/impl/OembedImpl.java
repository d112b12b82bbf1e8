/*
 * Holds an embed content whose html and provider name are read into private fields with read-only
 * getters. Everything else comes from ContentImpl.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Oembed;

/**
 * An embed: "html" and "providerName".
 */
public class OembedImpl extends ContentImpl implements Oembed {
    private static final long serialVersionUID = 1L;

    private String html;
    private String providerName;

    @Override
    public String getHtml() {
        return html;
    }

    @Override
    public String getProviderName() {
        return providerName;
    }
}
