/*
 * Splits an SSTS path into four levels once, when the object is built, and each level getter reads
 * its own index. The display name comes from the same Ssts, and toString gives back the whole
 * path, including any levels past the fourth.
 */
package com.alravik.android.content.news.articles.impl;

import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.impl.contentapi.Ssts;

/**
 * Reads the section levels from the SSTS path: "news/politics/elections" is section "news",
 * subsection "politics", topic "elections"; missing levels are empty.
 */
public class ClassificationImpl implements Classification {
    private static final long serialVersionUID = 1L;

    /**
     * Always four entries and never null. Levels the path lacks are empty strings, and parts
     * beyond the fourth are dropped.
     */
    private final String[] levels = new String[4];
    private final String displayName;
    private final String path;

    public ClassificationImpl(Ssts ssts) {
        // A null path is treated like an empty one, so split gives a single empty part and all
        // four levels are empty.
        path = ssts.getPath() == null ? "" : ssts.getPath();
        String[] parts = path.split("/");
        for (int i = 0; i < levels.length; i++) {
            // For "news/politics" the array has length 2, so the levels become "news", "politics",
            // "" and "".
            levels[i] = i < parts.length ? parts[i] : "";
        }
        displayName = ssts.getDisplayName();
    }

    @Override
    public String getSection() {
        return levels[0];
    }

    @Override
    public String getSubsection() {
        return levels[1];
    }

    @Override
    public String getTopic() {
        return levels[2];
    }

    @Override
    public String getSubtopic() {
        return levels[3];
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return path;
    }
}
