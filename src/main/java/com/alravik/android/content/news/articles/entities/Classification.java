/*
 * Four levels of the section path, each with its own getter, plus a display name.
 */
package com.alravik.android.content.news.articles.entities;

import java.io.Serializable;

/**
 * Where a content sits in the site's section tree (section/subsection/topic/subtopic).
 */
public interface Classification extends Serializable {
    String getSection();

    String getSubsection();

    String getTopic();

    String getSubtopic();

    String getDisplayName();
}
