/*
 * The companion's static functions serve the adapters. Item counts and view types are all derived
 * from the module's child count and COLLAPSED_ENTRIES, so they agree with each other. The instance
 * side only forwards taps to SectionsFragment and, through SectionsView, keeps at most one section
 * expanded.
 */
package com.alravik.android.news.ui.presenters

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.news.ui.fragment.SectionsFragment
import com.alravik.android.news.ui.view.nav.SectionsView

/**
 * The sections list: which row each nav module gets, how a section's grid of subsections maps its
 * rows to the section's children (header = first child, then the children in order, a view
 * more/less toggle last when they do not all fit collapsed), and what a tap opens.
 */
class SectionsPresenter(private val fragment: SectionsFragment, private val view: SectionsView) {

    fun onSectionClicked(navModule: NavModule) {
        fragment.navigateToSection(navModule)
    }

    /** Expands the section (collapsing any other) or collapses it; returns whether it is expanded. */
    fun onViewToggleClicked(navModule: NavModule): Boolean {
        // Example: with A expanded, tapping B expands B and collapses A; tapping B again sets
        // null.
        val expand = view.expandedModule != navModule
        view.setExpandedModule(if (expand) navModule else null)
        return expand
    }

    companion object {
        const val VIEW_TYPE_FOLDER = 1
        const val VIEW_TYPE_SECTION = 2
        const val VIEW_TYPE_SUBHEAD = 3
        const val VIEW_TYPE_MARKETPLACE = 4

        const val NAV_VIEW_TYPE_TOGGLE = 0
        const val NAV_VIEW_TYPE_ENTRY = 1
        const val NAV_VIEW_TYPE_HEADER = 2

        /**
         * The grid width; COLLAPSED_ENTRIES is two full rows of it, 6.
         */
        private const val NUM_COLUMNS = 3
        /** Subsection entries shown while a section is collapsed. */
        private const val COLLAPSED_ENTRIES = NUM_COLUMNS * 2

        @JvmStatic
        fun getNumColumns(): Int = NUM_COLUMNS

        /** 1 = plain entry, 2 = section with subsections, 3 = local (with its subhead), 4 = promo. */
        @JvmStatic
        fun getSectionsAdapterViewType(navModule: NavModule): Int = when {
            navModule.navigationType == NavModule.NavType.LOCAL -> VIEW_TYPE_SUBHEAD
            navModule.navigationType == NavModule.NavType.PROMO -> VIEW_TYPE_MARKETPLACE
            // A folder with no children is drawn as a plain entry.
            navModule.navigationType == NavModule.NavType.FOLDER && !navModule.children.isNullOrEmpty() -> VIEW_TYPE_SECTION
            else -> VIEW_TYPE_FOLDER
        }

        /** A folder opens its top headlines (or its first child); any other module opens itself. */
        @JvmStatic
        fun getNonFolderNavModule(navModule: NavModule): NavModule {
            if (navModule.navigationType != NavModule.NavType.FOLDER) return navModule
            // A folder with neither top headlines nor children opens itself.
            return navModule.topHeadlines ?: navModule.children?.firstOrNull() ?: navModule
        }

        private fun childCount(navModule: NavModule) = navModule.children?.size ?: 0

        /**
         * The first child is the header, so only the rest count as entries; a toggle appears only
         * when there are more than 6 of them.
         */
        private fun hasToggle(navModule: NavModule) = childCount(navModule) - 1 > COLLAPSED_ENTRIES

        @JvmStatic
        fun getNavSectionAdapterItemCount(navModule: NavModule, isExpanded: Boolean): Int {
            val children = childCount(navModule)
            if (children == 0) return 0
            // Example: 9 children make a header and 8 entries. Collapsed gives 1 + 6 + 1 toggle =
            // 8 rows, and expanded gives 1 + 8 + 1 = 10. With 7 children (6 entries) there is no
            // toggle, and 7 rows either way.
            val entries = if (isExpanded) children - 1 else minOf(children - 1, COLLAPSED_ENTRIES)
            return 1 + entries + if (hasToggle(navModule)) 1 else 0
        }

        @JvmStatic
        fun getNavSectionAdapterViewType(position: Int, navModule: NavModule, isExpanded: Boolean): Int = when {
            position == 0 -> NAV_VIEW_TYPE_HEADER
            // The toggle, when present, is always the last row.
            hasToggle(navModule) && position == getNavSectionAdapterItemCount(navModule, isExpanded) - 1 -> NAV_VIEW_TYPE_TOGGLE
            else -> NAV_VIEW_TYPE_ENTRY
        }

        /** The child index of a header or entry row: the header is the first child, entry n the n-th. */
        @JvmStatic
        fun getNavModulePosition(position: Int, navModule: NavModule, isExpanded: Boolean): Int = position
    }
}
