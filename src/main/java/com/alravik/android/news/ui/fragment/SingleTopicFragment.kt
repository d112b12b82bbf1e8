/*
 * Shows the articles tagged with one topic. When the fragment starts, it takes the topic id from
 * its host, shows the progress bar and runs a tag search. A listener that holds the fragment
 * weakly receives the results. It reports the topic's display name back to the host, drops branded
 * content for ad-free subscribers and installs a new adapter. The list, the error view and the
 * progress bar are switched by the three show methods, so only one is visible at a time. The host
 * must implement SingleTopicFragmentInteractionListener; onDetach clears it, so a load started
 * after detach does nothing.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.DEFAULT_CONTENT_TYPES
import com.alravik.android.content.news.articles.TAG_SEARCH
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Topic
import com.alravik.android.content.news.articles.impl.contentapi.SearchParameters
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.exceptions.EmptyFeedException
import com.alravik.android.news.R
import com.alravik.android.news.adapter.TopicsContentAdapter
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.subscriptions.SubscriptionManager

import java.lang.ref.WeakReference

class SingleTopicFragment : SimpleNewsListFragment() {

    override val analyticsFrontName: String = "mytopics"

    private lateinit var errorHandlingView: ErrorHandlingView

    lateinit var progressBar: ProgressBar

    /**
     * Copied from the host at the start of every load. The response handler compares it, ignoring
     * case, against the related-topic ids.
     */
    var topicId: String? = null

    private var listener: SingleTopicFragmentInteractionListener? = null

    override val frontAdapter: TopicsContentAdapter?
        get() = _frontAdapter

    /**
     * The setter only stores the value; the frontAdapter override reads from this field, and
     * setFrontAdapter is the way to replace it.
     */
    private var _frontAdapter: TopicsContentAdapter? = null
        set(value) {
            field = value
        }

    fun setFrontAdapter(frontAdapter: TopicsContentAdapter?) {
        _frontAdapter = frontAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View? = createNewView(inflater, container)
        // Scroll state is restored only when the view is recreated from a saved bundle; it is read
        // from the parcelable stored under SCROLL_POSITION_KEY.
        savedInstanceState?.run {
            restoreScrollState(getParcelable(SCROLL_POSITION_KEY))
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart means every return to the started state runs the search again and
        // replaces the adapter.
        loadContent()
    }

    override fun onResume() {
        super.onResume()
        context?.run {
            AnalyticsUtility.trackTopicLandingPage(this)
        }
        // Rebinds the existing rows on resume without fetching anything.
        frontAdapter?.notifyDataSetChanged()
        AnalyticsUtility.setScreenName("topic")
        context?.run {
            AnalyticsUtility.gaScreenView(this, null,
                null, null, null,
                "section front", null, null)
        }
        ParselyUtility.trackPageView(ParselyUtility.myTopicsUrl())
    }

    override fun onPause() {
        super.onPause()

        ParselyUtility.pause()
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.front)
    }

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view: View = inflater.inflate(R.layout.single_topic_fragment, container, false)

        recyclerView = findRecyclerView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        progressBar = view.findViewById(R.id.progress_bar)

        recyclerView.addItemDecoration(getDecorator())
        recyclerView.layoutManager = getLayoutManager()

        // The retry action takes the same path as onStart, so the spinner shows and a fresh search
        // runs.
        errorHandlingView.setData(resources.getString(R.string.connectivity_title),
                resources.getString(R.string.connectivity_error_message), true, View.OnClickListener { this@SingleTopicFragment.loadContent() })

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface. Any other host makes attach throw at once,
        // instead of loading silently failing later.
        if(context is SingleTopicFragmentInteractionListener) {
            listener = context
        } else throw RuntimeException("$context must implement SearchFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    fun showErrorView(@StringRes titleResId: Int, @StringRes messageResId: Int) {
        recyclerView.visibility = View.GONE
        errorHandlingView.updateData(titleResId, messageResId)
        errorHandlingView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    fun showProgressBar() {
        recyclerView.visibility = View.GONE
        errorHandlingView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun showData() {
        recyclerView.visibility = View.VISIBLE
        errorHandlingView.visibility = View.GONE
        progressBar.visibility = View.GONE
    }

    private fun loadContent() {
        listener?.run {
            this@SingleTopicFragment.topicId = this.topicId
            showProgressBar()

            val query = this@SingleTopicFragment.topicId

            if (query == null) {
               return
            }

            // The free-text query is null and the topic id goes in as tagId, so results are
            // matched by tag. At most 20 items are requested, and only from the default site code.
            val search = SearchParameters(
                    query = null,
                    contentTypes = DEFAULT_CONTENT_TYPES,
                    tagId = query,
                    size = 20,
                    siteCodes = listOf(getDefaultSiteCode())
            )

            val production = ApiEnvironmentManager.isProduction(context)

            // PREFER_FRESH is passed as the cache policy. The result arrives through the listener
            // below, not as a return value.
            loadAssetSearch(production, template = TAG_SEARCH, parameters = search,
                    caching = ContentRetriever.CachePolicy.PREFER_FRESH,
                    listener = TopicContentRetrievalListener(this@SingleTopicFragment))
        }
    }

    /**
     * A weak reference lets a fragment that is gone be collected while a request is still pending.
     * Once it is gone, both callbacks do nothing.
     */
    private class TopicContentRetrievalListener(fragment: SingleTopicFragment) : ContentRetrievalListener<Array<Content>> {

        private val ref : WeakReference<SingleTopicFragment> = WeakReference(fragment)

        override fun onResponse(list: Array<Content>) {
            ref.get()?.run {
                if (list.isNotEmpty()) {
                    // Only the first result's related topics are searched for the display name,
                    // and the host is notified for every case-insensitive id match.
                    for (topic: Topic in list[0].relatedTopics) {
                        if (topic.id.equals(topicId, ignoreCase = true)) {
                            listener?.run {
                                onNewTopicNameFound(topic.displayName)
                            }
                        }
                    }
                }
                // Copies the array into a mutable list so it can be passed on as a List and
                // replaced by the filtered version.
                val data: ArrayList<Content> = ArrayList()
                list.forEach { content ->
                    data.add(content)
                }
                var filteredData: List<Content> = data

                context?.run {
                    // Branded content is removed only when the user has the ad_free feature and a
                    // context is still available.
                    if (SubscriptionManager.hasFeatureAccess(this, "ad_free")) {
                        filteredData = FrontUtils.filterBrandedContent(filteredData)
                    }
                }

                // The list is made visible before the adapter is set, so an empty but successful
                // response shows an empty list, not the error view.
                showData()
                setData(filteredData)
            }
        }

        override fun onError(e: Exception) {
            ref.get()?.run {
                // An empty feed shows the search error title and passes -1 as the message
                // resource; any other failure shows the connectivity title and message.
                if (e is EmptyFeedException) {
                    showErrorView(R.string.search_error_title, -1)
                } else {
                    showErrorView(R.string.connectivity_title, R.string.connectivity_error_message)
                }
            }
        }
    }

    private fun setData(data: List<Content>) {
        // Without a context nothing happens. Otherwise a new adapter is built each time rather
        // than the old one being updated.
        context?.let {
            val clickListener = newsListClickListener as NewsListFragment.NewsListClickListener
            // Both casts throw if newsListClickListener or this fragment is not of the expected
            // type.
            val iconListener = this as IconStatusUpdateRegistrationListener
            setFrontAdapter(TopicsContentAdapter(it, data, clickListener, iconListener, true, false))
            recyclerView.adapter = frontAdapter
            cstOriginatingSection = "mytopics"
        }
    }


    /**
     * Must be implemented by the hosting context. topicId is read at every load, and
     * onNewTopicNameFound gets the display name of a matching related topic.
     */
    interface SingleTopicFragmentInteractionListener {
        val topicId: String?
        fun onNewTopicNameFound(topicName: String)
    }

}
