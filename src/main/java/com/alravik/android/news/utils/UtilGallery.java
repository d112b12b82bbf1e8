/*
 * Sets up an inline gallery pager so that part of the following slide shows at its right edge.
 */
package com.alravik.android.news.utils;

import androidx.viewpager.widget.ViewPager;

/**
 * Helpers of the inline galleries of article pages.
 */
public class UtilGallery {

    /** How much of the next slide shows beside the current one, and the gap between them, in dp. */
    private static final int PEEK_DP = 40;
    private static final int PAGE_GAP_DP = 8;

    private UtilGallery() {
    }

    /**
     * Lets the next slide peek in at the pager's right edge, a hint that the gallery swipes.
     */
    public static void setGalleryPeekWidth(ViewPager pager) {
        // Without this, the pager clips its pages to the area inside the padding, and the peeking
        // slide would not be drawn.
        pager.setClipToPadding(false);
        // The right padding is replaced, not added to, so calling this twice still leaves 40dp.
        pager.setPadding(pager.getPaddingLeft(), pager.getPaddingTop(),
                FrontUtils.dpToPx(pager.getContext(), PEEK_DP), pager.getPaddingBottom());
        pager.setPageMargin(FrontUtils.dpToPx(pager.getContext(), PAGE_GAP_DP));
    }
}
