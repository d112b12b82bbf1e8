/*
 * Ad module with a fixed log tag and no section URL, listeners or big-story targeting, which uses
 * poster positions.
 */
package com.alravik.android.news.ui.view.frontmodule.ad

import android.content.Context

class SimpleFrontAdModule(context: Context,
                          adCount: Int,
                          cst: String?,
                          ssts: String?,
                          logString: String = "SimpleFront")
    : FrontAdModule(context, adCount, cst, ssts, logString = logString) {

    /**
     * Here PARAMOUNT_AD_COUNT gets no special position and falls through to the bottom poster.
     */
    override fun getAdPosition(adCount: Int): String {
        return if (adCount == 0) {
            "section_front_top_poster"
        } else {
            "section_front_bottom_poster"
        }
    }
}
