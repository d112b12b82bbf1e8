/*
 * Wraps Parse.ly tracking behind one enabled flag. initialize reads the flag from the app
 * configuration and, only when it is true, registers lifecycle callbacks and fills the host name,
 * base URL and app name. Each tracking method checks the flag first, so calls made before
 * initialize, or with tracking off, do nothing. Page views go through trackPageView(url), which
 * adds metadata for the popular and my-topics pages. Engagement is started per item by resume or
 * trackFront and stopped by pause or by any activity pausing.
 */
package com.alravik.android.news.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.parselyandroid.ParselyMetadata
import com.parselyandroid.ParselyTracker
import com.parselyandroid.ParselyVideoMetadata

object ParselyUtility {

    /**
     * These stay empty until initialize runs with tracking on; until then myTopicsUrl returns just
     * "/mytopics".
     */
    private var appName = ""
    private var baseUrl = ""
    private var siteHostname = ""

    const val popularPath = "/popular"
    const val myTopicsPath = "/mytopics"
    private var parselyEnabled = false

    @JvmStatic
	fun initialize(app: Application, appConfig: ApplicationConfiguration) {
        parselyEnabled = appConfig.isParselyEnabled
        if (parselyEnabled) {
            app.registerActivityLifecycleCallbacks(activityCallBacks)
            siteHostname = app.applicationContext.getString(R.string.parsely_site_id)
            baseUrl = "https://www.$siteHostname"
            appName = app.applicationContext.getString(R.string.app_name)
        }
    }

    @JvmStatic
	fun trackPageView(content: Content?) {
        if (parselyEnabled && content != null) {
            // Records the view, then starts engagement on the item, using the thumbnail URL for
            // images.
            trackPageView(content.url)
            resume(content)
        }
    }

    @JvmStatic
	fun trackFront(navModule: NavModule?) {
        if (parselyEnabled && navModule != null) {
            // The "Most Popular" module is matched by its display name and mapped to baseUrl plus
            // /popular, so it gets the popular-page metadata. Other modules use their own URL; if
            // that is null or empty, neither a view nor engagement is tracked.
            val url = if (navModule.displayName == "Most Popular") "$baseUrl$popularPath" else navModule.url
            trackPageView(url)
            if (!url.isNullOrEmpty()) {
                ParselyTracker.sharedInstance()?.startEngagement(url, null)
            }
        }
    }

    @JvmStatic
	fun trackPageView(url: String?) {
        if (!url.isNullOrEmpty() && parselyEnabled) {
            var metaData: ParselyMetadata? = null
            val popularUrl = baseUrl + popularPath
            if (url == popularUrl || url == baseUrl + myTopicsPath) {
                val pageType = if (url == popularUrl) "Popular" else "My Topics"
                val author = arrayListOf("$appName Android App")
                val section = siteHostname
                metaData = ParselyMetadata(author,
                        section,
                        pageType,
                        ArrayList<String>(),
                        "",
                        pageType,
                        null)
            }
            ParselyTracker.sharedInstance()?.trackPageview(url, null, metaData, null)
        }
    }

    @JvmStatic
	fun onVideoPause() {
        if (parselyEnabled) {
            ParselyTracker.sharedInstance()?.trackPause()
        }
    }

    @JvmStatic
	fun onVideoPlaying(video: Video?) {
        if (parselyEnabled && video != null) {
            val authors = arrayListOf(video.author)
            val videoId = video.id
            val section = video.classification.section
            // Tags are split on commas without trimming, so "a, b" yields "a" and " b".
            val keywords = ArrayList(video.tags.split(","))
            val image = video.getThumbnail()
            val title = video.title
            val pubDate = video.dateCreated
            val duration = video.lengthInMs.toInt()

            val metaData = ParselyVideoMetadata(authors,
                    videoId,
                    section,
                    keywords,
                    image,
                    title,
                    pubDate,
                    duration)

            ParselyTracker.sharedInstance()?.trackPlay(video.url, null, metaData, null)
        }
    }

    @JvmStatic
	fun resume(content: Content?) {
        if (parselyEnabled && content != null) {
            // Image items engage on their thumbnail URL rather than on content.url.
            val url = if (content is Image) content.thumbUrl else content.url
            if (!url.isNullOrEmpty()) {
                ParselyTracker.sharedInstance()?.startEngagement(url, null)
            }
        }
    }

    @JvmStatic
	fun pause() {
        if (parselyEnabled) {
            ParselyTracker.sharedInstance()?.stopEngagement()
        }
    }

    fun myTopicsUrl(): String {
        return baseUrl + myTopicsPath
    }

    /**
     * Registered only when tracking is enabled, which is why these callbacks skip the flag check.
     */
    private val activityCallBacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityPaused(activity: Activity?) {
            // Any activity pause stops engagement, so it restarts only through a later resume or
            // trackFront call.
            ParselyTracker.sharedInstance()?.stopEngagement()
        }

        override fun onActivityDestroyed(activity: Activity?) {
			// Queued events are flushed whenever any activity is destroyed.
			ParselyTracker.sharedInstance()?.flushEventQueue()
        }

        override fun onActivityStarted(activity: Activity?) {
        }

        override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
            if (activity != null) {
                // Creates or fetches the shared tracker with the site id. Before the first
                // activity is created, the argument-less sharedInstance() calls elsewhere may
                // return null and their safe calls skip.
                ParselyTracker.sharedInstance(activity.getString(R.string.parsely_site_id), activity)
            }
        }

        override fun onActivityStopped(activity: Activity?) {
        }

        override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
        }

        override fun onActivityResumed(activity: Activity?) {
        }
    }
}
