/*
 * Closed set of feed kinds a section front can add beside its own.
 */
package com.alravik.android.content.news.articles.entities;

/**
 * The kinds of secondary feeds a section front can show besides its own.
 */
public enum SectionType {
    STANDARD,
    LOCAL,
    POPULAR,
    CAUGHTUP,
    EDITORSPICKS
}
