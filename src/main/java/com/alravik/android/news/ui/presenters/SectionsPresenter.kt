package com.alravik.android.news.ui.presenters

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.fragment.SectionsFragment
import com.alravik.android.news.ui.view.nav.SectionsView

/**
 * The sections tab: which row each nav module gets, how a section's subsections are laid out
 * (a header, then its subsections in columns, the first few only until expanded, then a
 * more/less toggle), and where a tap leads.
 */
class SectionsPresenter(private val fragment: SectionsFragment?, private val sectionsView: SectionsView?) {

    fun onSectionClicked(navModule: NavModule) {
        fragment?.navigateToSection(navModule)
    }

    /** Expands the section, or collapses it when it is the expanded one; true when now expanded. */
    fun onViewToggleClicked(navModule: NavModule): Boolean {
        val expand = sectionsView?.expandedModule != navModule
        sectionsView?.setExpandedModule(if (expand) navModule else null)
        return expand
    }

    companion object {
        private const val NUM_COLUMNS = 2

        /** Subsections shown while a section is collapsed. */
        private const val COLLAPSED_CHILD_COUNT = 4

        const val VIEW_TYPE_TOGGLE = 0
        const val VIEW_TYPE_ENTRY = 1
        const val VIEW_TYPE_HEADER = 2

        @JvmStatic
        fun getNumColumns(): Int = NUM_COLUMNS

        /** 1 folder or plain section, 2 section with subsections, 3 local news, 4 marketplace. */
        @JvmStatic
        fun getSectionsAdapterViewType(navModule: NavModule): Int = when {
            navModule.navigationType == NavModule.NavType.LOCAL -> 3
            navModule.navigationType == NavModule.NavType.PROMO -> 4
            navModule.navigationType != NavModule.NavType.FOLDER && !navModule.children.isNullOrEmpty() -> 2
            else -> 1
        }

        /** A folder opens its first section (the first non-folder one down its children). */
        @JvmStatic
        fun getNonFolderNavModule(navModule: NavModule): NavModule {
            var module = navModule
            while (module.navigationType == NavModule.NavType.FOLDER && !module.children.isNullOrEmpty()) {
                module = module.children[0]
            }
            return module
        }

        private fun childCount(navModule: NavModule): Int = navModule.children?.size ?: 0

        private fun hasToggle(navModule: NavModule): Boolean = childCount(navModule) > COLLAPSED_CHILD_COUNT

        private fun visibleChildCount(navModule: NavModule, isExpanded: Boolean): Int =
            if (isExpanded) childCount(navModule) else minOf(childCount(navModule), COLLAPSED_CHILD_COUNT)

        @JvmStatic
        fun getNavSectionAdapterItemCount(navModule: NavModule, isExpanded: Boolean): Int =
            1 + visibleChildCount(navModule, isExpanded) + if (hasToggle(navModule)) 1 else 0

        @JvmStatic
        fun getNavSectionAdapterViewType(position: Int, navModule: NavModule, isExpanded: Boolean): Int = when {
            position == 0 -> VIEW_TYPE_HEADER
            position <= visibleChildCount(navModule, isExpanded) -> VIEW_TYPE_ENTRY
            else -> VIEW_TYPE_TOGGLE
        }

        /** The child a row opens; the header opens the section's first child. */
        @JvmStatic
        fun getNavModulePosition(position: Int, navModule: NavModule, isExpanded: Boolean): Int =
            if (position == 0) 0 else position - 1
    }
}
