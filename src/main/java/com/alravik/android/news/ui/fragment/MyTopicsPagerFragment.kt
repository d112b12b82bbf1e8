/*
 * Shows a grid of content cards either for the topics the user follows or, when its argument flag
 * is set, for a featured-topics page. Loaded content is cached in static lists on
 * ActivityNavigation, one per page type. createView reuses that cache or asks MyTopicsPresenter to
 * load, and the show methods decide which of the progress, empty, error and list panels is
 * visible. onPause saves a serialized snapshot of the followed topics, and onResume compares it
 * with preferences so the list reloads after the follow list changes. A temporary new-stories
 * button is added to outerFrame and removed on tap, on reverse scroll, on reload or after a
 * timeout.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.TopicsContentAdapter
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivitySuggestedTopics
import com.alravik.android.news.ui.presenters.MyTopicsPresenter
import com.alravik.android.news.ui.view.ToolTip.SimpleTooltip
import com.alravik.android.news.ui.view.VerticalSpaceItemDecoration
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import kotlin.jvm.JvmStatic

class MyTopicsPagerFragment : SimpleNewsListFragment() {

    /**
     * Loads the topic content; the same instance is also registered as the swipe-to-refresh
     * listener in createView.
     */
    internal var presenter = MyTopicsPresenter()

    /**
     * Both flags come from the arguments in onCreate, are acted on at most once in onStart and are
     * then reset to false.
     */
    var forceRefresh = false
    var newContentAvailable = false
    /**
     * Non-null only while the button is attached to outerFrame, which keeps showNewStoriesButton
     * from adding a second copy.
     */
    private var newStoriesButton: View? = null

    var isFeaturedTopicsPage = false

    lateinit var config: FeaturedTopicsConfig
    override val newsListClickListener: TopicArticlesClickListener = TopicArticlesClickListener()

    lateinit var outerFrame: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var emptyView: LinearLayout
    lateinit var errorView: LinearLayout
    lateinit var errorDescription: TextView
    lateinit var suggestedLink: UnderlineTagTextView
    lateinit var suggestedLinkLayout: LinearLayout
    lateinit var emptyImage: ImageView
    lateinit var emptyDescription: TextView
    lateinit var retry: Button
    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    override val analyticsFrontName: String = "mytopics"

    override var frontAdapter: TopicsContentAdapter? = null

    /**
     * The first featured-topics entry from the app configuration; it stays null when that list is
     * null or empty.
     */
    @JvmField
    var featuredTopicsConfig: FeaturedTopicsConfig? = null
    /**
     * The content currently bound to the list; setTopicsContent mirrors it into the
     * ActivityNavigation cache, and showEmptyView resets it to empty.
     */
    private var topicsContent: List<Content> = ArrayList()
    /**
     * Anchor for the manage-topics tooltip; while it is null, showManageTopicsToolTip returns
     * without showing anything.
     */
    private var manageItemView: View? = null
    private var tooltip: SimpleTooltip? = null
    /**
     * Delay in milliseconds (12 seconds) before the new-stories button hides itself.
     */
    private val NEW_STORIES_DISMISS_TIME = 12000
    /**
     * Vertical scroll threshold in pixels: a scroll callback with dy of -40 hides the button,
     * while -20 or any downward scroll leaves it.
     */
    private val REVERSE_SCROLL_SLOP = -30


    /**
     * Inflates the topics layout and binds it through createView, the same path that onCreateView
     * takes.
     */
    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.my_topics_view, container, false)
        createView(view)
        return view
    }

    /**
     * Rebinds fields, listeners and content onto a view hierarchy that already exists instead of
     * inflating a new one.
     */
    override fun instantiateFromOldView(view: View) {
        createView(view)
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById<RecyclerView>(R.id.topics_rv)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        val suggestedTopicsConfig = appConfig.getSuggestedTopicsConfig()

        val featuredTopicsConfigs = suggestedTopicsConfig.getFeaturedTopicsConfigs()

        // Only the first featured config is kept, even when several are configured.
        if (featuredTopicsConfigs != null && !featuredTopicsConfigs.isEmpty()) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val suggestedTopicsConfig = appConfig.getSuggestedTopicsConfig()
            this.featuredTopicsConfig = suggestedTopicsConfig.getFeaturedTopicsConfigs().get(0)
        }

        // Keys match those written by newInstance; a missing key reads as false.
        val args = arguments
        if (args != null) {
            forceRefresh = args.getBoolean("FORCE_REFRESH")
            newContentAvailable = args.getBoolean("NEW_TOPIC_CONTENT")
            isFeaturedTopicsPage = args.getBoolean("IS_FEATURED_TOPICS_PAGE")
        }

        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Inflates and binds a fresh view on every call.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.my_topics_view, container, false)
        createView(view)
        return view

    }

    /**
     * A forced refresh takes priority over the new-content button, and both flags are cleared so
     * neither fires again on the next start.
     */
    override fun onStart() {
        super.onStart()
        if (forceRefresh) {
            // The first argument is the keep-scroll-position flag, as refreshContent shows.
            presenter.updateTopics(false, true)
            forceRefresh = false
            newContentAvailable = false
        } else if (newContentAvailable) {
            showNewStoriesButton()
            newContentAvailable = false
        }
    }

    /**
     * Compares the snapshot from onPause with the current followed-topics list: an empty snapshot
     * or a changed list triggers a reload, an equal one does nothing, and a null snapshot skips
     * the check.
     */
    override fun onResume() {
        super.onResume()

        val activity = getActivity()
        activity?.invalidateOptionsMenu()

        if (ActivityNavigation.topics != null) {
            if (ActivityNavigation.topics.isEmpty()) {
                refreshContent(false)
            } else if (ActivityNavigation.topics != FollowedTopic.serializeFollowedTopicList(PreferencesManager.getFollowedTopicsList(context))) {
                hideNewStoriesButton()
                newContentAvailable = false
                refreshContent(false)
            }
        }
    }

    override fun onPause() {
        // Saves the snapshot before the user can leave and change followed topics, so onResume can
        // detect the change.
        ActivityNavigation.topics = FollowedTopic.serializeFollowedTopicList(PreferencesManager.getFollowedTopicsList(context))
        super.onPause()
    }

    override fun onDestroyView() {
        // The pending request is cancelled while the view still exists, before the base class
        // tears it down.
        presenter.cancelRequest()
        super.onDestroyView()
    }

    /**
     * Binds every view field, sets up the grid, spacing, scroll and click listeners, attaches the
     * presenter, and then shows cached content or requests a load.
     */
    fun createView(view: View) {
        recyclerView = view.findViewById<RecyclerView>(R.id.topics_rv)
        outerFrame = view.findViewById(R.id.my_topics_front)
        recyclerView = view.findViewById<RecyclerView>(R.id.topics_rv)
        progressBar = view.findViewById(R.id.progress_bar)
        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        emptyView = view.findViewById(R.id.empty_view)
        errorView = view.findViewById(R.id.error_view)
        errorDescription = view.findViewById(R.id.error_description)
        suggestedLink = view.findViewById(R.id.suggested_link)
        suggestedLinkLayout = view.findViewById(R.id.suggested_link_layout)
        retry = view.findViewById(R.id.retry)
        emptyImage = view.findViewById(R.id.empty_image)
        emptyDescription = view.findViewById(R.id.description)
        // The column count comes from an integer resource, so it can differ between device
        // configurations.
        recyclerView.setLayoutManager(
                GridLayoutManager(context, resources.getInteger(R.integer.numberOfFrontCols)))
        recyclerView.addItemDecoration(
                VerticalSpaceItemDecoration(
                        resources.getDimensionPixelOffset(R.dimen.card_spacing)))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView,
                                    dx: Int, dy: Int) {
                if (dy < REVERSE_SCROLL_SLOP) {
                    hideNewStoriesButton()
                }
            }
        })

        // showEmptyView later replaces this listener with a page-specific one.
        suggestedLink.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val context = context

                if (context != null) {
                    val intent = ActivitySuggestedTopics.getLaunchIntent(context)
                    context.startActivity(intent)
                }
            }
        })

        retry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                presenter.updateTopics(false, true)
            }
        })

        swipeRefreshLayout.setOnRefreshListener(presenter)

        // The presenter gets its view here, before the updateTopics call below can run.
        presenter.setView(this)

        // Each page type reads its own cache, so the featured page and the followed-topics page
        // never show each other's content.
        if (isFeaturedTopicsPage) {
            topicsContent = ActivityNavigation.featuredTopicsContent
        } else {
            topicsContent = ActivityNavigation.topicsContentList
        }

        // Cached content is shown without a request; only an empty cache causes a load.
        if (!topicsContent.isEmpty()) {
            setTopicsContent(topicsContent)
            setTopicsData()
        } else {
            presenter.updateTopics(false, true)
        }
        newContentAvailable = false
    }


    /**
     * Does nothing if a button is already shown or the fragment has no context.
     */
    fun showNewStoriesButton() {
        if (newStoriesButton != null) {
            return
        }

        if (context == null) {
            return
        }

        val inflater = LayoutInflater.from(context)
        newStoriesButton = inflater.inflate(R.layout.new_stories_button, outerFrame, false)
        val button = newStoriesButton?.findViewById<View>(R.id.new_stories_button)
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AnalyticsUtility.trackGenericEvent("mytopics|newcontentbubble", context)
                hideNewStoriesButton()
                presenter.updateTopics(false, true)
            }
        })
        if (newStoriesButton != null) {
            newStoriesButton?.setAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.slide_in_from_top))
        }
        outerFrame.addView(newStoriesButton)
        // When the fragment has no view, getHandler returns null and no automatic dismissal is
        // scheduled.
        getHandler()?.postDelayed(Runnable { hideNewStoriesButton() }, NEW_STORIES_DISMISS_TIME.toLong())
    }

    /**
     * Safe to call repeatedly: after the first removal the field is null and later calls do
     * nothing.
     */
    fun hideNewStoriesButton() {
        if (newStoriesButton != null) {
            if (context != null) {
                newStoriesButton?.setAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.fade_out))
            }
            outerFrame.removeView(newStoriesButton)
            newStoriesButton = null
        }
    }

    /**
     * Uses the root view's handler, which is unavailable before the view is created or after it is
     * destroyed.
     */
    fun getHandler(): Handler? {
        val view = getView()
        if (view != null) {
            return view.handler
        }
        return null
    }

    /**
     * Unlike the retry and new-stories paths, this passes false as the second argument to
     * updateTopics.
     */
    fun refreshContent(keepScrollPosition: Boolean) {
        newContentAvailable = false
        hideNewStoriesButton()
        presenter.updateTopics(keepScrollPosition, false)
    }

    /**
     * With nothing cached, this falls through to the empty view instead of binding an empty
     * adapter.
     */
    fun setTopicsData() {
        if (!topicsContent.isEmpty()) {
            setTopicsData(topicsContent)
        } else {
            showEmptyView()
        }
    }

    /**
     * Records the visit time and builds a new adapter on every call, replacing whatever the list
     * showed before.
     */
    fun setTopicsData(contents: List<Content>) {
        val context = context
        if (context != null) {
            PreferencesManager.setMostRecentTopicsVisitTime(context)
            frontAdapter = TopicsContentAdapter(context, contents, newsListClickListener as NewsListFragment.NewsListClickListener, this, false, true)
            recyclerView.setAdapter(frontAdapter)
        }
    }

    /**
     * Writing into the matching ActivityNavigation list lets a recreated view reuse this content
     * in createView without another load.
     */
    fun setTopicsContent(contents: List<Content>) {
        topicsContent = contents
        if (isFeaturedTopicsPage) {
            ActivityNavigation.featuredTopicsContent = contents
        } else {
            ActivityNavigation.topicsContentList = contents
        }
        cstOriginatingSection = analyticsFrontName
    }

    /**
     * Shows the empty panel with page-specific text and link target. The followed-topics page
     * links to suggested topics and logs analytics, and the featured page passes 2 and the
     * featured tag to ActivitySuggestedTopics.
     */
    fun showEmptyView() {
        progressBar.setVisibility(View.GONE)
        emptyView.setVisibility(View.VISIBLE)
        errorView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.GONE)

        suggestedLinkLayout.setVisibility(View.VISIBLE)
        emptyImage.setVisibility(View.VISIBLE)

        if (!isFeaturedTopicsPage) {
            if (context != null) {
                emptyDescription.setText(
                        context!!.getResources().getString(R.string.empty_description))
            }
            if (context != null) {
                suggestedLink.setText(
                        context!!.getResources().getString(R.string.short_suggested_topics_link))
            }
            suggestedLink.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val context = context
                    if (context != null) {
                        AnalyticsUtility.gaSuggestedTopics(context)
                        val intent = ActivitySuggestedTopics.getLaunchIntent(context)
                        context.startActivity(intent)
                    }
                }
            })
        } else {
            if (context != null) {
                emptyDescription.setText(featuredTopicsConfig?.getFeaturedTopicsMessage())
            }
            if (context != null) {
                suggestedLink.setText(
                        "See Suggested " + featuredTopicsConfig?.getFeaturedTopicsTitle())
            }
            suggestedLink.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val context = context
                    if (context != null) {
                        val intent = ActivitySuggestedTopics.getLaunchIntent(context,
                                2,
                                featuredTopicsConfig?.featuredTopicsTag)
                        context.startActivity(intent)
                    }
                }
            })
        }
        // Only the local list is cleared; the ActivityNavigation cache keeps its contents.
        topicsContent = ArrayList()
    }

    /**
     * Stops the refresh spinner and makes the list visible. If the list is empty, the
     * setTopicsData call at the end switches to the empty view instead.
     */
    fun showTopics() {
        progressBar.setVisibility(View.GONE)
        emptyView.setVisibility(View.GONE)
        errorView.setVisibility(View.GONE)
        recyclerView.setVisibility(View.VISIBLE)
        swipeRefreshLayout.setVisibility(View.VISIBLE)
        swipeRefreshLayout.setRefreshing(false)
        if (!PreferencesManager.hasCoachMarkManageSeen(context)) {
            // The no-argument Handler posts to the calling thread's looper, and the tooltip
            // appears after 100 ms.
            Handler().postDelayed({ this.showManageTopicsToolTip() }, 100)
        }
        setTopicsData()
    }

    /**
     * Hides every other panel and shows the given message; showRetry decides whether the retry
     * button, which calls updateTopics, is visible.
     */
    fun showErrorView(error: String, showRetry: Boolean) {
        progressBar.setVisibility(View.GONE)
        emptyView.setVisibility(View.GONE)
        errorView.setVisibility(View.VISIBLE)
        errorDescription.setText(error)
        recyclerView.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.GONE)
        if (showRetry) {
            retry.setVisibility(View.VISIBLE)
        } else {
            retry.setVisibility(View.GONE)
        }
    }

    fun showProgressBar() {
        progressBar.setVisibility(View.VISIBLE)
        recyclerView.setVisibility(View.GONE)
        swipeRefreshLayout.setVisibility(View.GONE)
        emptyView.setVisibility(View.GONE)
        errorView.setVisibility(View.GONE)
    }

    /**
     * Shows the manage-topics coach mark at most once: it is marked as seen in preferences before
     * the tooltip is built, so a failure to show it still counts as seen.
     */
    private fun showManageTopicsToolTip() {
        val appConfig = ApplicationConfiguration.getAppConfig(context)

        val followTopicsEnabled = appConfig.isFollowTopicsEnabled

        if (context == null || !followTopicsEnabled || manageItemView == null) {
            return
        }
        PreferencesManager.setCoachMarkManageSeen(context, true)
        tooltip = SimpleTooltip.Builder(context).anchorView(manageItemView).text(
                R.string.cm_manage_description).gravity(Gravity.BOTTOM).build()
        if (tooltip != null) {
            tooltip!!.show()
        }
    }

    /**
     * Dismisses the tooltip but keeps the reference, so repeated calls dismiss the same instance
     * again.
     */
    fun clearToolTip() {
        if (tooltip != null) {
            tooltip!!.dismiss()
        }
    }

    /**
     * Opens a tapped article in ActivityStandaloneNews, passing its id and this front's analytics
     * name.
     */
    inner class TopicArticlesClickListener : SimpleNewsListFragment.SimpleNewsListClickListener() {
        override fun launchArticle(article: Article, sectionType: SectionType?) {
            val context = context
            if (context != null) {
                context.startActivity(ActivityStandaloneNews.getTopicArticleLaunchIntent(context,
                        article.getId(), analyticsFrontName))
            }
        }
    }

    companion object {

        /**
         * Packs the three flags under the keys that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(isFeaturedTopicsPage: Boolean,
                        refresh: Boolean,
                        newContent: Boolean): MyTopicsPagerFragment {
            val fragment = MyTopicsPagerFragment()
            val args = Bundle()
            args.putBoolean("FORCE_REFRESH", refresh)
            args.putBoolean("NEW_TOPIC_CONTENT", newContent)
            args.putBoolean("IS_FEATURED_TOPICS_PAGE", isFeaturedTopicsPage)
            fragment.arguments = args

            return fragment
        }
    }
}
