/*
 * Reads the screen size in pixels from the context's display metrics, returning width then height
 * as a two-element array.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for layouts sized in code.
 */
public class GraphicalUtilities {

    private GraphicalUtilities() {
    }

    /**
     * The screen's width and height in pixels, in that order.
     */
    public static int[] getScreenWidthAndHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
