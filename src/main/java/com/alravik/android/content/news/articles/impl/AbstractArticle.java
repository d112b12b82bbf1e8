package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.BodyElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A text story; subclasses hold the body elements.
 */
public abstract class AbstractArticle extends ContentImpl implements Article {
    private static final long serialVersionUID = 1L;

    protected String authoringTypeCode;

    public AbstractArticle() {
        type = ContentType.TEXT.getCanonicalName();
    }

    public abstract List<BodyElementImpl> getInternalBodyElements();

    public abstract void setBodyElements(List<BodyElementImpl> bodyElements);

    @Override
    public List<BodyElement> getBodyElements() {
        return new ArrayList<BodyElement>(getInternalBodyElements());
    }

    @Override
    public String getAuthoringTypeCode() {
        return authoringTypeCode;
    }

    public void setAuthoringTypeCode(String authoringTypeCode) {
        this.authoringTypeCode = authoringTypeCode;
    }
}
