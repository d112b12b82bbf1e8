package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.presenters.SectionsPresenter
import java.util.Locale

/** A promo (marketplace) row of the sections tab: its name; a tap opens it. */
class MarketplaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun setData(navModule: NavModule, presenter: SectionsPresenter) {
        text = navModule.displayName?.uppercase(Locale.US)
        setOnClickListener { presenter.onSectionClicked(navModule) }
    }
}
