/*
 * Sets each card's offsets from its adapter position, so the spacing value, in pixels, is applied
 * per card rather than per gap.
 */
package com.alravik.android.news.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces the cards of a photo or video front: a gap above the first card and below every card.
 * A VR front ends with its footer link, which sits flush under the last card.
 */
class MediaSpaceItemDecoration(private val spacing: Int, private val isVRMediaFront: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        // With 5 items, the VR footer is position 4 and gets no top or bottom gap.
        if (isVRMediaFront && position == count - 1) {
            outRect.set(0, 0, 0, 0)
            return
        }
        outRect.set(0, if (position == 0) spacing else 0, 0, spacing)
    }
}
