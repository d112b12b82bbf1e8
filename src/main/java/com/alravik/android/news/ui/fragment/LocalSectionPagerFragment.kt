/*
 * Shows local news as a swipeable pager with one page per selected publication, or a landing
 * prompt while no publication is selected. onAttach requires the host to implement the listener
 * interface, and onCreate resolves the navigation module from arguments or saved state.
 * onCreateView builds the views and calls updateProperties, which picks the landing page or the
 * pager. The inner adapter builds pages from site codes stored in preferences and keeps weak
 * references to them, so the page-change listener can send tracking for the page that comes into
 * view.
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
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.ui.view.LocalFrontRibbon
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import java.lang.ref.WeakReference

class LocalSectionPagerFragment : Fragment() {

    private var listener: LocalSectionPagerFragmentListener? = null

    lateinit var pager: ViewPager
    lateinit var landingPage: LocalPromoView
    private lateinit var adapter: LocalSectionPagerAdapter

    lateinit var localModule: NavModule

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.local_section_pager_fragment, container, false)

        pager = view.findViewById(R.id.section_pager)

        landingPage = view.findViewById(R.id.local_front_landing_page)
        landingPage.hideCloseButton()
        landingPage.setLocalPromoViewClickListener(
            object : LocalPromoView.LocalPromoViewClickListener {
                override fun onCloseButtonClicked(v: View) = Unit

                override fun onChoosePublicationsClicked(v: View) {
                    context?.let {
                        it.startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(it))
                    }
                }
            }
        )

        // Must run after pager and landingPage are assigned, since it touches both; it also reads
        // localModule, which onCreate sets.
        updateProperties()

        pager.addOnPageChangeListener(AnalyticsPagechangeListener())

        // Set up top ribbon with view pager
        val frontRibbon = listener?.getLocalFrontRibbon()
        // This links the ribbon even when the landing page is showing; updateProperties links it
        // again whenever it builds a new adapter.
        frontRibbon?.setupWithViewPager(pager)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            val navigation = NewsContent.getNavigation(it, R.raw.nav_config, NavigationTransformer())
            // The argument wins, and saved state is used only when no argument string is present.
            val sectionName = arguments?.getString("NAV_MODULE_ARG") ?: savedInstanceState?.getString("NAV_MODULE_ARG")
            localModule = navigation.getModuleByName(sectionName)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without the interface fails at once, so listener is set before
        // onCreateView runs.
        if (context !is LocalSectionPagerFragmentListener) {
            throw RuntimeException("${context}must implement LocalSectionPagerFragmentListener")
        }
        // Save reference to listener so we can set up the top ribbon with pager
        listener = context
    }

    fun updateProperties() {
        context?.let {
            if (PreferencesManager.getSelectedPublicationsList(it).isEmpty()) {
                showLandingPage()
            } else {
                // A fresh adapter is built on each call, so a changed publication list in
                // preferences produces new pages.
                adapter = LocalSectionPagerAdapter(localModule)
                pager.adapter = adapter
                // selectedPropertyPosition is -1 when the stored site code matches no page;
                // ViewPager treats a negative item as the first page.
                pager.currentItem = adapter.selectedPropertyPosition
                showPager()

                // Set up top ribbon with view pager
                val frontRibbon = listener?.getLocalFrontRibbon()
                frontRibbon?.setupWithViewPager(pager)
            }
        }
    }

    private fun showLandingPage() {
        landingPage.visibility = View.VISIBLE
        pager.visibility = View.GONE
    }

    private fun showPager() {
        landingPage.visibility = View.GONE
        pager.visibility = View.VISIBLE
    }

    fun isPropertyOnScreen(siteCode: String?): Boolean {
        // Needs an adapter, which exists only after updateProperties has taken the pager branch; a
        // null siteCode never equals a page's site code.
        return siteCode == adapter.getPropertyAtPosition(pager.currentItem).siteCode
    }

    private inner class LocalSectionPagerAdapter(val localModule: NavModule) :
        FragmentStatePagerAdapter(childFragmentManager) {

        val properties = mutableListOf<LocalProperty>()
        /**
         * Keyed by site code and held weakly, so pages the state adapter destroys can be
         * collected, and get() then returns null.
         */
        private val fragments = mutableMapOf<String, WeakReference<Fragment>>()

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val property = properties[position]
            // super returns either a restored fragment or one from getItem, so caching here covers
            // both cases.
            val fragment = super.instantiateItem(container, position) as Fragment
            fragments[property.siteCode] = WeakReference(fragment)
            return fragment
        }

        override fun getItem(position: Int): Fragment {
            return SectionNewsListFragment.newInstance(localModule.name, properties[position].siteCode)
        }

        override fun getCount(): Int {
            return properties.size
        }

        fun getPropertyAtPosition(position: Int): LocalProperty {
            return properties[position]
        }

        fun getFragmentAtPosition(position: Int): Fragment? {
            val property = properties[position]
            return fragments[property.siteCode]?.get()
        }

        /**
         * Site codes with no matching property are dropped, so positions follow preference order
         * minus unknown codes: [A, X, B] with X unknown gives A at 0 and B at 1.
         */
        init {
            val selectedPublicationsList = PreferencesManager.getSelectedPublicationsList(context)

            selectedPublicationsList.forEach { siteCode ->
                val property = Utils.getLocalPropertById(context, siteCode)
                if (property != null) {
                    properties.add(property)
                }
            }
        }

        /**
         * Recomputed on every read from preferences with a linear scan that returns the first
         * match.
         */
        val selectedPropertyPosition: Int
            get() {
                val selectedSiteCode = PreferencesManager.getPublicationSelectedSiteCode(context)
                properties.forEachIndexed { index, property ->
                    if (property.siteCode == selectedSiteCode) {
                        return index
                    }
                }
                return -1
            }
    }

    private inner class AnalyticsPagechangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) = Unit

        override fun onPageScrolled(position: Int, offset: Float, offsetPixels: Int) = Unit

        override fun onPageSelected(position: Int) {
            // Null when the page has not been instantiated yet or its reference has been
            // collected; tracking is then skipped, as it is when data is not yet displayed.
            val fragment = adapter.getFragmentAtPosition(position)
            if (fragment is SectionNewsListFragment && fragment.isDataDisplayed()) {
                val cst = fragment.frontAdapter?.model?.cst
                fragment.trackFront(cst)
            }
        }
    }

    /**
     * The host may return null, and ribbon setup is then skipped.
     */
    interface LocalSectionPagerFragmentListener {
        fun getLocalFrontRibbon(): LocalFrontRibbon?
    }
}
