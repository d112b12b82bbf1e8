package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [spacingDp] between the cells of a grid of [spanCount] columns, none at the outer
 * edges.
 */
class CrosswordsItemDecoration(context: Context, spacingDp: Int, private val spanCount: Int) :
    RecyclerView.ItemDecoration() {

    private val spacing = Math.round(spacingDp * context.resources.displayMetrics.density)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        val column = position % spanCount
        outRect.left = column * spacing / spanCount
        outRect.right = spacing - (column + 1) * spacing / spanCount
        outRect.top = if (position >= spanCount) spacing else 0
    }
}
