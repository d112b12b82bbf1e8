/*
 * Runs a free-text news search screen. A query can come from the fragment arguments, saved state,
 * a typed submission, a tapped recent search or voice recognition, and each path sets
 * searchedQuery and then calls performSearch. performSearch stores the query as a recent search,
 * matches navigation sections by display name on the device, and requests content for the default
 * site. When the app is built with isUsat and a nearby local property exists, the retrieval
 * listener chains a second request for that property's site, and updateView renders only after
 * that request finishes. Results are kept in the usatResults, localResults and sectionSearch
 * fields, which the single-results child fragment and the two-tab pager adapter read. Views are
 * bound in onViewCreated, so performSearch and the visibility helpers must not run before it.
 */
package com.alravik.android.news.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.FREE_TEXT_SEARCH
import com.alravik.android.content.news.articles.getDefaultContentTypes
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.news.R
import com.alravik.android.news.adapter.RecentSearchesAdapter
import com.alravik.android.news.decorator.SimpleDividerItemDecorator
import com.alravik.android.news.entities.SearchConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.personalization.getNearbyLocalProperties
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.CustomSearchView
import com.alravik.android.news.ui.view.SearchErrorView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.SectionUtils
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.GeneralUtilities
import com.google.android.material.tabs.TabLayout
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * A [androidx.fragment.app.Fragment] subclass.
 * Activities that include this fragment must implement the
 * [SearchFragment.SearchFragmentInteractionListener].
 */
class SearchFragment : Fragment(R.layout.search_front), CustomSearchView.SearchViewListener, RecentSearchesAdapter.onItemCLickListener {
    /**
     * Contract for the host activity. onAttach throws when the host does not implement it, so
     * listener is never set to anything else.
     */
    interface SearchFragmentInteractionListener {
        fun onSearchUpClicked()

        fun onSectionClicked(navModule: NavModule?)
    }

    /**
     * Request code passed to startActivityForResult in onVoiceClicked. onActivityResult matches it
     * to pick out speech results from other results.
     */
    private val REQUEST_VOICE = 7
    /**
     * Set to "search" in updateView each time results are shown.
     */
    protected var cstOriginatingSection = ""

    /**
     * Non-null only between onAttach and onDetach, which is why callers use a safe call.
     */
    private var listener: SearchFragmentInteractionListener? = null

    // Search data
    lateinit var searchConfig: SearchConfig
    /**
     * Null means the screen is in its recent-searches state, as read by isQueryClear and
     * onUpNavigationClicked. It is written to saved state under "query" and read back in onCreate.
     */
    private var searchedQuery: String? = null
    /**
     * The last query reported to trackSearchScreen by updateView. onViewCreated resets it to null,
     * so the first results after a view is created are reported without the "secondary|" prefix.
     */
    private var previousSearchedQuery: String? = null
    /**
     * A one-shot flag. onStart runs the pending query once and then clears it, so later onStart
     * calls do not search again.
     */
    private var loadQueryOnStartup = false
    /**
     * Pager index of the default-site results tab. The adapter compares positions against it to
     * choose a dataset, and the page listener compares against it to skip tracking.
     */
    private var usatResultsTabPosition = 0

    lateinit var progressBar: ProgressBar
    lateinit var recentSearchesList: RecyclerView
    lateinit var recentSearchesLayout: LinearLayout
    lateinit var searchResultsLayout: LinearLayout
    lateinit var searchView: CustomSearchView
    lateinit var errorHandlingView: SearchErrorView

    lateinit var tabbedResultsView: View
    lateinit var singleResultsView: View

    /**
     * Results of the latest search, replaced on every performSearch and response. Both the child
     * fragment and the pager adapter read these fields directly.
     */
    private var sectionSearch: List<NavModule> = ArrayList()
    private var usatResults: Array<Content> = arrayOf()
    private var localResults: Array<Content> = arrayOf()
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    /**
     * Declared in the layout and found by id in onViewCreated. The cast throws if no
     * SearchResultsFragment has that id.
     */
    lateinit var singleSearchResultsFragment: SearchResultsFragment

    /**
     * Reads the app search config, then picks the startup query. An argument query is used only if
     * it is not blank. For example, "  " trims to empty, so searchedQuery keeps its current value
     * and no startup search is flagged.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appContext = requireContext().applicationContext
        searchConfig = ApplicationConfiguration.getAppConfig(appContext).searchConfig
        arguments?.let { args ->
            searchedQuery = (args.getString("SEARCH_QUERY") ?: "").let {
                if (it.trim().isNotEmpty()) {
                    loadQueryOnStartup = true
                    it
                } else {
                    searchedQuery
                }
            }
        }
        // Runs after the arguments step, so the restored query wins. The flag is set even when the
        // saved query is null, and onStart's null check then prevents a search.
        if (savedInstanceState != null) {
            searchedQuery = savedInstanceState.getString("query")
            loadQueryOnStartup = true
        }
    }

    /**
     * Binds every view field and wires the search view and the clear button. This must finish
     * before any search or visibility helper touches these fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        recentSearchesList = view.findViewById(R.id.recent_searches)
        recentSearchesLayout = view.findViewById(R.id.recent_searches_layout)
        searchResultsLayout = view.findViewById(R.id.search_results_layout)
        searchView = view.findViewById(R.id.search_toolbar)
        errorHandlingView = view.findViewById(R.id.failure_view)
        tabbedResultsView = view.findViewById(R.id.tabbed_results_view)
        singleResultsView = view.findViewById(R.id.single_results_view)
        viewPager = view.findViewById(R.id.results_viewpager)
        tabLayout = view.findViewById(R.id.results_viewpager_tabs)
        singleSearchResultsFragment = childFragmentManager.findFragmentById(R.id.search_results_fragment) as SearchResultsFragment

        searchView.setSearchViewListener(this)

        val clearButton = view.findViewById<View>(R.id.clear) as Button
        // Wipes the stored recent searches, then re-checks visibility, which hides the now-empty
        // list.
        clearButton.setOnClickListener {
            PreferencesManager.clearRecentSearchPreference(view.context)
            setRecentSearchesViewVisibility()
        }
        setRecentSearchesViewVisibility()

        //Set up recent search list
        setRecentSearchesView()

        // Resets the reporting state so that the first result shown in a new view hierarchy is
        // tracked as a primary search.
        previousSearchedQuery = null
    }

    /**
     * Reports the screen view, then either runs a pending startup query or opens the keyboard.
     */
    override fun onStart() {
        super.onStart()
        AnalyticsUtility.setScreenName("search")
        context?.let {
            AnalyticsUtility.gaScreenView(
                context = it,
                emailAddress = null,
                userName = null,
                source = null,
                targetUrl = null,
                screenName = "search",
                options = null,
                articleViewKey = null
            )
        }
        // Clears the flag before searching, so a search started here happens at most once per
        // pending query.
        if (!GeneralUtilities.isNull(searchedQuery) && loadQueryOnStartup) {
            loadQueryOnStartup = false
            searchView.text = searchedQuery
            performSearch()
        } else if (searchResultsLayout.visibility != View.VISIBLE) {
            // If search results have not been shown, this view will not be set to VISIBLE
            searchView.showKeyboard()
        }
    }

    /**
     * Hides the soft keyboard using the fragment view's window token, so it does not stay open
     * over the next screen.
     */
    override fun onPause() {
        super.onPause()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Persists the query so that onCreate can restore it and onStart can search again after
     * recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("query", searchedQuery)
    }

    /**
     * Handles the voice request started in onVoiceClicked. Only the first recognized phrase is
     * used, and an empty result list or empty string leaves the current query unchanged. Other
     * request codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_VOICE && resultCode == Activity.RESULT_OK) {
            data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.let { text ->
                if (text.size > 0) {
                    val result = text[0]
                    if (!TextUtils.isEmpty(result)) {
                        searchedQuery = text[0]
                        if (!GeneralUtilities.isNull(searchedQuery)) {
                            searchView.text = searchedQuery
                            performSearch()
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Captures the host as the listener and fails fast with a RuntimeException if the host lacks
     * the interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SearchFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Runs one search. It hides the keyboard, saves the query, computes section matches at once,
     * shows progress, and then starts the asynchronous content request for the default site. The
     * first request always starts with isLocalSearch false. Its property is the first nearby local
     * property, or null when isUsat is false or no property is nearby. For example, with isUsat
     * true and two nearby properties, only the first is searched.
     */
    private fun performSearch() {
        // Clear keyboard
        searchView.hideKeyboard()
        searchView.setCursorVisibility(false)

        // Do a search
        if (!GeneralUtilities.isNull(searchedQuery)) {
            // Add query string to shared preference or update if exists
            PreferencesManager.setRecentSearch(context, searchedQuery?.lowercase(Locale.ROOT))
        }

        // Section matches are computed before the network request, so they are ready when
        // updateView reports their count.
        sectionSearch = performSectionSearch()
        progressBar.visibility = View.VISIBLE
        recentSearchesLayout.visibility = View.GONE

        // perform content API call
        val contentTypes = getDefaultContentTypes()
        // The same size limit is reused for the chained local-site request.
        val maxResults = searchConfig?.numSearchResultsToDisplay
        val siteCode = listOf(
            getDefaultSiteCode()
        ) // search data is default to USAT only
        val contentParams = SearchParameters(
            null,
            contentTypes = contentTypes,
            size = maxResults,
            siteCodes = siteCode,
            query = searchedQuery
        )

        val localProperties =
            if (context?.resources?.getBoolean(R.bool.isUsat) == true) {
                getNearbyLocalProperties(requireContext())
            } else {
                emptyList()
            }

        loadAssetSearch(
            isProd = ApiEnvironmentManager.isProduction(context),
            siteCode = getDefaultSiteCode(),
            template = FREE_TEXT_SEARCH,
            parameters = contentParams,
            caching = ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = SearchNewsContentRetrievalListener(
                this, SearchOptions(false, localProperties.firstOrNull())
            ),
        )
    }

    /**
     * Matches the query against the host's rearranged navigation modules. The host context must be
     * an ActivityNavigation or the cast throws. Matching is a case-insensitive substring test on
     * displayName, using the default locale, for top-level modules and one level of FOLDER
     * children. Modules whose url is already in the results are dropped. A null query returns an
     * empty list.
     */
    private fun performSectionSearch(): List<NavModule> {
        val navStructure = (context as ActivityNavigation).mainNavStructure
        val parent = navStructure.allModules
        val modules: MutableList<NavModule> = ArrayList()
        val mNavStructure = SectionUtils.rearrangeModuleList(
            parent,
            resources.getBoolean(R.bool.isTablet),
            ApplicationConfiguration.getAppConfig(context).isHideLocalSectionEnabled
        )
        var containsDuplicateUrl: Boolean
        if (searchedQuery != null) {
            //Check if a query string is matched with the section names
            for (navModule in mNavStructure) {
                // Set to true only when this parent was just added. It is then used to skip the
                // parent's first child.
                containsDuplicateUrl = false
                if (navModule.displayName.lowercase(Locale.getDefault()).contains(searchedQuery!!.lowercase(Locale.getDefault())) &&
                        !isDuplicateUrl(modules, navModule)) {
                    modules.add(navModule)
                    containsDuplicateUrl = true
                }

                //check if child contains query string
                if (navModule.children != null && navModule.navigationType == NavModule.NavType.FOLDER) {
                    for (childModule in navModule.children) {

                        //skip the first sub section when its parent section was already added
                        val isFirstChildOfAddedParent =
                            containsDuplicateUrl && childModule === navModule.children[0]
                        if (childModule.displayName.lowercase(Locale.getDefault())
                                .contains(searchedQuery!!.lowercase(Locale.getDefault())) && !isFirstChildOfAddedParent &&
                                !isDuplicateUrl(modules, childModule)
                        )
                            modules.add(childModule)
                    }
                }
            }
        }
        return modules
    }

    //Check if the url of a section already exists in the results
    private fun isDuplicateUrl(results: List<NavModule?>, newModule: NavModule): Boolean {
        for (module in results) {
            if (module?.url != null && module.url == newModule.url) {
                return true
            }
        }
        return false
    }

    /**
     * With an active query, Up returns to the recent-searches state. Only when no query is set is
     * Up passed to the host.
     */
    override fun onUpNavigationClicked() {
        if (searchedQuery != null) {
            clearQuery()
        } else {
            listener?.onSearchUpClicked()
        }
    }

    /**
     * Records a generic "search" event before running the search for the submitted text.
     */
    override fun onSubmitSearchQuery(searchQuery: String?) {
        searchedQuery = searchQuery
        AnalyticsUtility.trackGenericEvent("search", context)
        performSearch()
    }

    /**
     * Rebuilds the adapter from the stored list before visibility is decided, so newly saved
     * searches appear.
     */
    override fun showRecentSearches() {
        setRecentSearchesView()
        setRecentSearchesViewVisibility()
    }

    /**
     * Launches system speech recognition with one requested result. The answer arrives in
     * onActivityResult under REQUEST_VOICE.
     */
    override fun onVoiceClicked() {
        val voiceIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, resources.getString(R.string.search_view_hint))
        voiceIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        voiceIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
        startActivityForResult(voiceIntent, REQUEST_VOICE)
    }

    /**
     * Null is the marker for the recent-searches state, so isQueryClear becomes true afterwards.
     */
    fun clearQuery() {
        //go back to search front
        searchedQuery = null
        searchView.text = ""
        showRecentSearches()
    }

    /**
     * Shows the error view
     *
     * @param e if not null, the view shows server error else search error
     */
    private fun showErrorView(e: Exception?) {
        context?.let {
            AnalyticsUtility.trackSearchScreen(
                context = it,
                searchedQuery = searchedQuery,
                usatResults = 0,
                sectionsResult = 0
            )
        }
        progressBar.visibility = View.GONE
        if (e == null) {
            //no contents found
            errorHandlingView.setData(
                resources.getString(R.string.search_error_title),
                resources.getString(R.string.search_error_description, searchView.text.trim { it <= ' ' })
            )
        } else {
            //supposedly server error
            errorHandlingView.setData(ErrorMessageUtility.getErrorMessageWithException(context, e),
                    View.OnClickListener { performSearch() })
        }
        errorHandlingView.visibility = View.VISIBLE
        searchResultsLayout.visibility = View.GONE

        singleSearchResultsFragment.showErrorView(e)
    }

    /**
     * A new adapter is built on each call. The decoration guard keeps the list from collecting one
     * divider per visit.
     */
    private fun setRecentSearchesView() {
        val recentSearchesAdapter = RecentSearchesAdapter(
            PreferencesManager.getRecentSearchesList(context)
        )
        recentSearchesAdapter.setClickListener(this)
        recentSearchesList.layoutManager = LinearLayoutManager(context)
        //Create a divider decorator to draw a line between each item (once: this runs on every return to recent searches)
        if (recentSearchesList.itemDecorationCount == 0) recentSearchesList.addItemDecoration(SimpleDividerItemDecorator(context))
        recentSearchesList.adapter = recentSearchesAdapter
    }

    /**
     * With stored searches, the recent list is shown and results, error and progress are hidden.
     * With a null or empty list, only the recent list is hidden and the other views keep their
     * visibility.
     */
    private fun setRecentSearchesViewVisibility() {
        val list = PreferencesManager.getRecentSearchesList(context)
        if (list == null || list.size <= 0) {
            recentSearchesLayout.visibility = View.GONE
        } else {
            recentSearchesLayout.visibility = View.VISIBLE
            searchResultsLayout.visibility = View.GONE
            errorHandlingView.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
    }

    /**
     * True while no query is active, for example after clearQuery or on a fresh start without a
     * query.
     */
    val isQueryClear: Boolean
        get() = searchedQuery == null

    /**
     * A tapped recent search fills the search view and runs at once, without the analytics event
     * that onSubmitSearchQuery records.
     */
    override fun onClick(search: String?) {
        searchView.text = search
        searchedQuery = search
        performSearch()
    }

    private fun setUsatResults(data: Array<Content>) {
        usatResults = data
    }

    private fun setLocalResults(data: Array<Content>) {
        localResults = data
    }

    /**
     * Renders once all responses are in. The emptiness check runs on default-site results after
     * branded content is removed for ad_free subscribers. For example, if all three results are
     * branded and the user has ad_free access, the error view is shown even when local results
     * exist.
     */
    private fun updateView() {
        progressBar.visibility = View.GONE

        var searchResults: List<Content> = usatResults.toList()

        // if user has ad-free subscription, remove all sponsored content
        if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
            searchResults = FrontUtils.filterBrandedContent(searchResults)
        }

        recentSearchesLayout.visibility = View.GONE

        if (searchResults.isNotEmpty()) {
            context?.let {
                // usat search impressions
                previousSearchedQuery?.let { prevSearch ->
                    if (searchedQuery != prevSearch) {
                        val usatSearchString = "secondary|" + searchedQuery
                        AnalyticsUtility.trackSearchScreen(
                            context = it,
                            searchedQuery = usatSearchString,
                            usatResults = searchResults.size,
                            sectionsResult = sectionSearch.size
                        )
                        previousSearchedQuery = searchedQuery
                    }
                } ?: run {
                    AnalyticsUtility.trackSearchScreen(
                        context = it,
                        searchedQuery = searchedQuery,
                        usatResults = searchResults.size,
                        sectionsResult = sectionSearch.size
                    )
                    previousSearchedQuery = searchedQuery
                }
            }
            // Show tabs when local results exist, otherwise only the USAT results
            if (localResults.isNotEmpty()) {
                showTabbedResults()
            } else {
                showSingleResults()
            }
            // Reached only when there are results to show, so the error view is hidden and the
            // results layout is shown.
            cstOriginatingSection = "search"
            searchResultsLayout.visibility = View.VISIBLE
            errorHandlingView.visibility = View.GONE
        } else {
            showErrorView(null)
        }
    }

    /**
     * Passes the current default-site results and section matches to the layout's child fragment
     * and refreshes it.
     */
    private fun showSingleResults() {
        tabbedResultsView.visibility = View.GONE
        singleResultsView.visibility = View.VISIBLE
        singleSearchResultsFragment.setData(usatResults, sectionSearch, "search")
        singleSearchResultsFragment.updateData()
    }

    /**
     * A new adapter is created on each call, so the pages are rebuilt from the current result
     * fields. Old page listeners are removed first, so repeated searches do not stack tracking
     * callbacks.
     */
    private fun showTabbedResults() {
        tabbedResultsView.visibility = View.VISIBLE
        singleResultsView.visibility = View.GONE
        viewPager.apply {
            clearOnPageChangeListeners()
            adapter = SearchViewPagerAdapter(childFragmentManager)
            addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {
                    this@SearchFragment.context?.let { ctx ->
                        // track only when local tab is selected
                        if (position != usatResultsTabPosition) {
                            AnalyticsUtility.gaSearch(
                                context = ctx,
                                searchString = searchedQuery,
                                siteName = "newsnearyou"
                            )
                        }
                    }
                }
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }
            })
        }
        // Tab titles come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Receives search responses. It holds the fragment through a WeakReference, so a pending
     * request does not keep it alive, and a response that arrives after the fragment is collected
     * is dropped. The same options object is passed to the chained listener and changed in place.
     */
    private class SearchNewsContentRetrievalListener(view: SearchFragment,
                                                     private val options: SearchOptions
    ) : ContentRetrievalListener<Array<Content>> {
        private val ref = WeakReference(view)
        override fun onResponse(data: Array<Content>) {
            val storyFragment = ref.get()
            if (storyFragment != null) {
                // The flag decides which result field the data fills. The second, chained response
                // fills localResults.
                if (options.isLocalSearch) {
                    storyFragment.setLocalResults(data)
                } else {
                    storyFragment.setUsatResults(data)
                }

                // Three cases. A local response renders. A default-site response with a property
                // starts the local request. A response without a property renders straight away.
                if (options.property != null && options.isLocalSearch) {
                    storyFragment.updateView()
                } else if (options.property != null && !options.isLocalSearch) {
                    // Flipped before the chained request starts, so its listener, which shares
                    // this options object, treats its response and any error as local.
                    options.isLocalSearch = true
                    val siteCode = options.property?.siteCode ?: ""
                    // perform content API call for the nearby local site
                    val contentTypes = getDefaultContentTypes()
                    val maxResults = storyFragment.searchConfig?.numSearchResultsToDisplay
                    val query = storyFragment.searchedQuery
                    val sites =
                        listOf(siteCode)
                    // Limits the local-site request to content in the "free" protection state.
                    val access = listOf("free")
                    val contentParams = SearchParameters(
                        null,
                        contentTypes = contentTypes,
                        size = maxResults,
                        siteCodes = sites,
                        contentProtectionState = access,
                        query = query
                    )
                    loadAssetSearch(
                        isProd = ApiEnvironmentManager.isProduction(storyFragment.context),
                        siteCode = siteCode,
                        template = FREE_TEXT_SEARCH,
                        parameters = contentParams,
                        caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                        listener = SearchNewsContentRetrievalListener(storyFragment, options)
                    )
                } else {
                    storyFragment.updateView()
                }
            }
        }

        /**
         * A failure of the default-site request shows the error view with a retry. A failure of
         * the local request is treated as no local results, so the default-site results still
         * render, without tabs.
         */
        override fun onError(e: Exception) {
            if (!options.isLocalSearch) {
                val storyFragment = ref.get()
                if (storyFragment != null) {
                    storyFragment.showErrorView(e)
                }
            } else {
                val storyFragment = ref.get()
                if (storyFragment != null) {
                    storyFragment.setLocalResults(arrayOf())
                    storyFragment.updateView()
                }
            }
        }
    }

    /**
     * Mutable per-search state shared by the first and chained listeners.
     */
    data class SearchOptions(
        var isLocalSearch: Boolean,
        var property: LocalProperty?
    )

    /**
     * An inner class, so getItem reads the fragment's fields at the moment a page is created. The
     * tab at usatResultsTabPosition gets the default-site results and section matches. The other
     * tab gets local results, no sections and the source label "searchresults|newsnearyou".
     */
    inner class SearchViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return SearchResultsFragment().apply {
                if (position == usatResultsTabPosition) {
                    setData(usatResults, sectionSearch, "search")
                } else {
                    setData(localResults, emptyList(), "searchresults|newsnearyou")
                }
            }
        }

        /**
         * Always two pages. This adapter is only installed when local results exist.
         */
        override fun getCount(): Int {
            return 2
        }

        /**
         * Returns null while the fragment is detached from its context.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) {
                context?.getString(R.string.search_all_results)
            } else {
                context?.getString(R.string.search_local_results)
            }
        }
    }
}
