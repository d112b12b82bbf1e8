/*
 * Wraps a vertical list backed by SectionsAdapter. Each setData builds a new SectionsPresenter
 * bound to the fragment and this view, and a new adapter for the navigation's modules, then
 * applies the expanded module. expandedModule can be read so a host can keep it, and the scroll
 * state is saved and restored through the layout manager.
 */
package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.os.Parcelable
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.news.adapter.SectionsAdapter
import com.alravik.android.news.ui.fragment.SectionsFragment
import com.alravik.android.news.ui.presenters.SectionsPresenter
import com.alravik.android.news.ui.view.SectionsItemDecoration

/**
 * The sections tab: the nav config's top-level modules, a section expanded at a time.
 */
class SectionsView(context: Context?) : FrameLayout(context) {
    /**
     * Built on the view's own context rather than on the nullable constructor argument.
     */
    private val list = RecyclerView(this.context)
    private var adapter: SectionsAdapter? = null

    var expandedModule: NavModule? = null
        private set

    init {
        list.layoutManager = LinearLayoutManager(this.context)
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setData(fragment: SectionsFragment, navigation: Navigation, expandedModule: NavModule?) {
        val sectionsAdapter = SectionsAdapter(navigation.modules, SectionsPresenter(fragment, this))
        adapter = sectionsAdapter
        list.adapter = sectionsAdapter
        // Keeps a repeated setData from stacking another decoration on the list.
        if (list.itemDecorationCount == 0) {
            list.addItemDecoration(SectionsItemDecoration(context))
        }
        // Runs after the new adapter is attached, so that adapter receives the value.
        setExpandedModule(expandedModule)
    }

    fun setExpandedModule(module: NavModule?) {
        expandedModule = module
        // Before the first setData only the field changes; setData then replaces it with its own
        // argument.
        adapter?.setExpandedModule(module)
    }

    fun saveScrollState(): Parcelable? = list.layoutManager?.onSaveInstanceState()

    fun restoreScrollState(state: Parcelable?) {
        // A null state leaves the scroll position unchanged.
        state?.let { list.layoutManager?.onRestoreInstanceState(it) }
    }

    fun resetScroll() {
        list.scrollToPosition(0)
    }

    fun onDestroy() {
        // Detaching the adapter lets go of it and of the presenter, which holds the fragment and
        // this view.
        list.adapter = null
        adapter = null
    }
}
