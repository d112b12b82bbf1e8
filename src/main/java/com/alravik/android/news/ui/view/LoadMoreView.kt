/*
 * Footer row that inflates the load_more_view layout into itself. It spans the parent's width and
 * wraps its height. All three constructors do the same two steps, so the view looks the same
 * whether it is built from code or inflated from XML.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.alravik.android.news.R

class LoadMoreView : LinearLayout {

    constructor(context: Context) : super(context) {
        // Set before inflation, these params stay in effect unless a parent adds the view with its
        // own params.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.load_more_view, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.load_more_view, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.load_more_view, this)
    }
}
