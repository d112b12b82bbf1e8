/*
 * Caps the width offered to LinearLayout's measurement while keeping the parent's measure mode.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout no wider than MAX_WIDTH_DP, so a dialog-like panel keeps a readable width on
 * tablets and in landscape.
 */
class MaxWidthLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Computed once at construction, from the screen density at that time.
     */
    private val maxWidthPx = (MAX_WIDTH_DP * resources.displayMetrics.density).toInt()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // At density 2.0 the cap is 960 px: a 1200 px offer is cut to 960, while a 700 px offer
        // passes unchanged.
        val spec = if (width > maxWidthPx) {
            MeasureSpec.makeMeasureSpec(maxWidthPx, MeasureSpec.getMode(widthMeasureSpec))
        } else {
            widthMeasureSpec
        }
        super.onMeasure(spec, heightMeasureSpec)
    }

    companion object {
        const val MAX_WIDTH_DP = 480
    }
}
