/*
 * Wraps the platform's HTML parser so that callers take the mode constants from here and a null
 * source never reaches the parser; the constants pass through unchanged from android.text.Html.
 */
package com.alravik.android.news.utils;

import android.text.Spanned;

/**
 * Reads the small HTML snippets of configs and strings (entities, bold, links) into styled text,
 * with the platform's flags (FROM_HTML_MODE_LEGACY 0, FROM_HTML_MODE_COMPACT 63).
 */
public class Html {

    public static final int FROM_HTML_MODE_LEGACY = android.text.Html.FROM_HTML_MODE_LEGACY;
    public static final int FROM_HTML_MODE_COMPACT = android.text.Html.FROM_HTML_MODE_COMPACT;

    private Html() {
    }

    /**
     * Null reads as empty text.
     */
    public static Spanned fromHtml(String source, int flags) {
        return android.text.Html.fromHtml(source != null ? source : "", flags);
    }
}
