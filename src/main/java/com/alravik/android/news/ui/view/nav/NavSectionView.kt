/*
 * Hosts a grid whose adapter and span lookup are rebuilt on every setData, with clicks passed back
 * to the SectionsPresenter. The span lookup asks the presenter for the view type at each position,
 * using the same module and expansion flag that the adapter receives. The adapter and the
 * presenter must therefore agree on what each position holds.
 */
package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.adapter.NavSectionAdapter
import com.alravik.android.news.ui.presenters.SectionsPresenter

/**
 * A section in the sections list: its header over a grid of its subsections, collapsed to the
 * first rows until "view more".
 */
class NavSectionView(context: Context) : FrameLayout(context) {
    private val grid = RecyclerView(context)
    /**
     * The column count is read once, when the view is built.
     */
    private val layoutManager = GridLayoutManager(context, SectionsPresenter.getNumColumns())

    init {
        grid.layoutManager = layoutManager
        // Turned off so the grid does not scroll on its own inside the outer sections list.
        grid.isNestedScrollingEnabled = false
        addView(grid, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setData(navModule: NavModule, presenter: SectionsPresenter, isExpanded: Boolean) {
        val adapter = NavSectionAdapter(navModule, object : NavSectionAdapter.SubsectionClickListener {
            override fun onSectionClicked(subsectionNavModule: NavModule) {
                presenter.onSectionClicked(subsectionNavModule)
            }

            // The presenter's answer is handed straight back to the adapter.
            override fun onViewToggleClicked(): Boolean = presenter.onViewToggleClicked(navModule)
        })
        adapter.setIsExpanded(isExpanded)
        // The header and the view more/less toggle take a whole row, the entries one column each.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // With 3 columns, the header and the toggle each span 3, and entries fill the rows
            // three at a time.
            override fun getSpanSize(position: Int): Int =
                if (SectionsPresenter.getNavSectionAdapterViewType(position, navModule, isExpanded) == SectionsPresenter.NAV_VIEW_TYPE_ENTRY) 1
                else SectionsPresenter.getNumColumns()
        }
        grid.adapter = adapter
    }
}
