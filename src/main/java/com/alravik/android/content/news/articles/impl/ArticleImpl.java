package com.alravik.android.content.news.articles.impl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * An article as the content API sends it; its body is the JSON "body" list.
 */
public class ArticleImpl extends AbstractArticle {
    private static final long serialVersionUID = 1L;

    @JsonProperty("body")
    private List<BodyElementImpl> body = new ArrayList<>();

    @Override
    @JsonIgnore
    public List<BodyElementImpl> getInternalBodyElements() {
        return body;
    }

    @Override
    @JsonProperty("body")
    public void setBodyElements(List<BodyElementImpl> bodyElements) {
        body = bodyElements == null ? new ArrayList<BodyElementImpl>() : bodyElements;
    }
}
