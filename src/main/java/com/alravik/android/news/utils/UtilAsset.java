/*
 * Works out the side margin that keeps an article column within 600dp on tablets. It uses the
 * isTablet resource flag and the screen's pixel width.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.news.R;

/**
 * Layout helpers of the article pages.
 */
public class UtilAsset {

    /** Widest an article column grows on a tablet, in dp. */
    private static final int MAX_TABLET_ARTICLE_WIDTH_DP = 600;

    private UtilAsset() {
    }

    /**
     * The side margin, in pixels, that centres an article column of readable width on a tablet;
     * 0 on phones (and without a context).
     */
    public static int getMarginForTabletArticle(Context context) {
        if (context == null || !context.getResources().getBoolean(R.bool.isTablet)) {
            return 0;
        }
        int screenWidth = GraphicalUtilities.getScreenWidthAndHeight(context)[0];
        int maxWidth = FrontUtils.dpToPx(context, MAX_TABLET_ARTICLE_WIDTH_DP);
        // For example, if 600dp comes to 1200px, a 1280px-wide screen gets 40px on each side. A
        // screen narrower than the column gets 0.
        return Math.max(0, (screenWidth - maxWidth) / 2);
    }
}
