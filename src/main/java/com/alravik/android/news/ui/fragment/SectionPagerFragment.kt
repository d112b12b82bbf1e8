/*
 * onCreate resolves the module by name and computes its pages with pagesOf. onCreateView then
 * builds a pager over those pages, opened at the module's page, and page swipes are reported to
 * the host through SectionPagerFragmentListener. The name of the page on screen is saved under the
 * same key as the argument, so a recreated fragment reopens that page. pageToNavModule and
 * isNavModuleOnScreen let the host move the pager and ask which page shows, matching by module
 * name.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.R
import com.alravik.android.news.utils.NavigationTransformer

/**
 * A section front: pages through the subsections of the section named by NAV_MODULE_ARG (or of
 * the section holding that subsection), one front each — a news list, or a media list for
 * video and gallery indexes. A section without pageable subsections shows its own front alone.
 */
class SectionPagerFragment : Fragment() {

    interface SectionPagerFragmentListener {
        fun onSwipeToNavModule(navModule: NavModule)
    }

    private var listener: SectionPagerFragmentListener? = null
    private var pager: ViewPager? = null
    private var pages: List<NavModule> = emptyList()
    private var startModule: NavModule? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Set only when the host activity implements the listener; otherwise swipes are not
        // reported.
        listener = context as? SectionPagerFragmentListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved name wins over the launch argument, so after recreation the page last on
        // screen is reopened.
        val name = savedInstanceState?.getString(NAV_MODULE_ARG) ?: arguments?.getString(NAV_MODULE_ARG)
        val navigation = NewsContent.getNavigation(requireContext(), R.raw.nav_config, NavigationTransformer())
        // An unknown or missing name leaves pages empty and startModule null, giving a pager with
        // no pages.
        val module = navigation.getModuleByName(name) ?: return
        startModule = module
        pages = pagesOf(module)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewPager = ViewPager(requireContext())
        // FragmentStatePagerAdapter adds its page fragments to the container by this id, so the
        // pager needs a fixed one.
        viewPager.id = R.id.section_pager
        viewPager.adapter = SectionPagerAdapter()
        // Set after the adapter so the index falls within its count; pageOf falls back to 0.
        viewPager.currentItem = pageOf(startModule)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                pages.getOrNull(position)?.let { listener?.onSwipeToNavModule(it) }
            }
        })
        pager = viewPager
        return viewPager
    }

    override fun onDestroyView() {
        pager = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // With no pager (view destroyed), the start module is saved instead.
        val current = pager?.let { pages.getOrNull(it.currentItem) } ?: startModule
        current?.let { outState.putString(NAV_MODULE_ARG, it.name) }
    }

    /** Shows the page of the given subsection, when it is one of this section's pages. */
    fun pageToNavModule(navModule: NavModule?) {
        // Matched by name; a module not among the pages leaves the pager where it is.
        val index = pages.indexOfFirst { it.name == navModule?.name }
        if (index >= 0) {
            pager?.currentItem = index
        }
    }

    fun isNavModuleOnScreen(navModule: NavModule?): Boolean {
        // False when there is no view or when the pager's index has no page.
        val current = pager?.let { pages.getOrNull(it.currentItem) } ?: return false
        return navModule != null && current.name == navModule.name
    }

    /**
     * Example: with pages [A, B, C], module C gives 2, and a module not among them gives -1,
     * raised to 0 (the first page).
     */
    private fun pageOf(module: NavModule?): Int = pages.indexOfFirst { it.name == module?.name }.coerceAtLeast(0)

    /**
     * Only the page on screen is resumed; pages off screen are capped at STARTED.
     */
    private inner class SectionPagerAdapter : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            val module = pages[position]
            return if (module.navigationType in MEDIA_NAV_TYPES) {
                MediaNewsListFragment.newInstance(module.name)
            } else {
                SectionNewsListFragment.newInstance(module.name)
            }
        }

        override fun getCount(): Int = pages.size

        override fun getPageTitle(position: Int): CharSequence? = pages[position].displayName
    }

    companion object {
        const val NAV_MODULE_ARG = "NAV_MODULE_ARG"

        private val MEDIA_NAV_TYPES = setOf(
            NavModule.NavType.VIDEOINDEX,
            NavModule.NavType.VRVIDEOINDEX,
            NavModule.NavType.PHOTOGALLERYINDEX,
            NavModule.NavType.TAGGALLERYINDEX
        )

        private val ACCEPTED_NAV_TYPES = listOf(NavModule.NavType.HEADLINES, NavModule.NavType.USATFEATURE) + MEDIA_NAV_TYPES

        /** Nav types that get a page (and a tab in the subsection ribbon). */
        @JvmStatic
        fun getAcceptedNavTypes(): List<NavModule.NavType> = ACCEPTED_NAV_TYPES

        /**
         * The pages for a module: the pageable subsections of its section (the module itself when
         * it is a folder, else its parent), or the module alone when there are none.
         */
        @JvmStatic
        fun pagesOf(module: NavModule): List<NavModule> {
            // A folder is its own section; any other module uses its parent, or itself when it has
            // none.
            val section = if (module.navigationType == NavModule.NavType.FOLDER) module else module.parent ?: module
            val subsections = section.children.orEmpty().filter { it.navigationType in ACCEPTED_NAV_TYPES }
            // Example: folder Sports with children [News (HEADLINES), Teams (FOLDER), Video
            // (VIDEOINDEX)] gives subsections [News, Video]. Opening Sports or News pages through
            // both, and opening Video starts on the second. A child of Sports whose type is not
            // accepted pages alone.
            return when {
                section === module -> subsections.ifEmpty { listOf(module) }
                subsections.any { it.name == module.name } -> subsections
                else -> listOf(module)
            }
        }
    }
}
