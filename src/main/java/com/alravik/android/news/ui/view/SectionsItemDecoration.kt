package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.roundToInt

/**
 * Draws a divider below items unless the item view is tagged
 * with the value -1
 */
class SectionsItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private var mDivider: Drawable?
    private val attrs = intArrayOf(android.R.attr.listDivider)
    private val mBounds = Rect()

    init {
        val a = context.obtainStyledAttributes(attrs)
        mDivider = a.getDrawable(0)
        a.recycle()
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.layoutManager == null) {
            return
        }
        drawDivider(c, parent)
    }

    /**
     * Draws the divider at the bottom of each child of the RecyclerView.
     *
     * @param c      Canvas to draw into
     * @param parent RecyclerView to add dividers to
     */
    private fun drawDivider(c: Canvas, parent: RecyclerView) {
        // A local copy lets the null check cover the whole loop.
        val mDivider = mDivider
        if (mDivider != null) {
            c.save()
            val left: Int
            val right: Int
            // With clipToPadding on, dividers stay inside the padding and drawing is clipped to
            // it; otherwise they span the full width.
            if (parent.clipToPadding) {
                left = parent.paddingLeft
                right = parent.width - parent.paddingRight
                c.clipRect(left, parent.paddingTop, right,
                    parent.height - parent.paddingBottom)
            } else {
                left = 0
                right = parent.width
            }
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                // Skip any purposely not decorated views
                val holderTag = child.tag
                // A view whose tag is the Int -1 gets no divider; any other tag, or none, still
                // gets one.
                if (holderTag == NO_DECORATION) {
                    continue
                }
                parent.getDecoratedBoundsWithMargins(child, mBounds)
                // Adding translationY keeps the divider under the child while the child moves
                // during animation.
                val bottom = mBounds.bottom + child.translationY.roundToInt()
                // The divider sits inside the bottom of the decorated bounds, taking its own
                // height upward.
                val top = bottom - mDivider.intrinsicHeight
                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
            c.restore()
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Skip any purposely not decorated views
        val holderTag = view.tag
        if (holderTag == NO_DECORATION) {
            // Offsets are cleared for undecorated views before the base call, which leaves the
            // rect as it is.
            outRect.set(0, 0, 0, 0)
        }
        super.getItemOffsets(outRect, view, parent, state)
    }

    companion object {
        const val NO_DECORATION = -1
    }
}
