/*
 * Jackson fills the alert list through setArticles.
 */
package com.alravik.android.content.news.articles.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The current breaking news alerts of a site, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakingNewsFeed implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, so a feed without an articles field still has a list.
     */
    private List<BreakingNewsArticle> articles = new ArrayList<>();

    public List<BreakingNewsArticle> getArticles() {
        return articles;
    }

    public void setArticles(List<BreakingNewsArticle> articles) {
        // Null becomes an empty list, so getArticles never returns null and
        // BreakingNewsFeedListenerWrapper can filter it without a null check.
        this.articles = articles == null ? new ArrayList<BreakingNewsArticle>() : articles;
    }
}
