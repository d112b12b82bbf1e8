package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.adapter.NavSectionAdapter
import com.alravik.android.news.ui.presenters.SectionsPresenter

/**
 * One section of the sections tab: its header across the row, its subsections in columns, and a
 * more/less toggle across the row.
 */
class NavSectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        isNestedScrollingEnabled = false
    }

    fun setData(navModule: NavModule, presenter: SectionsPresenter, isExpanded: Boolean) {
        val columns = SectionsPresenter.getNumColumns()
        val sectionAdapter = NavSectionAdapter(navModule, object : NavSectionAdapter.SubsectionClickListener {
            override fun onSectionClicked(subsectionNavModule: NavModule) {
                presenter.onSectionClicked(subsectionNavModule)
            }

            override fun onViewToggleClicked(): Boolean = presenter.onViewToggleClicked(navModule)
        })
        sectionAdapter.setIsExpanded(isExpanded)
        layoutManager = GridLayoutManager(context, columns).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                    if (sectionAdapter.getItemViewType(position) == SectionsPresenter.VIEW_TYPE_ENTRY) 1 else columns
            }
        }
        adapter = sectionAdapter
    }
}
