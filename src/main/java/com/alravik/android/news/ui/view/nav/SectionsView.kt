package com.alravik.android.news.ui.view.nav

import android.content.Context
import android.os.Parcelable
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.Navigation
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.adapter.SectionsAdapter
import com.alravik.android.news.ui.fragment.SectionsFragment
import com.alravik.android.news.ui.presenters.SectionsPresenter

/** The sections tab's list: one row per top nav module, one section expanded at a time. */
class SectionsView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) :
    RecyclerView(context!!, attrs) {

    private var sectionsAdapter: SectionsAdapter? = null

    init {
        layoutManager = LinearLayoutManager(context)
    }

    val expandedModule: NavModule?
        get() = sectionsAdapter?.expandedModule

    fun setData(fragment: SectionsFragment, navigation: Navigation, expandedModule: NavModule?) {
        val adapter = SectionsAdapter(navigation.modules, SectionsPresenter(fragment, this))
        adapter.setExpandedModule(expandedModule)
        sectionsAdapter = adapter
        this.adapter = adapter
    }

    fun setExpandedModule(module: NavModule?) {
        sectionsAdapter?.setExpandedModule(module)
    }

    fun saveScrollState(): Parcelable? = layoutManager?.onSaveInstanceState()

    fun restoreScrollState(state: Parcelable?) {
        state?.let { layoutManager?.onRestoreInstanceState(it) }
    }

    fun resetScroll() {
        scrollToPosition(0)
    }

    /** Lets go of the fragment (held by the presenter) when its view is destroyed. */
    fun onDestroy() {
        adapter = null
        sectionsAdapter = null
    }
}
