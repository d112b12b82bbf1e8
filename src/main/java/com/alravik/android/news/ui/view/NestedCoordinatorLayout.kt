/*
 * Makes this coordinator both a nested-scrolling parent for its children and a nested-scrolling
 * child of its own parent. Each scroll sequence runs start, pre-scroll, scroll, stop. At start it
 * opens its own nested scroll upward. Before its children scroll, the outer parent gets the first
 * share and this layout takes only what is left. After they scroll, only the distance nobody used
 * is passed up. At stop it closes its upward scroll.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout

/**
 * A CoordinatorLayout that also takes part in its parent's nested scrolling: scrolls of its
 * children are offered to the parent first, and what they leave over is passed up, so a
 * coordinator inside another one scrolls with it. Off while nested scrolling is disabled.
 */
class NestedCoordinatorLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        val handled = super.onStartNestedScroll(child, target, axes, type)
        // startNestedScroll is written first so it always runs; with handled on the left, `||`
        // would skip it whenever the children's behaviors accepted the scroll.
        return startNestedScroll(axes) || handled
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val parentConsumed = IntArray(2)
        // The outer parent is offered the whole delta before this layout's behaviors see any of
        // it.
        dispatchNestedPreScroll(dx, dy, parentConsumed, null)
        val ownConsumed = IntArray(2)
        // Behaviors get only the remainder. Example: dy 30, the parent takes 10, the behaviors are
        // offered 20 and take 15, so consumed[1] reports 25.
        super.onNestedPreScroll(target, dx - parentConsumed[0], dy - parentConsumed[1], ownConsumed, type)
        consumed[0] = parentConsumed[0] + ownConsumed[0]
        consumed[1] = parentConsumed[1] + ownConsumed[1]
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // The consumed amounts are sent up as zero; only the leftover distance is passed on for
        // the parent to use.
        dispatchNestedScroll(0, 0, dxUnconsumed, dyUnconsumed, null)
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)
        // Ends the upward scroll opened in onStartNestedScroll.
        stopNestedScroll()
    }
}
