/*
 * Checks that a named section can be loaded for a home-screen widget, then loads that section's
 * top-headlines front and reports the result to a listener. The constructor looks up the section
 * in the navigation config. isValid must be true before start, because start and cancel read the
 * section with !!. start cancels any earlier request and then issues the front load. The inner
 * listener receives the response and forwards success or failure to the outer listener, together
 * with the widget id, the section name and the job parameters.
 */
package com.alravik.android.news.ui.widget

import android.app.job.JobParameters
import android.content.Context
import android.util.Log

import com.alravik.android.content.CancelableRequest
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.ContentFeed
import com.alravik.android.content.news.articles.loadFront
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.UrlProducer

internal class FeedPreloader(
        val context: Context,
        widgetId: Int,
        val sectionName: String,
        val jobParameters: JobParameters?,
        val listener: FeedPreloaderListener?) {

    /**
     * Holds the in-flight load so that a later start or cancel can stop it; it is null before
     * start and after cancel.
     */
    private var activeRequest: CancelableRequest? = null
    private val articlesListener: ArticlesRetrievalListener
    /**
     * Null when the navigation config has no module with this name, and isValid is then false.
     */
    private val section: NavModule?

    private val sectionValid: Boolean
        get() = this.section?.topHeadlines != null

    init {
        this.articlesListener = ArticlesRetrievalListener(widgetId, sectionName, listener)
        this.section = NewsContent.getNavigation(this.context.applicationContext, R.raw.nav_config, null).getModuleByName(this.sectionName)
    }

    fun isValid() = this.sectionValid

    fun start(): FeedPreloader {
        // Stops a previous load first, so that at most one request from this preloader can still
        // call back.
        this.activeRequest?.cancel()
        // The return values of these two calls are discarded; only whatever the calls do before
        // the load below matters.
        ApplicationConfiguration.getAppConfig(context)
        ApiEnvironmentManager.getApiEnvironment(context)

        Log.v(WidgetUtils.LOG_TAG, "loading articles for section " + section!!.name
                + " listener=" + listener)

        val prod = ApiEnvironmentManager.isProduction(context.applicationContext)
        val moduleId = UrlProducer.getModuleId(context.applicationContext, section!!.topHeadlines)
        // The request prefers fresh data within the default cache lifetime, and the returned
        // handle is kept so that cancel can stop it.
        this.activeRequest = loadFront(prod, moduleId, this.articlesListener,
                caching = ContentRetriever.CachePolicy.PREFER_FRESH, cacheTime = ContentRetriever.DEFAULT_CACHE_LIFETIME)

        // Returning this allows chaining, as in FeedPreloader(...).start().
        return this
    }

    fun cancel() {
        // Throws if the section is null, so cancel should only be called on a preloader whose
        // isValid returned true.
        Log.v(WidgetUtils.LOG_TAG, "loading canceled for section " + section!!.name)
        this.activeRequest?.cancel()
        this.activeRequest = null
    }

    /**
     * The class is inner so that callbacks can pass the outer jobParameters along with the widget
     * id and section name.
     */
    private inner class ArticlesRetrievalListener internal constructor(val widgetId: Int, val sectionName: String, val listener: FeedPreloaderListener?) : ContentRetrievalListener<ContentFeed> {

        override fun onResponse(articles: ContentFeed) {
            // Success needs more than one item. For example, a feed with exactly one content, or
            // an empty or null list, goes to downloadFailed with a null exception.
            if (articles?.contents != null && articles.contents.size > 1) {
                listener?.downloadComplete(widgetId, sectionName, jobParameters)
            } else {
                Log.e(WidgetUtils.LOG_TAG, "received a callback, but articles contents were empty")
                listener?.downloadFailed(widgetId, sectionName, jobParameters, null)
            }
        }

        override fun onError(e: Exception) {
            // Request failures pass their exception through, unlike the empty-feed case above.
            listener?.downloadFailed(widgetId, sectionName, jobParameters, e)
        }
    }
}
