/*
 * A screen registers itself with setView, then loadNavModule stores the module and starts a load.
 * onRefresh and onRetryClicked start the same load with the cache bypassed. Each load builds its
 * own loader and keeps it in contentLoader, and only that latest loader's answer reaches the view.
 * A list goes through onFeedLoaded and an error through onLoadFailed. The view is held weakly, so
 * every call on it is skipped once it is gone.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.exceptions.EmptyFeedException
import com.alravik.android.news.utils.MultiLoader
import com.alravik.android.news.utils.NavModuleContentLoader
import com.alravik.android.news.adapter.MediaListAdapter
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import java.lang.ref.WeakReference

/**
 * Loads a photo or video front (a media index module) and hands its items to the list view;
 * pull-to-refresh and the retry button load it again, fresh. Taps on its cards go to the list
 * fragment's click listener.
 */
open class MediaPresenter : SwipeRefreshLayout.OnRefreshListener, MediaListAdapter.MediaClickListener,
    IconStatusUpdateRegistrationListener {

    /**
     * This is the screen side of the presenter: progress, list data and error display are all
     * driven through these calls.
     */
    interface MediaListView {
        fun getContext(): Context?
        fun setData(contents: List<Content>?, frontHeadlines: Map<String, String>?)
        fun setDayGalleryData(galleries: List<AssetGallery>?)
        fun makeGalleryCalls(dayGalleryElements: Array<Content>)
        fun showProgressBar()
        fun hideProgressBar()
        fun showError(e: Exception?)
        fun hideError()
    }

    private var viewRef: WeakReference<MediaListView>? = null
    /**
     * Resolved on each read, so it turns null once the screen is collected, and every view call
     * below then does nothing.
     */
    protected val view: MediaListView?
        get() = viewRef?.get()

    private var navModule: NavModule? = null

    /**
     * The loader of the most recent load; answers from any other loader are ignored by comparing
     * their identity with this field.
     */
    var contentLoader: NavModuleContentLoader? = null
        private set

    /**
     * True from the start of a load until its own loader answers; an early return in load leaves
     * it unchanged.
     */
    var isLoading = false
        private set

    /**
     * Must come before loadNavModule, since load returns at once when there is no view to get a
     * Context from.
     */
    fun setView(view: MediaListView) {
        viewRef = WeakReference(view)
    }

    fun loadNavModule(navModule: NavModule, forceRefresh: Boolean) {
        this.navModule = navModule
        load(forceRefresh)
    }

    /**
     * Hides the error first, then reloads, always bypassing the cache.
     */
    fun onRetryClicked() {
        view?.hideError()
        load(true)
    }

    override fun onRefresh() {
        load(true)
    }

    private fun load(forceRefresh: Boolean) {
        // Nothing happens without a module from loadNavModule or without a live view that has a
        // Context. The previous loader is simply replaced here, and its later answer is dropped in
        // the callbacks below.
        val module = navModule ?: return
        val context = view?.getContext() ?: return
        val loader = NavModuleContentLoader.Builder(context, module, null).build()
        contentLoader = loader
        isLoading = true
        view?.showProgressBar()
        // A forced load uses REFRESH; a first load uses PREFER_FRESH.
        val caching = if (forceRefresh) ContentRetriever.CachePolicy.REFRESH else ContentRetriever.CachePolicy.PREFER_FRESH
        loader.load(caching, object : MultiLoader.MultiLoaderListener {
            override fun onResponse(l: MultiLoader) {
                // A reload started since answers instead.
                if (contentLoader !== loader) return
                isLoading = false
                val feed = loader.mainFeed
                // A missing feed, or one with no contents, counts as a failure, so the view shows
                // an EmptyFeedException error rather than an empty list.
                if (feed == null || feed.contents.isNullOrEmpty()) {
                    onLoadFailed(EmptyFeedException())
                } else {
                    onFeedLoaded(feed)
                }
            }

            override fun onError(l: MultiLoader, e: Exception) {
                if (contentLoader !== loader) return
                isLoading = false
                onLoadFailed(e)
            }
        })
    }

    /**
     * Subclasses may override this; the error is hidden before the feed's contents and headlines
     * go in, and the progress bar after.
     */
    protected open fun onFeedLoaded(feed: ContentFeed) {
        view?.apply {
            hideError()
            setData(feed.contents, feed.contentsFrontHeadlines)
            hideProgressBar()
        }
    }

    private fun onLoadFailed(e: Exception) {
        view?.apply {
            hideProgressBar()
            showError(e)
        }
    }

    /**
     * The parameter named view shadows the property, hence this.view. Taps are forwarded only when
     * the screen is a NewsListFragment with a click listener set; otherwise they are dropped.
     */
    override fun onMediaContentClicked(content: Content, view: View?, position: Int) {
        (this.view as? NewsListFragment)?.newsListClickListener?.onContentClicked(content, view, position)
    }

    override fun onShareClicked(content: Content, view: View?) {
        (this.view as? NewsListFragment)?.newsListClickListener?.onShareClicked(content, view)
    }

    override fun onSaveClicked(content: Content, view: View?) {
        (this.view as? NewsListFragment)?.newsListClickListener?.onSaveClicked(content, view)
    }

    /**
     * Forwarded only when the screen itself implements the registration interface.
     */
    override fun registerForSavedArticleUpdates(view: SavedArticleIcon) {
        (this.view as? IconStatusUpdateRegistrationListener)?.registerForSavedArticleUpdates(view)
    }
}
