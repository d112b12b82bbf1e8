/*
 * Shows one navigation section's news front as a list and hands loading and refreshing to a
 * SectionNewsListPresenter, which calls back into setData, showLoading, showErrorView and
 * showPublicatonSelection. onCreate resolves the NavModule from saved state or arguments before
 * any view exists, because createNewView and instantiateFromOldView pass that module to the
 * presenter. setData picks a phone or tablet adapter by column count, installs it and stores it as
 * frontAdapter, and later calls such as refreshWeather, scrollToTop and the local-item helpers go
 * through that field. Visibility switches between the list inside the swipe container, the
 * connectivity error view and a local landing page that is inflated from a ViewStub when first
 * needed. Taps in the list go to the inner SectionNewsListClickListener, which either shows the
 * paywall or starts the matching activity.
 */
package com.alravik.android.news.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.ui.ParamountLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.impl.NavModuleImpl
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.Oembed
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter
import com.alravik.android.news.adapter.SectionNewsListAdapter
import com.alravik.android.news.adapter.TabletSectionNewsListAdapter
import com.alravik.android.news.entities.FrontAutoRefreshConfig
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.newsletter.NewsLetterUseCase
import com.alravik.android.news.piano.PianoUtil
import com.alravik.android.news.ui.activity.ActivityArticle
import com.alravik.android.news.ui.activity.ActivityDeepLink
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityPromo
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.ui.activity.ActivityScores
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.activity.ActivityWeather
import com.alravik.android.news.ui.front.FrontItemAnimator
import com.alravik.android.news.ui.presenters.SectionNewsListPresenter
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.ui.view.LocalPromoView
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.UserEd.OnBoardingView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AccessibilityUtil
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.DeepLinkUtilities
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.LocalPropertiesUtil
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

class SectionNewsListFragment : NewsListFragment() {

    /**
     * Host activity, set in onAttach and cleared in onDetach; calls through it use ?. so they are
     * silently dropped while the fragment is detached.
     */
    var listener: SectionNewsListFragmentInteractionListener? = null
    /**
     * Read from the app configuration in onCreate; while it is null, getSectionRefreshTime falls
     * back to FIVE_MINUTES.
     */
    private var autoRefreshConfig: FrontAutoRefreshConfig? = null
    /**
     * Front element that an ActivityNavigation host asked to jump to; setData scrolls to its
     * position once an adapter is installed.
     */
    private var frontTarget: String? = null
    /**
     * Found in a reused view or inflated from a ViewStub by showLocalLandingPage; it stays null
     * until then, so the hide path uses ?.
     */
    private var landingPageContainer: NestedScrollView? = null
    /**
     * Assigned only in onCreate when a context is present; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navModule: NavModule
    /**
     * Adapter built by the most recent setData; it is written before frontAdapter, so scrolling to
     * frontTarget can use it first.
     */
    private lateinit var adapter: SectionNewsListAdapter
    /**
     * Passed into every adapter built here, so list taps reach the inner listener class below.
     */
    override val newsListClickListener = SectionNewsListClickListener()

    /**
     * The presenter lives as long as the fragment; onDestroy clears its view reference.
     */
    val presenter = SectionNewsListPresenter()
    /**
     * Fallback value returned by getSectionRefreshTime when auto-refresh config is missing or
     * disabled.
     */
    private val FIVE_MINUTES = 5

    /**
     * Bound in createNewView or instantiateFromOldView; the show and hide helpers assume one of
     * them has run.
     */
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var errorHandlingView: ErrorHandlingView
    /**
     * Taken from LOCAL_PROPERTY_ARG; it feeds the fragment label and the on-screen check inside a
     * LocalSectionPagerFragment.
     */
    var localPropertySiteCode: String? = null

    // this is used to indicate that the Front RecyclerView ItemDecoration should not be applied
    val NO_DECORATION_TAG = "NO_DECORATION_TAG"

    /**
     * Recomputed by every non-null setData and reported with each front page view in trackFront.
     */
    var dataContainsVideo: Boolean = false
    /**
     * Null until content is installed; isDataDisplayed treats null as "nothing shown yet".
     */
    override var frontAdapter: SectionNewsListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the search item from onCreateOptionsMenu is added for this fragment.
        setHasOptionsMenu(true)
        // All setup below needs a context; without one, navModule stays uninitialized.
        val context = context
        if (context != null) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context.applicationContext)
            autoRefreshConfig = applicationConfiguration.frontAutoRefreshConfig
            // Only an ActivityNavigation host supplies a target; any other host leaves it null.
            frontTarget = (context as? ActivityNavigation)?.frontTarget
            val navigation = NewsContent.getNavigation(context, R.raw.nav_config, NavigationTransformer())
            // Saved state wins over arguments, so a recreated fragment reopens the module it
            // stored in onSaveInstanceState.
            val moduleNameArg = savedInstanceState?.getString(NAV_MODULE_ARG)
                                ?: arguments?.getString(NAV_MODULE_ARG)
            navModule = navigation.getModuleByName(moduleNameArg)
            localPropertySiteCode = arguments?.getString(LOCAL_PROPERTY_ARG)
            // Reports a Piano section front view using the module URL once per fragment creation.
            getActivity()?.let { PianoUtil.onSectionFrontView(it, navModule.url) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        if (view != null) {
            // Registers the new view under fragmentLabel in the activity's shared map; the label
            // carries the module name and, for local modules, the property code, so each front
            // gets its own key.
            ActivityNavigation.labelToViewModelMap[fragmentLabel] = SectionFragmentViewModel(view)
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        val frontAdapter = frontAdapter
        // Tracks here only when content is already shown, not stale, not loading and the page is
        // current in its pager; otherwise setData tracks once data arrives.
        if (frontAdapter != null && !presenter.isStale() &&!presenter.isLoading() && isOnScreen()) {
            // Track the page view for the currently-showing CST in this section
            val currentCst = frontAdapter.model.cst
            trackFront(currentCst)
        }
        // Called on every resume, even when no page view was tracked above.
        presenter.onResume()

        this.frontAdapter?.let {
            // Only the phone adapter keeps a caught-up count, so the tablet adapter is skipped.
            if (it is PhoneSectionNewsListAdapter) {
                it.updateCaughtUpCount()
            }
        }
        // Parsely is told the activity's current module on every resume, independent of the checks
        // above.
        ParselyUtility.trackFront(ActivityNavigation.getCurrentModule())
    }

    override fun onPause() {
        // The presenter is paused before the base pause runs, and stopped after the base onStop,
        // mirroring onStart and onResume.
        presenter.onPause()
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        // Drops the presenter's reference to this fragment before teardown.
        presenter.view = null
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the list scroll state and the module name; onCreate reads the name back under
        // NAV_MODULE_ARG.
        outState.putParcelable("Scroll State", saveScrollState())
        outState.putString(NAV_MODULE_ARG, navModule.name)
        super.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.top_stories_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
        // The search item is shown only when the search config enables it, and its icon follows
        // the night mode preference.
        val isSearchEnabled = applicationConfiguration.searchConfig.searchEnabled()
        menu.findItem(R.id.search_the_app)?.isVisible = isSearchEnabled
        val context = context
        if (context != null) {
            val nightModeEnabled = PreferencesManager.getNightModeEnabled(context)
            val icon = if (nightModeEnabled) R.drawable.ic_search_night else R.drawable.ic_search_day
            menu.findItem(R.id.search_the_app)?.icon = ContextCompat.getDrawable(context, icon)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Search taps go to the host listener and are reported as handled even when the listener
        // is null.
        return if (item.itemId == R.id.search_the_app) {
            listener?.onSearchIconClicked()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflate the layout
        val view = inflater.inflate(R.layout.headlines_front_view, container, false)
        // Stores into the inherited recyclerView field, which the show, scroll and fade helpers
        // use.
        recyclerView = findRecyclerView(view)
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer)
        errorHandlingView = view.findViewById(R.id.failure_view)
        // The presenter itself is the refresh listener, so pull-to-refresh goes straight to it.
        swipeRefreshLayout.setOnRefreshListener(presenter)

        // Set up the layout manager, item animator and card spacing.
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.itemAnimator = FrontItemAnimator()
        // Adds spacing between cards using the card_spacing dimension.
        recyclerView.addItemDecoration(com.alravik.android.news.ui.view.VerticalSpaceItemDecoration(resources.getDimensionPixelOffset(R.dimen.card_spacing)))
        // Starts loading for navModule; the result comes back through setData.
        loadContent()


        return view
    }

    /**
     * Rebinds a view kept from an earlier view lifecycle instead of inflating a new one.
     */
    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        swipeRefreshLayout = view.findViewById(R.id.swipeContainer)
        errorHandlingView = view.findViewById(R.id.failure_view)
        swipeRefreshLayout.setOnRefreshListener(presenter)
        landingPageContainer = view.findViewById(R.id.local_front_landing_page_scroll_view)
        // The presenter is reattached and its content loader rebuilt before the reused adapter is
        // pointed at that loader below.
        presenter.view = this
        presenter.rebuildContentLoader(navModule)
        // Loads only when the old list has no adapter; otherwise the existing adapter and its data
        // are reused.
        if (recyclerView.adapter == null) {
            loadContent()
        }
        // A reused adapter gets fresh listeners bound to this fragment and presenter, its ad
        // modules updated, and is then redrawn.
        if (recyclerView.adapter is SectionNewsListAdapter) {
            val sectionNewsListAdapter= recyclerView.adapter as SectionNewsListAdapter
            frontAdapter = sectionNewsListAdapter
            frontAdapter?.updateAdModules(presenter)
            sectionNewsListAdapter.newsListClickListener = SectionNewsListClickListener()
            sectionNewsListAdapter.iconStatusUpdateRegistrationListener = this
            sectionNewsListAdapter.navModuleContentLoader = presenter.contentLoader
            sectionNewsListAdapter.notifyDataSetChanged()
        }
        // Local nested content is faded out and requested again every time an old view is reused.
        loadNewLocalNestedContent()

        // A landing page inflated earlier is found in the old view, so its click listener is
        // pointed back at the presenter.
        landingPageContainer?.let {
            (it.findViewById<View>(R.id.local_front_landing_page) as LocalPromoView)
                .setLocalPromoViewClickListener(presenter as LocalPromoView.LocalPromoViewClickListener)
        }
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.list)
    }

    /**
     * Asks the parent pager whether this module or property is its current page; outside those two
     * pager types the front counts as on screen.
     */
    fun isOnScreen(): Boolean {
        val fragment = parentFragment
        return when (fragment) {
            is SectionPagerFragment -> fragment.isNavModuleOnScreen(navModule)
            is LocalSectionPagerFragment -> fragment.isPropertyOnScreen(localPropertySiteCode)
            else -> true
        }
    }

    /**
     * True once an adapter has been installed by setData or taken over from a reused view.
     */
    fun isDataDisplayed(): Boolean {
        return frontAdapter != null
    }

    // Supplies the News content for the given Navigation section.
    fun setData(data: ContentFeed?, contentLoader: NavModuleContentLoader, refresh: Boolean) {
        // Ad interactions in the list are forwarded to the presenter.
        val adInteractionListener = object : AdUtility.AdInteractionListener() {
            override fun onAdInteraction() {
                presenter.onAdInteraction()
            }
        }
        val context = context
        // Null data or a detached fragment leaves the current adapter and views unchanged.
        if (data == null || getContext() == null) {
            return
        }
        // Turns on accessibility support once the onboarding screen has not been acknowledged yet.
        if (!OnBoardingView.isOnBoardingAcknowledged(getContext())) {
            AccessibilityUtil.enableAccessibilityPostOnboarding(getContext() as Activity)
        }
        // Computed before trackFront so the page view reports whether this feed has video.
        dataContainsVideo = dataContainsVideo(data)
        cstOriginatingSection = data.cstOriginatingSection
        // Tracks only while resumed and visible; onResume covers the page becoming visible later.
        if (isResumed && isOnScreen()) {
            trackFront(data.sectionCst)
        }
        context?.also {
            adapter =
                if (FrontUtilities.getNumberOfFrontColumns(it) == 1) {
                    PhoneSectionNewsListAdapter(it, data, navModule, contentLoader,
                        newsListClickListener, presenter as AdUtility.ParamountAdRequestListener, adInteractionListener,
                        this as IconStatusUpdateRegistrationListener, presenter as FrontUtilities.EmailSubmissionListener)
                        .apply {
                            // The phone adapter is told once that newsletter configs are loaded;
                            // the observer is removed after its first call, and LiveData calls it
                            // at once if a value is already set.
                            NewsLetterUseCase.configsLiveData.observe(getContext() as LifecycleOwner, Observer {
                                this.newsLetterConfigsLoaded()
                                NewsLetterUseCase.configsLiveData.removeObservers(getContext() as LifecycleOwner)
                            })
                        }
                } else {
                    TabletSectionNewsListAdapter(it, data, navModule, contentLoader,
                        newsListClickListener, presenter as AdUtility.ParamountAdRequestListener, adInteractionListener,
                        this as IconStatusUpdateRegistrationListener, presenter as FrontUtilities.EmailSubmissionListener)
                }
            (navModule as NavModuleImpl).lastUpdatedTime = System.currentTimeMillis()
            // Makes the list container visible and hides the landing page and error view before
            // the adapter is set.
            showContent()
            recyclerView.adapter = adapter
            val frontTarget = frontTarget
            // Scrolls only when the target element exists in this feed; a negative position means
            // it was not found.
            if (frontTarget != null) {
                val elementType = FrontElementType.fromString(frontTarget)
                val position = adapter.getElementTypePosition(elementType)
                if (position >= 0) {
                    scrollToPosition(position)
                }
            }
            // Assigned last, so frontAdapter only changes after the new adapter is on screen.
            frontAdapter = adapter
        }

        // Coach-mark tooltips are offered only when the host is ActivityNavigation and the
        // matching preferences allow them.
        if (getContext() is ActivityNavigation) {
            if (!PreferencesManager.hasCoachMarkInHomeSeen(getContext())) {
                (getContext() as ActivityNavigation).showAlertsTabToolTip()
            }
            if (FrontUtils.isSignInCoachMarkSession(getContext())) {
                (getContext() as ActivityNavigation).showSignInToolTip()
            }
        }
    }

    /**
     * Returns true at the first VIDEO, VRVIDEO or VIDEO_PLAYLIST item; a null or empty feed gives
     * false.
     */
    private fun dataContainsVideo(newsContent: ContentFeed?): Boolean {
        if (newsContent != null) {
            for (content in newsContent.getContents()) {
                if (content.contentType == Content.ContentType.VIDEO
                    || content.contentType == Content.ContentType.VRVIDEO
                    || content.contentType == Content.ContentType.VIDEO_PLAYLIST) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Does nothing without a context; sets the analytics screen name and sends one front page view
     * with the given CST.
     */
    fun trackFront(cst: String?) {
        val context = context
        if (context != null) {
            // "home" is reported as screen "topstories" and front "top stories", and "popular" as
            // screen "popular" and front "discover".
            if (navModule.name == "home") {
                AnalyticsUtility.setScreenName("topstories")
                AnalyticsUtility.trackFront("top stories", dataContainsVideo, context
                    .applicationContext, cst)
            } else if (navModule.name == "popular") {
                AnalyticsUtility.setScreenName("popular")
                AnalyticsUtility.trackFront("discover", dataContainsVideo, context
                    .applicationContext, cst)
            } else {
                AnalyticsUtility.setScreenName("sectionfront")
                // Other sections pass the module itself, with "appindexing" as source only when
                // the front was opened from a deep link.
                AnalyticsUtility.trackFront(navModule, if (DeepLinkUtilities.isFromDeepLink()) "appindexing" else null, dataContainsVideo, context.applicationContext, cst)
            }
        }

    }

    fun loadContent() {
        // The view is set before loading so results reach this fragment; loadNewLocalData makes
        // the same load call with true.
        presenter.setView(this)
        presenter.loadNavModule(navModule, false)
    }

    fun showContent() {
        showRecyclerView()
        hideLocalLandingPage()
        hideLoadingError()
    }

    fun showPublicatonSelection() {
        // The error goes first: hiding it shows the list container again.
        hideLoadingError()
        // Together with showLocalLandingPage, this leaves only the landing page visible.
        hideReyclerView()
        showLocalLandingPage()
    }

    fun showErrorView() {
        // showLoadingError also hides the swipe container, so only the error view remains visible.
        hideReyclerView()
        hideLocalLandingPage()
        showLoadingError()
    }

    fun showLoading() {
        // The list is shown first so the refresh spinner inside the swipe container is visible.
        showContent()
        swipeRefreshLayout.setRefreshing(true)
    }

    fun refreshContent(keepScrollPosition: Boolean) {
        presenter.refreshContent(keepScrollPosition)
    }

    fun refreshWeather() {
        frontAdapter?.refreshWeather()
    }

    fun hideLoading() {
        swipeRefreshLayout.setRefreshing(false)
    }

    private fun showRecyclerView() {
        swipeRefreshLayout.setVisibility(View.VISIBLE)
    }

    private fun hideReyclerView() {
        swipeRefreshLayout.setVisibility(View.GONE)
    }

    fun showLocalLandingPage() {
        if (landingPageContainer == null) {
            val v = view
            // The stub is looked up by its own id, which is gone once inflated, so the inflated
            // container is cached in landingPageContainer.
            val landingPageViewStub = if (v != null) v.findViewById<View>(R.id.local_front_landing_page_container) as? ViewStub else null
            // If there is no view or no stub, the container stays null and nothing is shown.
            landingPageContainer = landingPageViewStub?.inflate() as NestedScrollView?
            landingPageContainer?.let {
                // Makes the scroll view's content fill its height when the content is short.
                it.isFillViewport = true
                val localPromoView = it.findViewById<View>(R.id.local_front_landing_page) as LocalPromoView
                // On this page the promo has no close button, and its clicks go to the presenter.
                localPromoView.hideCloseButton()
                localPromoView.setLocalPromoViewClickListener(presenter as LocalPromoView.LocalPromoViewClickListener)
            }
        }
        landingPageContainer?.visibility = View.VISIBLE
    }

    private fun hideLocalLandingPage() {
        landingPageContainer?.visibility = View.GONE
    }

    private fun showLoadingError() {
        // Skipped without a context because the strings come from resources; the retry button
        // calls presenter.onRefresh, the same entry point as pull-to-refresh.
        if (context != null) {
            errorHandlingView.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
            errorHandlingView.setData(resources.getString(R.string.connectivity_title),
                resources.getString(R.string.connectivity_error_message),
                true, View.OnClickListener {
                    presenter.onRefresh()

                })
        }
    }

    private fun hideLoadingError() {
        errorHandlingView.visibility = View.GONE
        swipeRefreshLayout.visibility = View.VISIBLE
    }

    fun fadeOutLocalItems() {
        val adapter = frontAdapter
        // The phone adapter fades its own local items; for other adapters the fragment animates
        // the rows itself.
        if (adapter is PhoneSectionNewsListAdapter) {
            adapter.fadeLocalItems()
        } else {
            val recyclerAdapter = recyclerView.adapter
            if (recyclerAdapter != null) {
                val sectionNewsListAdapter = recyclerAdapter as SectionNewsListAdapter
                val firstPos = sectionNewsListAdapter.getLocalSectionFirstItemAdapterPosition()
                // Rows from the local section's first position through first plus its length are
                // faded with the front's item animator.
                val lastPos = firstPos + sectionNewsListAdapter.getLocalSectionLength()
                //Fade any items that are local
                for (i in firstPos..lastPos) {
                    val localItemViewHolder = recyclerView
                        .findViewHolderForAdapterPosition(i)
                    val iAnim = recyclerView
                        .itemAnimator as FrontItemAnimator
                    iAnim.animateFadeOut(localItemViewHolder)
                }
            }
        }
    }

    fun updateLocalItemsView() {
        frontAdapter?.updateLocalItems()
    }

    fun removeLocalNestedFront() {
        frontAdapter?.removeLocalPromo()
    }

    fun loadNewLocalNestedContent() {
        // Old local rows start fading out before the presenter requests the new local content.
        fadeOutLocalItems()
        presenter.loadNewLocalNestedContent()
    }

    fun updateParamountMode(paramountMode: ParamountLayout.ParamountMode, adCount: Int) {
        // Forwards the Paramount ad layout mode and ad count to the current adapter, if any.
        frontAdapter?.updateParamountAd(paramountMode, adCount)
    }

    /**
     * Intent of the hosting activity, or null when the context is not an Activity.
     */
    val activityIntent: Intent?
        get() {
            val activity = getContext() as? Activity
            return activity?.intent
        }

    fun getContentLoader(): NavModuleContentLoader? {
        return presenter.contentLoader
    }

    fun loadNewLocalData() {
        presenter.loadNavModule(navModule, true)
    }

    fun launchActivityPublicationSelection() {
        val activityIntent = ActivityPublicationSelection.getActivityPublicationSelectionIntent(context)
        getContext()?.startActivity(activityIntent)
    }

    fun removeEnhancedFeedback() {
        frontAdapter?.removeEnhancedFeedback()
    }

    /**
     * The first config section whose name equals navModule.name wins, e.g. an entry for "sports"
     * with refreshTime 10 gives 10 on the sports front; other sections get defaultRefreshTime, and
     * a disabled or missing config gives FIVE_MINUTES.
     */
    fun getSectionRefreshTime(): Int {
        val autoRefreshConfig = autoRefreshConfig
        if (autoRefreshConfig != null) {
            if (autoRefreshConfig.enabled) {
                val sectionsToRefresh = autoRefreshConfig.sections
                val tabTitle = navModule.name
                if (sectionsToRefresh != null) {
                    for (section in sectionsToRefresh) {
                        if (tabTitle == section.section) { //Refresh configured for this section
                            return section.refreshTime
                        }
                    }
                }
                return autoRefreshConfig.defaultRefreshTime
            }
            return FIVE_MINUTES
        }
        return FIVE_MINUTES

    }

    /**
     * Appends the module name, and for LOCAL modules the property code, e.g.
     * "<base>_local_propertyId:abc", so fronts for different properties get different labels.
     */
    override fun createFragmentLabel(): String {
        var fragmentLabel = super.createFragmentLabel()
        fragmentLabel += "_${navModule.name}"
        if (navModule.navigationType == NavModule.NavType.LOCAL) {
            fragmentLabel += "_propertyId:$localPropertySiteCode"
        }
        return fragmentLabel
    }

    /**
     * View model stored in ActivityNavigation.labelToViewModelMap for this fragment's view.
     */
    class SectionFragmentViewModel(v: View) : ActivityNavigation.FragmentViewModel(v) {
        var navModule: NavModule? = null
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interaction listener; any other host makes attach fail with
        // a RuntimeException.
        if (context is SectionNewsListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun scrollToTop() {
        // Without an adapter, or when the model reports NO_POSITION, the list is not scrolled.
        val scrollPos = frontAdapter?.model?.getScrollTopPosition() ?: RecyclerView.NO_POSITION
        if (scrollPos != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(scrollPos)
        }
    }

    /**
     * Inner class so each handler can read the fragment's module, adapter, context and originating
     * CST.
     */
    inner class SectionNewsListClickListener : NewsListFragment.NewsListClickListener() {

        override fun onContentClicked(content: Content, view: View?, position: Int, sectionType: SectionType?, sectionName: String?) {
            val context = context
            // Paid modules with the front paywall enabled show the paywall; otherwise the base
            // handling runs with the presenter module's name in place of the passed section name.
            if (context != null && !presenter.navModule.isFree && Utils.isFrontPaywallEnabled(context)) {
                showPaywall(content, position, presenter.navModule, NewsListFragment.ACTION_ID.CONTENT)
            } else {
                super.onContentClicked(content, view, position, sectionType, presenter.navModule.name)
            }
        }

        override fun onSaveClicked(content: Content, view: View?) {
            val context = context
            // Uses the fragment's own navModule for the free check and keeps the tapped icon in
            // iconToUpdate when the paywall is shown.
            if (context != null && !navModule.isFree && Utils.isFrontPaywallEnabled(context)) {
                showPaywall(content, RecyclerView.NO_POSITION, presenter.navModule, NewsListFragment.ACTION_ID.SAVE)
                iconToUpdate = view as SavedArticleIcon
            } else {
                super.onSaveClicked(content, view)
            }
        }

        fun onDayGalleryClicked(dayGallery: Content, position: Int) {
            // The tapped content must be an AssetGallery for this cast to succeed.
            launchDayGallery(dayGallery as AssetGallery)
        }

        fun onWeatherClicked(view: View?) {
            launchWeather()
        }

        fun onScoresClicked(leagueName: String) {
            launchScores(leagueName)
        }

        fun onBoxScoreClicked(eventLink: String?, leagueName: String?) {
            launchBoxScore(eventLink, leagueName)
        }

        fun onLocalFooterClicked() {
            val context = context
            if (context != null) {
                // The download analytics event is sent only when a context exists.
                AnalyticsUtility.gaModuleDownload(context, "localnews")
            }

            val selectedLocalPropery = Utils.getCurrentlySelectedLocalProperty(context)
            LocalPropertiesUtil.downloadApp(selectedLocalPropery, context!!)
        }

        fun signUpForNewsLetter(emailAddress: String?, businessUnitCode: String?, newsletterListCode: String?, signupUrl: String?) {
            // Subscribes the address to one newsletter list, passing true with the list code, and
            // reports through the presenter's subscription listener.
            NewsContent.subscribeToNewsLetter(signupUrl,
                    NewsletterSubscriptionRequest(emailAddress,
                            businessUnitCode, NewsletterSubscriptionRequest.PublicationList(newsletterListCode, true)),
                    SectionNewsListPresenter.NewsletterSubscriptionListener())
        }

        fun onNestedFrontPublicationSelected() {
            loadNewLocalNestedContent()
        }

        fun onNestedFrontEditPublicationsClicked() {
            val activityIntent = ActivityPublicationSelection.getActivityPublicationSelectionIntent(context)
            getContext()?.startActivity(activityIntent)
        }

        fun onCloseLocalPromoClicked() {
            removeLocalNestedFront()
        }

        fun onFrontOembedClicked(oembed: Oembed, deepLinkUri: Uri?, position: Int) {
            // A deep link is opened inside the app by ActivityDeepLink; otherwise the oembed URL
            // opens in the promo activity with the current section name.
            if (deepLinkUri != null) {
                context?.startActivity(Intent(Intent.ACTION_VIEW, deepLinkUri, context, ActivityDeepLink::class.java))
            } else {
                val oembedIntent = ActivityPromo.getOembedIntent(context, oembed.url, ActivityNavigation.getCurrentSection().name)
                context?.startActivity(oembedIntent)
            }
        }

        fun onBreakingNewsClicked(breakingNewsArticle: BreakingNewsArticle) {
            launchBreakingNewsArticle(breakingNewsArticle)
        }

        fun onInineGalleryClicked(gallery: AssetGallery, assetId: String) {
            launchInlineGallery(gallery, assetId)
        }

        override fun launchArticle(article: Article, sectionType: SectionType?) {
            // requireContext throws if the fragment is detached; the secondary feed positions and
            // originating CST go along with the article id.
            val articleIntent = ActivityArticle.getLaunchIntent(requireContext(), article.id, ActivityNavigation.getCurrentSection().name, navModule.name, frontAdapter?.secondaryFeedPositionsMap, sectionType, cstOriginatingSection)
            getContext()?.startActivity(articleIntent)
        }

        override fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType?) {
            val context = context
            var intent: Intent? = null
            if (context != null) {
                // Tablets open the gallery screen with the publication name when in a local
                // context; phones open the gallery id in the article screen.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForFrontAssetGallery(context, gallery, position, getPublicationNameIfInLocalContext(position), cstOriginatingSection)
                } else {
                    intent = ActivityArticle.getLaunchIntent(context, gallery.id, ActivityNavigation.getCurrentSection().name, navModule.name, frontAdapter?.secondaryFeedPositionsMap, sectionType, cstOriginatingSection)
                }

                context.startActivity(intent)
            }
        }

        private fun launchDayGallery(day_gallery: AssetGallery) {
            val context = context
            if (context != null) {
                var intent: Intent? = null
                // Tablets use the gallery screen; phones use the vertical gallery.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForDayGallery(context, day_gallery)
                } else {
                    intent = ActivityVerticalGallery.createIntent(context, day_gallery)
                }
                context.startActivity(intent)
            }
        }

        override fun launchPromo(promo: Article, sectionType: SectionType?) {
            // A promo with an id opens as an article; an empty id opens its URL in the promo
            // activity.
            val intent = if (promo.id.isNotEmpty()) {
                ActivityArticle.getLaunchIntent(getContext(), promo.id, ActivityNavigation.getCurrentSection().name, navModule.name, frontAdapter?.secondaryFeedPositionsMap, sectionType)
            } else {
                ActivityPromo.getPromoURLIntent(getContext(), promo, "", true)
            }
            getContext()?.startActivity(intent)
        }

        override fun getPublicationNameIfInLocalContext(position: Int): String? {
            var publicationName: String? = null
            // A publication name is returned only for LOCAL modules or positions inside the nested
            // local block; otherwise null.
            if (navModule.navigationType == NavModule.NavType.LOCAL || isInLocalNestedFront(position)) {
                publicationName = Utils.getCurrentlySelectedPublicationName(context)
            }
            return publicationName
        }

        private fun isInLocalNestedFront(assetPosition: Int): Boolean {
            val secondaryFeedMap = frontAdapter?.secondaryFeedPositionsMap
            val contentLoader = getContentLoader()
            var result = false
            if (secondaryFeedMap != null && contentLoader != null) {
                if (secondaryFeedMap.containsKey(FrontElementType.SECTION_LOCAL)) {
                    val local_nested_front_start_position = secondaryFeedMap[FrontElementType.SECTION_LOCAL]
                    if (local_nested_front_start_position != null) {
                        // The block ends at start plus size minus one, e.g. start 5 and size 3
                        // cover positions 5 to 7.
                        val local_nested_front_end_position = local_nested_front_start_position + contentLoader.getSecondaryFeedSize(FrontElementType.SECTION_LOCAL.toSectionType()) - 1
                        result = local_nested_front_start_position <= assetPosition && local_nested_front_end_position >= assetPosition
                    }
                }
            }
            return result
        }

        fun onFrontRefreshRequested() {
            // Refresh triggered from inside the list keeps the current scroll position.
            refreshContent(true)
        }

        fun onCaughtUpViewClicked() {
            listener?.onCaughtUpViewClicked()
        }

        private fun launchWeather() {
            val weatherIntent = Intent(context, ActivityWeather::class.java)
            getContext()?.startActivity(weatherIntent)
        }

        private fun launchScores(leageName: String) {
            val activity = activity
            if (activity != null) {
                val applicationContext = activity.applicationContext
                val scoresIntent = Intent(applicationContext, ActivityScores::class.java)
                // Built on the application context with FLAG_ACTIVITY_NEW_TASK and the league name
                // in "CURRENT_LEAGUE_NAME".
                scoresIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                scoresIntent.putExtra("CURRENT_LEAGUE_NAME", leageName)
                activity.startActivity(scoresIntent)
            }
        }

        private fun launchBoxScore(eventLink: String?, leagueName: String?) {
            val context = context
            val scoresIntent = Intent(context?.applicationContext, ActivityScores::class.java)
            scoresIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            scoresIntent.putExtra("CURRENT_LEAGUE_NAME", leagueName)
            // Same as launchScores, plus the event link in "BOX_SCORE".
            scoresIntent.putExtra("BOX_SCORE", eventLink)
            getContext()?.startActivity(scoresIntent)
        }

        private fun launchBreakingNewsArticle(tappedArticle: BreakingNewsArticle) {
            val intent = ActivityStandaloneNews.getBreakingNewsIntent(context, tappedArticle.associatedAssetId, ActivityNavigation.getCurrentSection().analyticsTrackingName)
            getContext()?.startActivity(intent)
        }

        private fun launchInlineGallery(tappedGallery: AssetGallery, parentId: String?) {
            val context = context
            if (context != null) {
                // The vertical inline gallery intent is the default, and tablets replace it with
                // the gallery screen intent.
                var intent = ActivityVerticalGallery.createInlineGalleryIntent(context, tappedGallery, cstOriginatingSection, parentId)

                if (context.resources.getBoolean(R.bool.isTablet)) {
                    intent = ActivityGallery.getLaunchIntentForInlineGallery(getContext(), tappedGallery, parentId, ActivityNavigation.getCurrentSection().name, null)
                }
                getContext()?.startActivity(intent)
            }
        }


    }

    private inner class VerticalSpaceItemDecoration(private val mVerticalSpaceHeight: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            if (view.tag !== NO_DECORATION_TAG) {
                outRect.bottom = mVerticalSpaceHeight
            }
        }
    }

    /**
     * Must be implemented by the hosting activity, because onAttach rejects any other host.
     */
    interface SectionNewsListFragmentInteractionListener {
        fun onSectionClicked(navModule: NavModule?)
        fun onSearchIconClicked()
        fun onSettingsIconClicked()
        fun onCaughtUpViewClicked()
    }


    companion object {
        /**
         * Argument keys; NAV_MODULE_ARG is also the key for the module name in saved state.
         */
        const val NAV_MODULE_ARG = "NAV_MODULE_ARG"
        const val LOCAL_PROPERTY_ARG = "LOCAL_PROPERTY_ARG"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param navModuleName The name of the nav module to show for this front
         *
         * @return A new instance of fragment SectionNewsListFragment.
         */
        @JvmStatic
        fun newInstance(navModuleName: String, localPropertySiteCode: String? = null, letPagerTrackPV: Boolean = true): SectionNewsListFragment {
            // Stores the module name and optional property code as arguments, which onCreate reads
            // back.
            val fragment = SectionNewsListFragment()
            val args = Bundle()
            args.putString(NAV_MODULE_ARG, navModuleName)
            args.putString(LOCAL_PROPERTY_ARG, localPropertySiteCode)
            fragment.arguments = args
            return fragment
        }
    }
}
