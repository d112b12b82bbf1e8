package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull to refresh whose content tells, through [OnChildScrollUpListener], whether it can still
 * scroll up (and so whether a pull means scrolling rather than refreshing).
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

    override fun canChildScrollUp(): Boolean =
        onChildScrollUpListener?.canChildScrollUp() ?: super.canChildScrollUp()
}
