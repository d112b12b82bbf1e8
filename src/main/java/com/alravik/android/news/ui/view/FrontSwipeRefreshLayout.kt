/*
 * SwipeRefreshLayout starts a refresh pull only when canChildScrollUp is false. This override
 * hands that decision to the listener when one is set, and otherwise keeps the default check of
 * the direct child.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * A pull-to-refresh layout that asks its listener whether the content can still scroll up, for
 * content that is not its direct scrolling child.
 */
class FrontSwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {

    interface OnChildScrollUpListener {
        fun canChildScrollUp(): Boolean
    }

    private var onChildScrollUpListener: OnChildScrollUpListener? = null

    fun setOnChildScrollUpListener(listener: OnChildScrollUpListener?) {
        onChildScrollUpListener = listener
    }

    /**
     * Setting the listener back to null restores the default check.
     */
    override fun canChildScrollUp(): Boolean =
        onChildScrollUpListener?.canChildScrollUp() ?: super.canChildScrollUp()
}
