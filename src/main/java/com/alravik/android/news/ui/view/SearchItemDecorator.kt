/*
 * Adds spacing around search results, laid out either as a single list or as a grid whose column
 * count comes from a resource, with an optional pair of leading items placed before the grid.
 */
package com.alravik.android.news.ui.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.news.R

/**
 * Item decorator for the Search recyclerview uses
 * how many columns and how is arranged data
 */
class SearchItemDecorator(mVerticalSpaceHeight: Int) : VerticalSpaceItemDecoration(mVerticalSpaceHeight) {

    /**
     * When true, positions 0 and 1 sit outside the grid, and the column math starts at position 2.
     */
    var sectionSearchIncluded: Boolean = false;

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val context = parent.context
        val numColumns = context.resources.getInteger(R.integer.numberOfFrontCols)
        val itemPosition = parent.getChildAdapterPosition(view)
        if (numColumns == 1) {
            if (itemPosition == 0) {
                outRect.top = mVerticalSpaceHeight
            }
            outRect.bottom = mVerticalSpaceHeight
        } else {
            if (sectionSearchIncluded) {
                if (itemPosition == 0 || itemPosition == 1) {
                    outRect.top = mVerticalSpaceHeight
                } else if (itemPosition -2 < numColumns) {
                    outRect.top = mVerticalSpaceHeight
                }
                outRect.bottom = mVerticalSpaceHeight
                // With 3 columns, position 3 gives (3-2)%3=1 and gets right space, while position
                // 4 gives 2 and does not, so the last column has no right gap.
                if (itemPosition >= 2 && (itemPosition -2) % numColumns < numColumns - 1) {
                    outRect.right = mVerticalSpaceHeight
                }
            } else {
                if (itemPosition < numColumns) {
                    outRect.top = mVerticalSpaceHeight
                }
                outRect.bottom = mVerticalSpaceHeight
                if (itemPosition % numColumns < numColumns - 1) {
                    outRect.right = mVerticalSpaceHeight
                }
            }
        }
    }
}
