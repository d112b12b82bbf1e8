/*
 * Shows a swipeable pager over a stored set of asset IDs, with an intro card, the articles, an
 * optional ad page and an end screen. On view creation it either loads the articles directly (for
 * readers with ad-free access) or first requests an ad under a 2.5-second timer. Each ad callback
 * and the timer ends in loadArticles, which fetches contents and passes them back to setData
 * through a weakly held listener. setData rebuilds the shared list of page models that the
 * page-change listener reads to refresh read state and send analytics. The options menu shows the
 * unread count and reading progress, and is refreshed whenever the menu is invalidated.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.alravik.android.ads.AdParams
import com.alravik.android.ads.AdUtility
import com.alravik.android.ads.DfpAdRetriever
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.news.articles.loadContentsList
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.news.R
import com.alravik.android.news.adapter.CaughtUpPagerAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.view.CaughtUpViewPager
import com.alravik.android.news.ui.view.CircularProgressBar
import com.alravik.android.news.ui.view.natives.CaughtUpView
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager
import com.google.android.gms.ads.doubleclick.PublisherAdView

import java.lang.ref.WeakReference
import java.util.Collections

class CaughtUpFragment : Fragment(), CaughtUpView.CaughtUpViewListener {

    lateinit var pager: CaughtUpViewPager
    private var progressBar: CircularProgressBar? = null
    private var counter: TextView? = null
    private var caughtUpCheck: ImageView? = null
    private var adapter: CaughtUpPagerAdapter? = null
    private var itemView: View? = null
    /**
     * Page models in pager order, so an index here matches a pager position; the same instance is
     * cleared and refilled on each build.
     */
    private val list: MutableList<CaughtUpViewModel> = ArrayList()
    /**
     * Articles from the last setData call, the basis for the unread count and the "of N" totals;
     * empty until data arrives, which keeps the check mark hidden.
     */
    private var contentItems: List<Content> = ArrayList<Content>()
    private val CAUGHT_UP_AD_POSITION = "caught_up_transitional"
    private var loadingProgressBar: ProgressBar? = null
    private var errorView: LinearLayout? = null
    private var errorDescription: TextView? = null
    private var retry: Button? = null
    private var ad: View? = null
    private lateinit var dfpAdRetriever: DfpAdRetriever
    private lateinit var adRequestListener: AdUtility.AdRequestListener
    private val cst = "homepage"
    /**
     * Index in list where the ad page is inserted: 4 by default, raised by one when the intro card
     * is added, and lowered to the unread count when 1 to 3 articles are unread.
     */
    private var adSlot = 4
    private var assetList: List<String>? = null
    private lateinit var adInteractionListener: AdUtility.AdInteractionListener
    /**
     * Single-shot 2.5 s timer: the interval equals the total, so onTick has nothing to do. It is
     * started in loadAd and cancelled by either ad callback; if it expires first, the ad is
     * dropped and the articles load without it.
     */
    private var adTimeout: CountDownTimer = object : CountDownTimer(2500, 2500) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            dfpAdRetriever.cancelAdRequest()
            ad = null
            loadArticles()
        }

    }

    companion object {

        /**
         * View types tag each CaughtUpViewModel so the adapter and the page listener can tell
         * intro, article, end and ad pages apart.
         */
        const val CAUGHT_UP_INTRO_SCREEN = 100
        const val CAUGHT_UP_CONTENT = 101
        const val CAUGHT_UP_END_SCREEN = 102
        const val CAUGHT_UP_AD = 103
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_caught_up, container, false)
        pager = view.findViewById(R.id.pager)
        loadingProgressBar = view.findViewById(R.id.progress_bar)
        errorView = view.findViewById(R.id.error_view)
        errorDescription = view.findViewById(R.id.description)
        retry = view.findViewById(R.id.retry)
        // The menu carries the unread-counter action view, so the fragment must opt in to
        // options-menu callbacks.
        setHasOptionsMenu(true)
        // Read once per view creation; if it is null, loadArticles fetches nothing and the loading
        // state stays on screen.
        assetList = PreferencesManager.getCaughtUpFrozenAssetIds(context)
        if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
            loadArticles()
        } else {
            loadAd()
        }
        return view
    }

    private fun loadAd() {
        val adParams = AdParams.MutableBuilder(context)
                .setPageType(AdUtility.PageType.HOME_FRONT)
                .setAdCount(1)
                .setCst(cst)
                .build()
        adRequestListener = object : AdUtility.AdRequestListener {
            override fun onAdRetrieved(adPosition: String) {
                adTimeout.cancel()
                // The retriever's view wraps the actual ad in adViewContainer, and only its first
                // child is inspected.
                val adViewContainer = ad?.findViewById<ViewGroup>(R.id.adViewContainer)
                val adView = adViewContainer?.getChildAt(0)

                if (adView is PublisherAdView) {
                    ad = adView
                    val adSize = (ad as PublisherAdView).adSize
                    // Only a PublisherAdView that reports a height of 1 is kept; any other size or
                    // view type leaves ad null, so getCaughtUpItems adds no ad page.
                    if (adSize.height != 1) {
                        ad = null
                    }
                } else
                    ad = null
                loadArticles()
            }

            override fun onAdNotRetrieved(adPosition: String) {
                adTimeout.cancel()
                ad = null
                loadArticles()
            }

        }

        adInteractionListener = object : AdUtility.AdInteractionListener() {
            // Removes the adapter entry at adSlot, the index where the ad page was placed, and
            // then redraws the pager.
            override fun collapseAd(adCount: Int) {
                ad = null
                if (adapter != null && adapter!!.contents != null) {
                    adapter!!.contents.remove(adapter!!.contents[adSlot])
                }
                adapter?.notifyDataSetChanged()
            }

        }

        dfpAdRetriever = DfpAdRetriever(
                this.activity,
                ApplicationConfiguration.getAdConfig(context),
                CAUGHT_UP_AD_POSITION,
                cst,
                adParams,
                adRequestListener,
                adInteractionListener,
                "CaughtUp",
                ApplicationConfiguration.getAppConfig(context).criteoConfig)
        // The wrapper view is taken before the request completes; the callbacks later narrow it to
        // the inner ad view or clear it.
        ad = dfpAdRetriever.ad
        // The timer starts only after dfpAdRetriever is assigned, because onFinish calls
        // cancelAdRequest on it.
        adTimeout.start()
    }

    override fun onResume() {
        super.onResume()
        // Redraws the visible page on return, so a card can show a read state that changed while
        // the fragment was hidden.
        adapter?.updateView(pager.currentItem)
    }

    private fun loadArticles() {
        // Once an adapter exists, later calls (retry, a late ad callback or the timer) do not
        // fetch again.
        if (adapter == null) {
            pager.visibility = View.GONE
            errorView?.visibility = View.GONE
            loadingProgressBar?.visibility = View.VISIBLE
            assetList?.let {
                loadContentsList(
                        isProd = ApiEnvironmentManager.isProduction(context),
                        assetIds = it,
                        listener = CaughtUpContentRetrievalListener(this))
            }
        }
    }

    fun setDataFeed(data: ContentFeed) {
        setData(data.contents)
    }

    fun setData(items: List<Content>) {
        pager.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadingProgressBar?.visibility = View.GONE

        // A mutable copy is required because getCaughtUpItems sorts this same list in place.
        contentItems = items.toMutableList()
        // Kotlin evaluates arguments left to right, so ad is read after getCaughtUpItems has
        // possibly cleared it.
        adapter = CaughtUpPagerAdapter(context, getCaughtUpItems(contentItems), this, ad)
        pager.adapter = adapter

        // Set screen name
        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                AnalyticsUtility.setScreenName("caughtup")
                // Only article pages refresh read state and are tracked; an ad page logs a screen
                // view instead.
                if (position < list.size && list[position].viewType == CAUGHT_UP_CONTENT) {
                    val article = list[position].content
                    article?.let {
                        val currentId = article.id
                        updateViewState(position, currentId)
                        // The next page is refreshed too, since the pager keeps neighbouring pages
                        // laid out; for a non-article page getContentId returns null and
                        // updateViewState does nothing.
                        val nextId = getContentId(position + 1)
                        updateViewState(position + 1, nextId)
                        trackData(article, position)
                    }

                } else if (list[position].viewType == CAUGHT_UP_AD) {
                    context?.let {
                        AnalyticsUtility.gaScreenView(it, null, null, "interstitialad", null, null,
                                cst, null)
                    }
                }
                // Invalidating re-runs onPrepareOptionsMenu, so the counter reflects the article
                // just recorded by trackData.
                activity?.invalidateOptionsMenu()
            }

        }
        pager.addOnPageChangeListener(pageChangeListener)
        // Selecting the first page fires no callback, so it is reported once the pager has laid
        // out its tagged views.
        pager.post({ pageChangeListener.onPageSelected(pager.currentItem) })
        context?.let {
            // Marks the intro card as seen, so the next build of the list leaves it out.
            PreferencesManager.setCaughtUpUserEdFrontCardSeen(it, true)
        }
        activity?.invalidateOptionsMenu()
    }

    fun updateViewState(position: Int, currentId: String?) {
        // Page views are tagged with their adapter position; a page that is not laid out yields
        // null and is skipped.
        val view = pager.findViewWithTag<CaughtUpView>(position)
        view?.let {
            currentId?.let {
                if (RealmDb.isConsumed(currentId)) {
                    view.updateGreyState()
                } else {
                    view.unReadState()
                }
            }
        }
    }

    /**
     * Returns null for a position past the end and for intro, ad or end pages.
     */
    fun getContentId(position: Int): String? {
        if (position < list.size && list[position].viewType == CAUGHT_UP_CONTENT) {
            val content = list[position].content
            content?.let {
                return content.getId()
            }
        }

        return null
    }

    fun trackData(article: Content, position: Int) {
        val articleId = article.getId()
        // The tag is chosen before trackViewedContent runs, so it records the state the article
        // had when this page was shown.
        val eventTag = if (RealmDb.isConsumed(articleId))
            "caughtup|read"
        else
            "caughtup|unread"
        context?.let {
            AnalyticsUtility.trackArticle(article as Article, "", null,
                    "caughtup",
                    -1,
                    "caughtup|" + getAssetPosition(position),
                    eventTag,
                    "caughtup", it)
            ReaderProfileRepository.updateSectionsProfile(article, it)
        }
        RealmDb.trackViewedContent(articleId)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.caught_up_fragment_menu, menu)
        getMenuItems(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Caches the action view's children; onPrepareOptionsMenu calls this again if they are still
     * null.
     */
    fun getMenuItems(menu: Menu?) {
        itemView = menu?.findItem(R.id.caught_up_count)?.actionView
        progressBar = itemView?.findViewById(R.id.progress_bar)
        counter = itemView?.findViewById(R.id.counter)
        caughtUpCheck = itemView?.findViewById(R.id.caught_up_check)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        if (progressBar == null || counter == null) {
            getMenuItems(menu)
        }
        updateMenuItems()
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Example: 10 articles with 3 unread show the counter "3" and progress setData(7, 10); with
     * nothing unread, the check mark appears only if articles exist.
     */
    fun updateMenuItems() {
        val unreadArticles = getUnreadArticlesCount()
        if (unreadArticles == 0) {
            if (!contentItems.isEmpty()) {
                caughtUpCheck?.visibility = View.VISIBLE
            }
            counter?.visibility = View.GONE
            progressBar?.visibility = View.GONE
        } else {
            caughtUpCheck?.visibility = View.GONE
            counter?.visibility = View.VISIBLE
            progressBar?.visibility = View.VISIBLE
            counter?.text = unreadArticles.toString()
            progressBar?.setData(contentItems.size - unreadArticles, contentItems.size)
        }
    }

    /**
     * Performs one RealmDb lookup per article on every call, and getCaughtUpItems calls it up to
     * four times.
     */
    fun getUnreadArticlesCount(): Int {
        var unreadArticlesCount = 0
        for (contentFrontItem in contentItems) {
            if (!RealmDb.isConsumed(contentFrontItem.id)) {
                unreadArticlesCount += 1
            }
        }
        return unreadArticlesCount
    }

    private fun showErrorView(e: Exception?) {
        pager.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        loadingProgressBar?.visibility = View.GONE

        // The description is replaced only when there is an exception and the fragment has a
        // context.
        e?. let {
            context?.let {
                errorDescription?.text = ErrorMessageUtility.getErrorMessageWithException(it, e)
            }

        }
        // Retry works because the adapter is still null after a failed load, so loadArticles
        // passes its guard.
        retry?.setOnClickListener { loadArticles() }
    }

    private fun getCaughtUpItems(data: List<Content>): MutableList<CaughtUpViewModel> {
        if (list.isNotEmpty()) {
            list.clear()
        }
        // The intro card takes index 0, so adSlot moves one step later to keep the same number of
        // articles ahead of the ad.
        context?.let {
            if (!PreferencesManager.hasCaughtUpFrontCardSeen(context)) {
                list.add(CaughtUpViewModel(null, CAUGHT_UP_INTRO_SCREEN))
                adSlot++
            }
        }
        if (getUnreadArticlesCount() > 0) {
            // Unread articles first
            Collections.sort(data, Comparator<Content> { first, second ->
                RealmDb.isConsumed(first.id).compareTo(RealmDb.isConsumed(second.id))
            })
        }
        // getUnreadArticlesCount reads contentItems, which is the same list as data when called
        // from setData.
        if (getUnreadArticlesCount() < 4 && getUnreadArticlesCount() > 0) {
            adSlot = getUnreadArticlesCount()
        }
        // With fewer than 4 articles there is never an ad page.
        if (contentItems.size < 4) {
            ad = null
        }
        for (content in data) {
            // The ad goes in just before the article that would land at adSlot. Example: with 5
            // articles and no intro, the ad sits at index 4; with exactly 4 articles the loop ends
            // before list reaches size 4, so no ad is added.
            if (ad != null && ad is PublisherAdView && list.size == adSlot) {
                list.add(CaughtUpViewModel(null, CAUGHT_UP_AD))
            }
            list.add(CaughtUpViewModel(content, CAUGHT_UP_CONTENT))
        }
        // The end screen is always the last page, even when there are no articles.
        list.add(CaughtUpViewModel(null, CAUGHT_UP_END_SCREEN))
        return list
    }

    /**
     * Without the intro, position 0 of 8 gives "1of8"; with the intro at index 0, the first
     * article is already at position 1.
     */
    fun getAssetPosition(position: Int): String {
        if (list[0].viewType == CAUGHT_UP_INTRO_SCREEN) {
            return position.toString() + "of" + contentItems.size
        }
        return (position + 1).toString() + "of" + contentItems.size
    }

    override fun onTopStoriesButtonClick() {
        (activity as ActivityNavigation).navigateToTopStories()
    }

    /**
     * The content is null for intro, ad and end pages.
     */
    class CaughtUpViewModel(val content: Content?, val viewType: Int)

    /**
     * Holds the fragment weakly so a pending request does not keep it alive; a response that
     * arrives after it has been collected is dropped.
     */
    private class CaughtUpContentRetrievalListener(view: CaughtUpFragment)
        : ContentRetrievalListener<List<Content>> {

        private val ref: WeakReference<CaughtUpFragment> = WeakReference(view)

        override fun onResponse(data: List<Content>) {
            ref.get()?.setData(data)
        }

        override fun onError(e: Exception) {
            ref.get()?.showErrorView(e)
        }
    }
}
