/*
 * Picks the ad page type from a classification and the video promo placement from the device's
 * tablet flag.
 */
package com.alravik.android.ads

import android.content.Context
import com.alravik.android.content.news.articles.entities.Classification
import com.alravik.android.news.R

/** The home front has no section (or the section "home"); every other front is a section front. */
fun Classification?.getFrontPageType(): AdUtility.PageType {
    val section = this?.section
    // A null classification or a null or empty section counts as the home front, and "Home" also
    // matches because the compare ignores case.
    return if (section.isNullOrEmpty() || section.equals("home", ignoreCase = true))
        AdUtility.PageType.HOME_FRONT else AdUtility.PageType.SECTION_FRONT
}

/** The video player's promo placement for this device, handed to the video screen for its preroll. */
fun getPlayerTypePromo(context: Context): String =
    if (context.resources.getBoolean(R.bool.isTablet)) "tablet_promo" else "phone_promo"
