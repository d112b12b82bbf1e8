/*
 * A vertical, non-reversed LinearLayoutManager whose only change is the extra layout space.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays the vertical gallery out top to bottom. Slides are tall images, so an extra screen of
 * rows is laid out ahead, letting the next slide's image start loading before it scrolls in.
 */
class VerticalGalleryLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        // One full list height before and after the visible area; index 0 is the start side, 1 the
        // end.
        val extra = height
        extraLayoutSpace[0] = extra
        extraLayoutSpace[1] = extra
    }
}
