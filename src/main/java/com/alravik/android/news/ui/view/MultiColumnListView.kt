/*
 * Recomputes the grid's column count on every measure from the width offered.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A list that lays its rows out in as many columns as fit its width, one column of at least
 * [MIN_COLUMN_WIDTH_DP] per column: one on phones, more on tablets.
 */
class MultiColumnListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val minColumn = MIN_COLUMN_WIDTH_DP * resources.displayMetrics.density
        // Divides the width in pixels by the minimum column width and truncates. At density 2.0
        // the minimum is 720 px, so 1500 px gives 2 columns; widths below one column, including 0,
        // still get 1.
        numColumns = (width / minColumn).toInt().coerceAtLeast(1)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        private const val MIN_COLUMN_WIDTH_DP = 360
    }
}
