/*
 * While attached, visibility is checked before each draw, and once more when a listener is set.
 * The first check that finds the pager shown, with some part of it inside the window, sets seen
 * and calls the listener.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewTreeObserver
import androidx.viewpager.widget.ViewPager

/**
 * The gallery pager inside articles, fronts and landing pages. It reports, once, the first time
 * any part of it is on screen, so the gallery's first slide is tracked when it is seen rather than
 * when the list builds it.
 */
class InlineViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    interface ScreenEventListener {
        fun onFirstTimeVisible()
    }

    private var screenEventListener: ScreenEventListener? = null
    /**
     * Never reset, so the report happens once per instance, even after a detach and reattach or a
     * new listener.
     */
    private var seen = false
    private val visibleRect = Rect()
    private val visibilityCheck = ViewTreeObserver.OnPreDrawListener {
        checkVisible()
        // Returning true lets the frame draw; the check never cancels a draw.
        true
    }

    fun setScreenEventListener(listener: ScreenEventListener?) {
        screenEventListener = listener
        checkVisible()
    }

    private fun checkVisible() {
        val listener = screenEventListener ?: return
        if (!seen && isShown && getGlobalVisibleRect(visibleRect)) {
            seen = true
            listener.onFirstTimeVisible()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnPreDrawListener(visibilityCheck)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnPreDrawListener(visibilityCheck)
        super.onDetachedFromWindow()
    }
}
