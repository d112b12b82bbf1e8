/*
 * The page registers with setView, and updateTopics and onRefresh both funnel into load. load
 * picks the page's topics, cancels any request in flight and starts one new request. Its answer
 * comes back through TopicsContentListener to onLoaded or onFailed. Both clear request and update
 * the page only while it is still attached. At most one request is kept, and cancelRequest lets
 * the page drop it.
 */
package com.alravik.android.news.ui.presenters

import android.os.Parcelable
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.fragment.MyTopicsPagerFragment
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.loadTopicsContent
import com.alravik.android.news.utils.removeDuplicates
import java.lang.ref.WeakReference

/**
 * Loads a My Topics page's stories: those of every followed topic, or on the featured page those
 * of the followed topics among the featured ones. No such topics shows the page's empty view, a
 * failed load its error view with retry. Pull to refresh reloads from the network and keeps the
 * list where it was scrolled.
 */
class MyTopicsPresenter : SwipeRefreshLayout.OnRefreshListener {

    private var viewRef: WeakReference<MyTopicsPagerFragment>? = null
    /**
     * The request in flight, or null when there is none; cleared when an answer arrives.
     */
    private var request: CancelableRequest? = null

    fun setView(view: MyTopicsPagerFragment) {
        viewRef = WeakReference(view)
    }

    override fun onRefresh() {
        // Always bypasses the cache, keeps the scroll position and leaves the list on screen while
        // loading.
        load(keepScrollPosition = true, showProgress = false, cachePolicy = ContentRetriever.CachePolicy.REFRESH)
    }

    /**
     * [showProgress] hides the list behind the progress bar while loading; [keepScrollPosition]
     * puts the new list at the old one's scroll position.
     */
    fun updateTopics(keepScrollPosition: Boolean, showProgress: Boolean) {
        load(keepScrollPosition, showProgress, ContentRetriever.CachePolicy.PREFER_FRESH)
    }

    fun cancelRequest() {
        request?.cancel()
        request = null
    }

    private fun load(keepScrollPosition: Boolean, showProgress: Boolean, cachePolicy: ContentRetriever.CachePolicy) {
        // Does nothing when the page is gone or detached from its Context.
        val view = viewRef?.get() ?: return
        val context = view.context ?: return
        // Cancelled first so an older request cannot answer after this one.
        cancelRequest()
        val topics = pageTopics(view, PreferencesManager.getFollowedTopicsList(context))
        // With no topics, no request is made: the list is cleared, the refresh spinner stopped and
        // the empty view shown.
        if (topics.isEmpty()) {
            view.setTopicsContent(emptyList())
            view.swipeRefreshLayout.isRefreshing = false
            view.showEmptyView()
            return
        }
        if (showProgress) {
            view.showProgressBar()
        }
        request = loadTopicsContent(context, topics, cachePolicy, TopicsContentListener(this, keepScrollPosition))
    }

    private fun pageTopics(view: MyTopicsPagerFragment, followed: List<FollowedTopic>): List<FollowedTopic> {
        if (!view.isFeaturedTopicsPage) {
            return followed
        }
        // On the featured page, no featured config means no topics and so the empty view.
        val config = view.featuredTopicsConfig ?: return emptyList()
        // Example: followed topics a, b and c, with featured lists holding b and d, give [b]. A
        // topic listed in several featured lists counts once.
        val featuredIds = removeDuplicates(
            config.getFeaturedTopics() + config.getAllFeaturedTopics() +
                config.getFeaturedTrendingTopics() + config.getFeaturedAdditionalTopics()
        ).map { it.id }.toSet()
        return followed.filter { it.id in featuredIds }
    }

    private fun onLoaded(contents: List<Content>, keepScrollPosition: Boolean) {
        request = null
        val view = viewRef?.get() ?: return
        // A page detached from its Context takes no update.
        if (view.context == null) {
            return
        }
        // The scroll state is saved before setTopicsContent replaces the list and restored after,
        // so the reloaded list opens at the same place; swapping these steps would lose it.
        val scrollState: Parcelable? =
            if (keepScrollPosition) view.recyclerView.layoutManager?.onSaveInstanceState() else null
        view.setTopicsContent(contents)
        view.showTopics()
        scrollState?.let { view.recyclerView.layoutManager?.onRestoreInstanceState(it) }
    }

    private fun onFailed(e: Exception) {
        request = null
        val view = viewRef?.get() ?: return
        val context = view.context ?: return
        // Stops the spinner before showing the error, so a failed pull to refresh ends visibly.
        view.swipeRefreshLayout.isRefreshing = false
        view.showErrorView(ErrorMessageUtility.getErrorMessageWithException(context, e), true)
    }

    /** Holds the presenter weakly, so a late answer after the page is gone does nothing. */
    private class TopicsContentListener(
        presenter: MyTopicsPresenter,
        private val keepScrollPosition: Boolean
    ) : ContentRetrievalListener<Array<Content>> {
        private val ref = WeakReference(presenter)

        override fun onResponse(data: Array<Content>) {
            // A collected presenter makes this a no-op.
            ref.get()?.onLoaded(data.toList(), keepScrollPosition)
        }

        override fun onError(e: Exception) {
            ref.get()?.onFailed(e)
        }
    }
}
