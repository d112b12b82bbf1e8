package com.alravik.android.news.ui.activity

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.utils.MultiLoader
import com.alravik.android.news.utils.NavModuleContentLoader

/**
 * Loads a media front (videos, galleries) for its list: the nav module's feed, shown with its
 * front headlines; pull to refresh and retry load it again, fresh.
 */
open class MediaPresenter : SwipeRefreshLayout.OnRefreshListener {

    interface MediaListView {
        fun setData(contents: List<Content>?, frontHeadlines: Map<String, String>?)
        fun setDayGalleryData(galleries: List<AssetGallery>?)
        fun makeGalleryCalls(dayGalleryElements: Array<Content>)
        fun showProgressBar()
        fun hideProgressBar()
        fun showError(e: Exception?)
        fun hideError()
    }

    protected var view: MediaListView? = null
    private var navModule: NavModule? = null
    var contentLoader: NavModuleContentLoader? = null
        private set

    val isLoading: Boolean
        get() = contentLoader?.isInProgress == true

    fun setView(view: MediaListView?) {
        this.view = view
    }

    /** Loads the module's feed; a forced refresh skips the cache. */
    fun loadNavModule(navModule: NavModule, forceRefresh: Boolean) {
        this.navModule = navModule
        val context = (view as? Fragment)?.context ?: return
        contentLoader?.cancel()
        val loader = NavModuleContentLoader.Builder(context, navModule, null).build()
        contentLoader = loader
        view?.hideError()
        view?.showProgressBar()
        val caching = if (forceRefresh) ContentRetriever.CachePolicy.STRICT_FRESHNESS else ContentRetriever.CachePolicy.PREFER_FRESH
        loader.load(caching, object : MultiLoader.MultiLoaderListener {
            override fun onResponse(loader: MultiLoader) {
                val feed = contentLoader?.mainFeed
                if (feed?.contents == null) {
                    onError(loader, IllegalStateException("no feed"))
                } else {
                    onFeedLoaded(feed.contents, feed.contentsFrontHeadlines)
                }
            }

            override fun onError(loader: MultiLoader, e: Exception) {
                view?.hideProgressBar()
                view?.showError(e)
            }
        })
    }

    /** Shows the feed's stories. */
    protected open fun onFeedLoaded(contents: List<Content>, frontHeadlines: Map<String, String>?) {
        view?.setData(contents, frontHeadlines)
        view?.hideProgressBar()
    }

    override fun onRefresh() {
        navModule?.let { loadNavModule(it, true) }
    }

    fun onRetryClicked() {
        navModule?.let { loadNavModule(it, true) }
    }
}
