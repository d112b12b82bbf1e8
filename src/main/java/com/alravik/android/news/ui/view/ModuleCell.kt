/*
 * Decides short width from the laid-out width, falling back to the measured width before layout.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * One cell of a tablet grouping layout. A cell narrower than 40% of the screen is short: its card
 * uses the short headline style.
 */
class ModuleCell @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun isShortWidth(): Boolean {
        val cellWidth = if (width > 0) width else measuredWidth
        // A cell not yet measured is never short. On a 1600 px wide screen the limit is 640 px, so
        // a 600 px cell is short and a 700 px cell is not.
        return cellWidth > 0 && cellWidth < resources.displayMetrics.widthPixels * 0.4f
    }
}
