/*
 * Presenter for a section news list fragment. It loads the current nav module's feeds through a
 * NavModuleContentLoader, or through the most-popular request for popular fronts, and moves the
 * view between loading, content, error and publication-selection states. Each load sets the shared
 * flags forceDataSet and refresh, and onFeedsComplete reads them when the loader's listener
 * reports back. onPause stores the selected publications so that onResume can compare them and
 * reload. contentLoader is lateinit, so it must be built by setView with a non-null view, or by
 * rebuildContentLoader, before any other method touches it.
 */
package com.alravik.android.news.ui.presenters

import android.util.Log
import android.util.SparseArray
import android.view.View
import com.alravik.android.ads.ui.ParamountLayout.ParamountMode
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.nav.impl.NavModuleImpl
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.entities.NewsletterPublicationResponse
import com.alravik.android.content.news.articles.impl.NewsletterSubscriptionRequest
import com.alravik.android.news.entities.FrontElementType
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.fragment.SectionNewsListFragment
import com.alravik.android.news.ui.interfaces.SectionNewsListPresenterContract
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtilities
import com.alravik.android.news.utils.MultiLoader
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils
import com.alravik.android.news.utils.loadMostPopular
import com.alravik.android.news.utils.popularFrontSearchParams
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

class SectionNewsListPresenter : SectionNewsListPresenterContract {

    /**
     * Shared by every presenter instance. It holds the latest ParamountMode recorded for each ad
     * count, and the getter returns null for a count that has never been recorded.
     */
    companion object ParamountTracker {
        private val adCountToParamountModeMap = SparseArray<ParamountMode>()

        @JvmStatic
        fun getMostRecentParamountState(adCount: Int): ParamountMode? = adCountToParamountModeMap[adCount]
    }

    val TAG: String = SectionNewsListPresenter::class.java.simpleName
    var view: SectionNewsListFragment? = null
        /**
         * The setter is renamed on the JVM because its default name would clash with the explicit
         * setView function, which has the same signature.
         */
        @JvmName("assignView") set
    lateinit var contentLoader: NavModuleContentLoader
    private var data: ContentFeed? = null
    private var popularRequest: CancelableRequest? = null
    /**
     * Set from the FROM_INITIAL_LAUNCH extra in loadNavModule and cleared by refreshContent. When
     * it is true, onFeedsComplete pushes the feed to the view even if the loader reports no
     * change.
     */
    private var forceDataSet = false
    /**
     * False for loads started by loadNavModule and true for refreshContent. Its value is passed to
     * the view's setData when feeds complete.
     */
    private var refresh = false
    /**
     * Null until the first onPause, so onResume skips its publication-change checks before then.
     */
    private var selectedPublictionsOnPause: List<String>? = null
    private var navModuleOnPause: NavModule? = null
    private var containsVideoInData = false
    /**
     * Starts as the module current at construction and is replaced only at the end of
     * loadNavModule.
     */
    var navModule: NavModule = ActivityNavigation.getCurrentModule()

    fun setView(view: SectionNewsListFragment?) {
        this.view = view
        if (view != null) {
            // The loader is built only when a view is given; assigning null leaves the previous
            // loader in place.
            contentLoader = NavModuleContentLoader.Builder(view.context?.applicationContext, navModule, view.localPropertySiteCode).build()
        }
    }

    fun rebuildContentLoader(navModule: NavModule) {
        contentLoader = NavModuleContentLoader.Builder(view?.context?.applicationContext, navModule, view?.localPropertySiteCode).build()
    }

    /**
     * Load the NavModule, force a reload by passing forceRefresh=true. Otherwise, if this module is the one
     * already loaded and its loader is busy or done, the data held by this presenter is shown again.
     *
     * @param module the module to load
     * @param forceRefresh skip the held data and load the content again.
     */
    fun loadNavModule(module: NavModule, forceRefresh: Boolean) {
        view?.apply {
            val fromInitialLaunch = activityIntent?.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false) ?: false
            val needsLocalPublicationSelection = module.navigationType == NavModule.NavType.LOCAL && Utils.getCurrentlySelectedLocalProperty(context) == null
            // Example: with the same module instance, held data and a loader that is complete,
            // every term is false, so the held data is shown again without a load. The module
            // check compares identity, not equality.
            val requiresRefresh = forceRefresh || data == null || navModule !== module || (!contentLoader.isInProgress && !contentLoader.isComplete)

            // Local publication selection takes priority and starts no load, yet navModule is
            // still updated below.
            if (needsLocalPublicationSelection) {
                showPublicatonSelection()
            } else if (requiresRefresh) {
                // The old loader and any pending popular request are cancelled before the loader
                // is replaced.
                if (contentLoader.isInProgress) {
                    contentLoader.cancel()
                }
                this@SectionNewsListPresenter.popularRequest?.cancel()
                // Built for the module passed in, because the navModule field still holds the
                // previous module at this point.
                contentLoader = NavModuleContentLoader.Builder(context?.applicationContext, module, localPropertySiteCode).build()
                showLoading()
                forceDataSet = fromInitialLaunch
                if (FrontUtilities.isPopularFront(module)) {
                    loadPopularFront()
                } else {
                    refresh = false
                    contentLoader.load(ContentRetriever.CachePolicy.PREFER_FRESH, ContentFeedsListener())
                }
            } else {
                // The presenter qualifier selects the presenter's view field rather than a member
                // of the fragment receiver.
                this@SectionNewsListPresenter.view?.setData(data, contentLoader, forceRefresh)
                this@SectionNewsListPresenter.view?.hideLoading()
            }
            navModule = module
        }
    }

    fun onStart() {}

    fun onResume() {
        view?.apply {
            // Staleness is checked first, so a stale front starts a refresh before the publication
            // checks below run.
            if (isStale()) {
                refreshContent(false)
            }
            refreshWeather()

            val localHasUserSelectedPublications = navModule.navigationType == NavModule.NavType.LOCAL && !PreferencesManager.getSelectedPublicationsList(context).isEmpty()
            val localHasNoUserSelectedPublications = navModule.navigationType == NavModule.NavType.LOCAL && PreferencesManager.getSelectedPublicationsList(context).isEmpty()
            // True for every non-local module; whether anything changed is checked inside the
            // branch.
            val isNotLocalAndHasChanged = navModule.navigationType !== NavModule.NavType.LOCAL

            if (localHasUserSelectedPublications) {
                showContent()
                // Compares the list saved at the last pause with the current preferences. A
                // difference shows loading and reloads through onLocalFrontPublicationSelected,
                // which rebuilds the loader.
                selectedPublictionsOnPause?.let {
                    if (Utils.hasPublicationsListChanged(it, PreferencesManager.getSelectedPublicationsList(this@SectionNewsListPresenter.view?.context))) {
                        this@SectionNewsListPresenter.view?.showLoading()
                        // publications have changed
                        onLocalFrontPublicationSelected()
                    }
                }
            } else if (localHasNoUserSelectedPublications) {
                showPublicatonSelection()
            } else if (isNotLocalAndHasChanged) {
                // For non-local fronts, a changed publication list triggers a refresh that keeps
                // the scroll position.
                selectedPublictionsOnPause?.let {
                    if (Utils.hasPublicationsListChanged(it, PreferencesManager.getSelectedPublicationsList(this@SectionNewsListPresenter.view?.context))) {
                        // publications have changed
                        refreshContent(true)
                    }
                }
            }
        }
    }

    fun onPause() {
        view?.apply {
            selectedPublictionsOnPause = PreferencesManager.getSelectedPublicationsList(context)
            navModuleOnPause = ActivityNavigation.getCurrentModule()
        }
    }

    fun onStop() {
        view?.apply {
            hideLoading()
            // Cancels an unfinished load, so a front stopped mid-load is loaded again by a later
            // call.
            if (contentLoader.isInProgress) contentLoader.cancel()
        }
    }

    /**
     * Returns true at the first video, VR video or video playlist item. A null feed or null
     * contents gives false.
     */
    fun containsVideo(data: ContentFeed?): Boolean {
        data?.let {
            it.contents?.forEach {
                if (it.contentType == Content.ContentType.VIDEO || it.contentType == Content.ContentType.VRVIDEO || it.contentType == Content.ContentType.VIDEO_PLAYLIST) return true
            }
        }

        return false
    }

    /**
     * Measures age from the current module's lastUpdatedTime, not the navModule field, and is
     * never stale while loading or without a view. Example: a section refresh time of 5 gives 5 *
     * 60 * 1000 = 300000 ms.
     */
    fun isStale(): Boolean {
        view?.let {
            val expirationInMs = (it.getSectionRefreshTime() * 60 * 1000).toLong()
            return when {
                !contentLoader.isInProgress -> System.currentTimeMillis() - ActivityNavigation.getCurrentModule().lastUpdatedTime > expirationInMs
                else -> false
            }
        }
        return false
    }

    fun isLoading(): Boolean = contentLoader.isInProgress

    /**
     * The reader opened an ad: the front's freshness starts over, so coming back from the ad
     * finds the same front rather than a refreshed one.
     */
    fun onAdInteraction() {
        (ActivityNavigation.getCurrentModule() as? NavModuleImpl)?.lastUpdatedTime = System.currentTimeMillis()
    }

    /**
     * Returns true when the held module equals the one ActivityNavigation reports as current.
     */
    fun navModuleChanged(): Boolean = navModule == ActivityNavigation.getCurrentModule()

    override fun onCloseButtonClicked(v: View) {
        // Hides the clicked view itself.
        v?.visibility = View.GONE
    }

    override fun onChoosePublicationsClicked(v: View) {
        view?.launchActivityPublicationSelection()
    }

    override fun onRefresh() {
        if (view == null) return

        // A manual refresh is tracked and then reloads without keeping the scroll position.
        AnalyticsUtility.trackGenericEvent("Refresh Content", view?.context?.applicationContext)
        refreshContent(false)
    }

    override fun onLocalFrontPublicationSelected() {
        // Rebuilds the loader for the module that is current now, using the view's own context,
        // then forces a REFRESH load.
        if (contentLoader.isInProgress) contentLoader.cancel()
        contentLoader = NavModuleContentLoader.Builder(view?.context, ActivityNavigation.getCurrentModule(), view?.localPropertySiteCode).build()
        refreshContent(false)
    }

    override fun onLocalFrontEditPublicationsClicked() {
        view?.launchActivityPublicationSelection()
    }

    fun loadNewLocalNestedContent() {
        contentLoader.get()
        // Loads the local section's secondary feed. On success only the local items are redrawn,
        // and errors are dropped.
        contentLoader.loadSecondaryFeed(FrontElementType.SECTION_LOCAL.toSectionType(), ContentRetriever.CachePolicy.PREFER_FRESH, LocalContentRetrievalListener(this))
    }

    private fun updateLocalItemsView() {
        view?.updateLocalItemsView()
    }

    override fun submitEmail(email: String, buCode: String, newsletterListCode: String, signupUrl: String) {
        // Builds a request for a single newsletter list flagged true. The listener only prints
        // errors.
        val body = NewsletterSubscriptionRequest(email,
                buCode, NewsletterSubscriptionRequest.PublicationList(newsletterListCode, true))

        NewsContent.subscribeToNewsLetter(signupUrl, body, NewsletterSubscriptionListener())
    }

    override fun onParamountAdRetrieved(adCount: Int) {
        // Each ad callback updates the view and then records the mode for that ad count. Nothing
        // is recorded when no view is attached.
        view?.let {
            it.updateParamountMode(ParamountMode.PARAMOUNT, adCount)
            adCountToParamountModeMap.put(adCount, ParamountMode.PARAMOUNT)
        }
    }

    override fun onNonParamountAdRetrieved(adCount: Int) {
        view?.let {
            it.updateParamountMode(ParamountMode.POSTER, adCount)
            adCountToParamountModeMap.put(adCount, ParamountMode.POSTER)
        }
    }

    override fun onAdNotRetrieved(adCount: Int) {
        view?.let {
            it.updateParamountMode(ParamountMode.COLLAPSE, adCount)
            adCountToParamountModeMap.put(adCount, ParamountMode.COLLAPSE)
        }
    }

    private inner class ContentFeedsListener (private val keepScrollPosition: Boolean = false): MultiLoader.MultiLoaderListener {
        /**
         * Captured when the listener is created, so it is the scroll state from before the load
         * starts.
         */
        val scrollState = view?.saveScrollState()

        override fun onResponse(data: MultiLoader) {
            onFeedsComplete()
            // Restored after onFeedsComplete has possibly pushed new data to the view.
            if (keepScrollPosition) {
               view?.restoreScrollState(scrollState);
            }
        }

        /**
         * A failed load falls back to whatever main feed the loader still holds.
         */
        override fun onError(data: MultiLoader, e: Exception) = onContentFeedError()
    }

    class NewsletterSubscriptionListener : ContentRetrievalListener<NewsletterPublicationResponse> {
        override fun onResponse(data: NewsletterPublicationResponse) {
        }

        override fun onError(e: Exception) {
            e.printStackTrace()
        }

    }

    private fun onFeedsComplete() {
        Log.d(TAG, "onFeedsComplete")
        // A missing view or a main feed with null contents is handled as an error.
        if (view == null || contentLoader.mainFeed?.contents == null) {
            onContentFeedError()
            return
        }

        // An unchanged feed is not pushed to the view unless forceDataSet is set, so a reload with
        // the same content keeps the current list and its state.
        view?.hideLoading()
        if (contentLoader.isChanged || forceDataSet) {
            data = contentLoader.mainFeed
            // containsVideoInData is recomputed only when new data is pushed.
            containsVideoInData = containsVideo(data)
            view?.setData(data, contentLoader, refresh)
            view?.showContent()
        }
    }

    private fun onContentFeedError() {
        if (view == null) {
            return
        }
        // Even after an error, a feed the loader already holds is shown instead of the error view,
        // with the refresh flag false.
        data = contentLoader.mainFeed
        view?.hideLoading()
        if (data == null) {
            // A local front with no selected local property shows the landing page rather than an
            // error.
            if (navModule.navigationType == NavModule.NavType.LOCAL && Utils.getCurrentlySelectedLocalProperty(view?.context) == null) {
                view?.showLocalLandingPage()
            } else {
                view?.showErrorView()
            }
        } else {
            view?.setData(data, contentLoader, false)
            view?.showContent()
        }
    }

    private class LocalContentRetrievalListener(presenter: SectionNewsListPresenter): MultiLoader.MultiLoaderListener {
        /**
         * Held weakly so that a pending secondary load does not keep the presenter reachable.
         */
        private val ref = WeakReference(presenter)

        override fun onResponse(data: MultiLoader) {
            ref.get()?.updateLocalItemsView()
        }

        override fun onError(data: MultiLoader, e: Exception) {
            // errors are ignored
        }
    }

    /**
     * Holds the fragment weakly and the loader strongly. If the fragment is gone when the result
     * arrives, the result is dropped.
     */
    private class PopularContentRetrievalListener(fragment: SectionNewsListFragment, private val contentLoader: NavModuleContentLoader)
        : ContentRetrievalListener<ContentFeed> {

        private val ref: WeakReference<SectionNewsListFragment>

        init {
            ref = WeakReference(fragment)
        }

        override fun onResponse(data: ContentFeed) {
            ref.get()?.let {
                data.updateCstNames("News")
                it.setData(data, contentLoader, false)
                it.hideLoading()
                it.showContent()
            }
        }

        override fun onError(e: Exception) {
            ref.get()?.let {
                it.hideLoading()
                it.showErrorView()
            }
        }


    }

    private fun loadPopularFront() {
        view?.let {
            val popularListener = PopularContentRetrievalListener(it, contentLoader)
            val appConfig = ApplicationConfiguration.getAppConfig(it.context)
            val productIds = appConfig.siteCode
            // Uses the app's site code both as the product ids and to build the search parameters.
            // The request is stored so that later loads can cancel it.
            popularRequest = loadMostPopular(ApiEnvironmentManager.isProduction(it.context), popularListener, ContentRetriever.CachePolicy.PREFER_FRESH, ContentRetriever.DEFAULT_CACHE_LIFETIME, productIds, popularFrontSearchParams(productIds))
            Unit
        }
    }

    /**
     * Refresh the content for the current module. The parameter allows the scroll position from before the refresh to be restored.
     *
     * @param keepScrollPosition whether to restore scroll position after refresh
     */
    fun refreshContent(keepScrollPosition: Boolean) {
        // Any running load and pending popular request are cancelled first, so only this refresh
        // reports to the view.
        if (contentLoader.isInProgress)
            contentLoader.cancel()

        popularRequest?.cancel()

        view?.showLoading()
        // Cleared so that an unchanged feed after a refresh keeps the current list and its state.
        forceDataSet = false
        if (FrontUtilities.isPopularFront(navModule)) {
            loadPopularFront()
        } else {
            // Popular fronts reload through loadPopularFront; all other fronts reload with the
            // REFRESH cache policy and the refresh flag set.
            refresh = true
            contentLoader.load(ContentRetriever.CachePolicy.REFRESH, ContentFeedsListener(keepScrollPosition))
        }
    }
}
