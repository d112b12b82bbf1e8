/*
 * animateFadeOut is called directly on rows about to be replaced, and animateChange undoes its
 * transparency when those rows are bound again.
 */
package com.alravik.android.news.ui.front

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

/**
 * The fronts' item animator: the default one, plus a fade out of rows about to be replaced (the
 * local stories while another publication loads).
 */
class FrontItemAnimator : DefaultItemAnimator() {

    /** Fades the row's view out; a position with no bound holder (null) is skipped. */
    fun animateFadeOut(holder: RecyclerView.ViewHolder?) {
        val view = holder?.itemView ?: return
        // Lasts as long as a removal animation; alpha stays at 0 until animateChange restores it.
        view.animate().alpha(0f).setDuration(removeDuration).start()
    }

    /** A rebound row is shown again at full opacity. */
    override fun animateChange(
        oldHolder: RecyclerView.ViewHolder, newHolder: RecyclerView.ViewHolder,
        fromX: Int, fromY: Int, toX: Int, toY: Int
    ): Boolean {
        // Without this, a row faded by animateFadeOut would stay invisible after rebinding.
        newHolder.itemView.alpha = 1f
        return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY)
    }
}
