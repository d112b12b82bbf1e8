/*
 * Gives each list row a bottom offset of mVerticalSpaceHeight pixels, except rows tagged as
 * undecorated.
 */
package com.alravik.android.news.ui.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing below every list row, except rows tagged [Front.NO_DECORATION_TAG] (the same rule as
 * Front's own list decoration). Open so list screens can lay out columns on top of it.
 */
open class VerticalSpaceItemDecoration(protected val mVerticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // The tag is compared by reference, so only views tagged with that exact object are
        // skipped. An untagged view gets the space.
        if (view.tag !== Front.NO_DECORATION_TAG) {
            outRect.bottom = mVerticalSpaceHeight
        }
    }
}
