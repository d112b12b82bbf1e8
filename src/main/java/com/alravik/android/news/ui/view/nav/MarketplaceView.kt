/*
 * A padded label in a frame. setData shows the module's display name and sends taps to the
 * presenter the same way a section tap is sent. Each setData call replaces the click listener, so
 * a reused view always acts on the last module it was given.
 */
package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.R
import com.alravik.android.news.ui.presenters.SectionsPresenter

/**
 * A promotional entry of the sections list (a marketplace link): its name, opening it on tap.
 */
class MarketplaceView(context: Context) : FrameLayout(context) {
    private val label = TextView(context)

    init {
        // 16dp converted to pixels, used on all four sides.
        val padding = (16 * resources.displayMetrics.density).toInt()
        label.setPadding(padding, padding, padding, padding)
        label.setTextColor(ContextCompat.getColor(context, R.color.standard_prominent_text_color))
        addView(label, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(navModule: NavModule, presenter: SectionsPresenter) {
        label.text = navModule.displayName
        setOnClickListener { presenter.onSectionClicked(navModule) }
    }
}
