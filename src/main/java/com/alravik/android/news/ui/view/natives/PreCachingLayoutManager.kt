/*
 * Gives the vertical list extra layout room past its bottom edge, equal to the screen height, so
 * items there are created and bound before they scroll in.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list that lays out one screen height beyond what is visible, so the next article
 * paragraphs and images are ready before they scroll in.
 */
class PreCachingLayoutManager(private val context: Context) : LinearLayoutManager(context) {

    override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
        val extra = context.resources.displayMetrics.heightPixels
        // Slot 0 is extra space at the start (top) and slot 1 is extra space at the end, both in
        // pixels: a 2000 px tall screen lays out 2000 px below the viewport and none above.
        extraLayoutSpace[0] = 0
        extraLayoutSpace[1] = extra
    }
}
