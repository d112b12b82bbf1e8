/*
 * Full-width, content-high row that inflates continuous_load_more_view into itself. The three
 * constructors repeat the same setup, so the view looks the same whether it is built in code or
 * from XML. The LinearLayout params set here can be replaced by a parent when the view is added.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.alravik.android.news.R

class ContinuousLoadMoreView : LinearLayout {

	constructor(context: Context) : super(context) {
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		inflate(context, R.layout.continuous_load_more_view, this)
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		inflate(context, R.layout.continuous_load_more_view, this)
	}

	constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
		layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
		inflate(context, R.layout.continuous_load_more_view, this)
	}
}
