/*
 * Hosts a two-level topic feed. onCreate builds a TabAdapter with a "Following"
 * MyTopicsPagerFragment, and adds a featured page only when the app config enables it and supplies
 * at least one featured topics config. onCreateView then attaches that adapter to the ViewPager
 * and TabLayout, so it depends on onCreate having run first. Page changes and onResume report
 * screen names to analytics, while the options menu shows a manage action only when followed
 * topics exist. Calls such as showNewStoriesButton and onDestroyView act on whichever page is
 * currently selected.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.PreferencesManager
import com.google.android.material.tabs.TabLayout

class MyTopicsFragment : Fragment() {

    private var listener: MyTopicsFragmentInteractionListener? = null

    private lateinit var adapter: TabAdapter
    private var forceRefresh: Boolean = false
    private var newContentAvailable: Boolean = false
    lateinit var pager: ViewPager
    private var manageItemView: View? = null
    lateinit var topicsTabLayout: TabLayout
    /**
     * Assigned only when the config list is non-empty, so every read is guarded by isInitialized
     * or reached only through the featured page.
     */
    lateinit var featuredTopicsConfig: FeaturedTopicsConfig
    var isFeaturedTabEnabled = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.my_topics_pager, container, false)
        pager = view.findViewById(R.id.topics_pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Page index 1 exists only when onCreate added the featured page, which requires
            // featuredTopicsConfig to be initialized, so reading its tag here cannot hit an
            // uninitialized lateinit.
            override fun onPageSelected(position: Int) {

                if (position == 1) {
                    AnalyticsUtility.trackGenericEvent(
                        "mytopicshome|${featuredTopicsConfig.featuredTopicsTag}tab",
                        context
                    )

                    AnalyticsUtility.setScreenName(
                        "featuredtopics"
                    )
                } else {
                    AnalyticsUtility.setScreenName("mytopics")
                }

                // The GA screen view is always "mytopics", even when setScreenName above recorded
                // "featuredtopics".
                context?.let {
                    AnalyticsUtility.gaScreenView(
                        it,
                        screenName = "mytopics"
                    )
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        topicsTabLayout = view.findViewById(R.id.topics_tabs)

        // This is the same condition onCreate uses to add the featured page, so the tab strip is
        // hidden exactly when only the Following page exists.
        if (!ApplicationConfiguration.getAppConfig(context).isFeaturedTopicTabEnabled || !::featuredTopicsConfig.isInitialized) {
            topicsTabLayout.visibility = View.GONE
        }
        // adapter is created in onCreate, which the fragment lifecycle runs before onCreateView.
        pager.adapter = adapter
        topicsTabLayout.setupWithViewPager(pager)

        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        isFeaturedTabEnabled =
                ApplicationConfiguration.getAppConfig(context).isFeaturedTopicTabEnabled

        // Only the first entry is used; with three featured configs, index 0 supplies the tag and
        // the label.
        if (!ApplicationConfiguration.getAppConfig(context).suggestedTopicsConfig.featuredTopicsConfigs.isNullOrEmpty()) {
            featuredTopicsConfig = ApplicationConfiguration.getAppConfig(context).suggestedTopicsConfig.featuredTopicsConfigs[0]
        }

        // With no arguments, or with absent keys, both flags stay false, because getBoolean
        // returns false for a missing key.
        arguments?.let {
            forceRefresh = it.getBoolean("FORCE_REFRESH")
            newContentAvailable = it.getBoolean("NEW_TOPIC_CONTENT")
        }

        adapter = TabAdapter(childFragmentManager)

        adapter.addFragment(
            MyTopicsPagerFragment.newInstance(
                isFeaturedTopicsPage = false,
                refresh = forceRefresh,
                newContent = newContentAvailable
            ),
            "Following"
        )

        // featuredTopicsConfig is only set when the config list is non-empty, so the featured tab
        // is added only once it has been set.
        if (ApplicationConfiguration.getAppConfig(context).isFeaturedTopicTabEnabled && ::featuredTopicsConfig.isInitialized) {
            // A null or blank label falls back to the default, so a label of "  " gives the tab
            // title "Featured".
            val tabTitle =
                featuredTopicsConfig.featuredTopicsTabLabel?.takeUnless { it.isBlank() } ?: "Featured"

            adapter.addFragment(
                MyTopicsPagerFragment.newInstance(
                    isFeaturedTopicsPage = true,
                    refresh = forceRefresh,
                    newContent = newContentAvailable
                ),
                tabTitle
            )
        }
    }

    /**
     * Resolves the page at the pager's current index, so it needs both adapter and pager set; used
     * before onCreateView, pager is uninitialized and access throws.
     */
    val currentTopicsFragment: MyTopicsPagerFragment
        get() = adapter.getItem(pager.currentItem) as MyTopicsPagerFragment

    override fun onResume() {
        super.onResume()
        // Invalidating the menu reruns onPrepareOptionsMenu, so the manage item's visibility
        // reflects follows changed while the user was away.
        activity?.invalidateOptionsMenu()
        AnalyticsUtility.setScreenName("mytopics")
        context?.let {
            AnalyticsUtility.gaScreenView(
                it,
                screenName = "mytopics"
            )
        }
        ParselyUtility.trackPageView(ParselyUtility.myTopicsUrl())
    }



    override fun onDestroyView() {
        // Only the currently selected page's pending request is cancelled; other pages are not
        // touched here.
        currentTopicsFragment.presenter.cancelRequest()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.my_topics_fragment_menu, menu)
        val manageMenuItem = menu.findItem(R.id.alerts_manage)
        // An item with an action view does not deliver taps to onOptionsItemSelected by itself, so
        // this listener routes them there.
        manageMenuItem?.actionView?.setOnClickListener {
            onOptionsItemSelected(manageMenuItem)
        }
        manageItemView = manageMenuItem?.actionView
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // The manage action is hidden whenever the followed-topics list is empty.
        menu.findItem(R.id.alerts_manage)?.isVisible =
            !PreferencesManager.getFollowedTopicsList(context).isEmpty()
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.alerts_manage -> {
                context?.let { context ->
                    AnalyticsUtility.trackAction("mytopics|manage", context)
                }
                val manageIntent = Intent(context, ManageFollowTopicsActivity::class.java)
                startActivity(manageIntent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun showNewStoriesButton() {
        currentTopicsFragment.showNewStoriesButton()
    }

    fun clearToolTip() {
        currentTopicsFragment.clearToolTip()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener interface, or attaching fails with a
        // RuntimeException.
        if (context is MyTopicsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement SearchFragmentInteractionListener"
            )
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface MyTopicsFragmentInteractionListener {
        fun onSettingsIconClicked()
    }
}
