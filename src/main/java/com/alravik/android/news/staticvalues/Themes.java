package com.alravik.android.news.staticvalues;

import android.content.Context;

/**
 * <p>
 * Article text themes. The theme's name is what is stored in the preferences (looked up again
 * with valueOf); each theme gives the article body text size in scaled pixels (sp), larger on
 * tablets.
 * </p>
 */
public enum Themes {
    SMALL(14f),
    MEDIUM(16f),
    LARGE(19f),
    EXTRA_LARGE(22f);

    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final float TABLET_SCALE = 1.25f;

    private final float articleTextSize;

    Themes(float articleTextSize) {
        this.articleTextSize = articleTextSize;
    }

    public static Themes getDefaultTheme() {
        return MEDIUM;
    }

    /**
     * @return the article body text size in sp for this theme on the given device
     */
    public float getArticleTextSize(Context context) {
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
        return isTablet ? articleTextSize * TABLET_SCALE : articleTextSize;
    }
}
