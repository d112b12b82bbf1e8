/*
 * Full-width header that inflates front_big_story_header into itself and exposes the root and its
 * title TextView for callers to fill. All three constructors do the same setup, so both lateinit
 * fields are set before any caller can touch them. Because inflate attaches to this view, it
 * returns the header itself, and findViewById searches its new children.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

class FrontBigStoryHeader : FrameLayout {

	lateinit var view: View
	lateinit var title: TextView

	constructor(context: Context) : super(context) {
		layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		view = inflate(context, R.layout.front_big_story_header, this)

		title = view.findViewById(R.id.title)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		view = inflate(context, R.layout.front_big_story_header, this)

		title = view.findViewById(R.id.title)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
		view = inflate(context, R.layout.front_big_story_header, this)

		title = view.findViewById(R.id.title)
	}
}
