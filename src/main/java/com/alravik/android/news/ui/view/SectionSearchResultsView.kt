/*
 * Builds the matched-section rows. Each setData call rebuilds all the rows from the given list.
 * Every row is a tappable text that reports its section to the listener property.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.nav.entities.NavModule

/**
 * The sections whose names match a search, one tappable row each, above the search's stories.
 */
class SectionSearchResultsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface SectionSearchClickListener {
        fun onSectionClicked(section: NavModule)
    }

    var sectionSearchClickListener: SectionSearchClickListener? = null

    init {
        orientation = VERTICAL
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setData(sections: List<NavModule>) {
        // Clears the old rows first, so repeated calls replace them; an empty list leaves no rows.
        removeAllViews()
        // 16dp in pixels, e.g. 32px at density 2.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val outValue = TypedValue()
        // Resolved once and shared, so every row gets the theme's standard touch ripple.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        for (section in sections) {
            addView(TextView(context).apply {
                text = section.displayName
                textSize = 16f
                setPadding(padding, padding, padding, padding)
                setBackgroundResource(outValue.resourceId)
                // The listener is read at click time, so a listener set after binding still gets
                // the click.
                setOnClickListener { sectionSearchClickListener?.onSectionClicked(section) }
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
    }
}
