package com.alravik.android.news.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing of a media front's cards: below each card, and between the two columns of a tablet
 * grid. The footer closing a VR front (its last row) gets none.
 */
class MediaSpaceItemDecoration(private val spacing: Int, private val hasFooter: Boolean) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        if (hasFooter && position == state.itemCount - 1) return
        outRect.bottom = spacing
        val params = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val layoutManager = parent.layoutManager as? GridLayoutManager ?: return
        if (params.spanSize < layoutManager.spanCount) {
            // a half-width card: half the gap on its inner side
            if (params.spanIndex == 0) outRect.right = spacing / 2 else outRect.left = spacing / 2
        }
    }
}
