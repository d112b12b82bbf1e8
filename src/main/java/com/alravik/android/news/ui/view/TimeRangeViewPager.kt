/*
 * Measures every page at its natural height, then hands the tallest result to ViewPager as an
 * exact height so the pager wraps its largest page. Both touch callbacks return false, so touches
 * pass through to views beneath and never start a swipe.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * [ViewPager] that sizes itself to the tallest of its pages and ignores all touch input, so the
 * user can't swipe between pages.
 */
class TimeRangeViewPager : androidx.viewpager.widget.ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var highestHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // UNSPECIFIED lets each page report its full height instead of being limited by the
            // pager's own spec; pages of 120 and 200 px give 200.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (child.measuredHeight > highestHeight) {
                highestHeight = child.measuredHeight
            }
        }
        // When there are no children, or all measure 0, the incoming height spec is used
        // unchanged.
        super.onMeasure(
            widthMeasureSpec,
            if (highestHeight != 0) MeasureSpec.makeMeasureSpec(
                highestHeight,
                MeasureSpec.EXACTLY
            ) else heightMeasureSpec
        )
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false
    override fun onTouchEvent(event: MotionEvent): Boolean = false
}
