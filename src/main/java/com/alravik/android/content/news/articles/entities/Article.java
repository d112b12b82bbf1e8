package com.alravik.android.content.news.articles.entities;

import java.util.List;

/**
 * A text story: its body as elements, in order.
 */
public interface Article extends Content {
    List<BodyElement> getBodyElements();

    String getAuthoringTypeCode();
}
