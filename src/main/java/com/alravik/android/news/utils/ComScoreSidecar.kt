package com.alravik.android.news.utils

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.comscore.streaming.AdvertisementMetadata
import com.comscore.streaming.ContentMetadata
import com.comscore.streaming.StreamingAnalytics
import com.alravik.android.ads.ConsentService
import com.alravik.android.utils.addBackgroundTask
import com.alravik.android.utils.maybeAddMainThreadTask
import java.util.HashMap
import java.util.concurrent.Future

private lateinit var appContext: Context
private lateinit var pubId: String
private lateinit var pubSecret: String
private lateinit var appName: String

private val lock = Any()
private var comScoreInitializer : Future<*>? = null
private var lastTask : Future<*>? = null

/**
 * Stores the application context rather than the caller's, and fills the lateinit fields before
 * ensureInitialized reads them inside the background task.
 */
fun init(context: Context, publisherId: String, publisherSecret: String, applicationName: String) {
    appContext = context.applicationContext
    pubId = publisherId
    pubSecret = publisherSecret
    appName = applicationName

    ensureInitialized()
}

fun ensureInitialized() {

    // Double-checked locking: the outer check skips the lock once the initializer exists, and the
    // inner check keeps two racing callers from queueing two start tasks.
    if (comScoreInitializer == null) {
        synchronized(lock) {
            if (comScoreInitializer == null) {
                // Setup runs as a background task; its Future is kept so later streaming calls can
                // be sequenced after it.
                comScoreInitializer = addBackgroundTask {
                        val labels: MutableMap<String, String> = HashMap()
                        // The consent status is read once, when setup runs, and becomes a
                        // persistent label; updateWithLabel refreshes it later.
                        labels["cs_ucfr"] =
                            ConsentService.authorizationStatus(appContext, ConsentService.COMSCORE_ID)
                                .toString()
                        val publisherConfig: PublisherConfiguration = PublisherConfiguration.Builder()
                            .publisherId(pubId)
                            .persistentLabels(labels)
                            .vce(false)
                            .build()
                        // The client and application name are set before Analytics.start.
                        Analytics.getConfiguration().addClient(publisherConfig)
                        Analytics.getConfiguration().setApplicationName(appName)
                        Analytics.start(appContext)
                    }
            }
        }
    }
}

fun updateWithLabel(context: Context) {
    val conf = Analytics.getConfiguration()

    // If the publisher configuration is not registered yet, setup is requested instead of setting
    // a label, so the initial setup reads the current consent itself.
    if (conf.getPublisherConfiguration(pubId) == null) {
        ensureInitialized()
    }
    else {
        Analytics.getConfiguration().getPublisherConfiguration(pubId).setPersistentLabel("cs_ucfr", ConsentService.authorizationStatus(context, ConsentService.COMSCORE_ID).toString())
    }
}
fun playVideoAdvertisement(
    comscoreStreamingTag: StreamingAnalytics,
    adMetaData: HashMap<String, String>,
    adType: Int
) {
    // Each call passes the initializer and the previous task and stores the new task in lastTask,
    // so streaming events are ordered after setup and after each other.
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        val metaData = AdvertisementMetadata.Builder()
            .mediaType(adType)
            .customLabels(adMetaData) // any other additional (Customer specific) metrics
            .build()
        // Metadata is set before notifyPlay so the play event carries it.
        comscoreStreamingTag.setMetadata(metaData)

        // Track the play event is generally fired when the user clicks the play button or on an auto play
        comscoreStreamingTag.notifyPlay()
    }
}

// Sets the content metadata on the streaming tag and reports a play event
fun playVideoContentPart(
    comscoreStreamingTag: StreamingAnalytics,
    contentMetaData: HashMap<String, String>,
    contentType: Int
) {
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        // Build the Meta data with this event:  must be above the notifyPlay
        val metaData = ContentMetadata.Builder()
            .mediaType(contentType)
            .customLabels(contentMetaData) // any other additional (Customer specific) metrics
            .build()
        comscoreStreamingTag.setMetadata(metaData)

        // Track the play event is generally fired when the user clicks the play button or on an auto play
        comscoreStreamingTag.notifyPlay()
    }
}


// Reports a pause event on the streaming tag
fun stop(
    comscoreStreamingTag: StreamingAnalytics
) {
    // Queued the same way as the play calls, so a pause cannot overtake an earlier play.
    lastTask = maybeAddMainThreadTask(comScoreInitializer, lastTask) {
        comscoreStreamingTag.notifyPause()
    }
}
