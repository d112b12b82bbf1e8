/*
 * Queues the app's start-up work. The application context is stored first and preferences are
 * initialized synchronously. Each piece of setup is then handed to addMainThreadTask or
 * addBackgroundTask. Work inside one task runs in the order written, while the order between
 * separate tasks is left to those helpers.
 */
package com.alravik.android.news.utils

import android.app.Application
import android.content.Context
import com.alravik.android.ads.AdUtility
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.MyApplication
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.addBackgroundTask
import com.alravik.android.utils.addMainThreadTask
import com.google.android.gms.ads.MobileAds
import com.wirelessregistry.observersdk.observer.ObserverJobService
import io.piano.android.composer.Composer

/**
 * Assigned on the first line of initialize. Reading it before then throws
 * UninitializedPropertyAccessException, so the tasks below rely on that assignment happening
 * before they run.
 */
private lateinit var appContext: Context

/**
 * Add any initialization for the app here, split into main thread and background tasks.
 */
fun initialize(context: Application) {

    appContext = context.applicationContext

    // inits preferences used by the tasks below
    PreferencesManager.init(context)

    addMainThreadTask {
        // The same persistent id goes to the analytics tracker and into preferences, so both hold
        // one value.
        val clientId = Utils.getPersistentGuid(appContext)
        OmnitureTracker.initializeClientId(clientId)
        PreferencesManager.setAdobeClientId(appContext, clientId)
    }

    addMainThreadTask {
        Utils.fixNightModeHack(context)
    }

    addBackgroundTask {
        AppUpdater.tryAppUpdate(appContext)
    }

    addBackgroundTask {
        SubscriptionManager.initializeSharedPreferences(appContext)
    }

    addBackgroundTask {
        AdUtility.initAmazonAds(context.getString(R.string.a9_app_id), appContext)
    }

    addMainThreadTask {
        BreakingNewsUtils.initClosedBreakingNewsIds(appContext)
        MyApplication.initInstallReferrer(appContext)
        Composer.init(appContext, appContext.getString(R.string.piano_aid), false)
    }

    // Realm setup and SavedContent start-up share one task, so SavedContent.onAppStartUp always
    // runs after the Realm instance is initialized.
    addBackgroundTask {
        MobileAds.initialize(context)
        RealmDb.initializeRealmInstance(context)
        SavedContent.onAppStartUp(appContext)
    }

    // Not wrapped in a task here because the helper queues its own background task.
    initWirelessRegistry(appContext)
}

/*
 * WirelessRegistry SDK initialization and setup
 */
private fun initWirelessRegistry(context: Context) {
    addBackgroundTask {
        // The settings are written before scans start within the same task. apply() writes to disk
        // asynchronously but updates the in-memory preferences at once, so later reads in this
        // process see the new values.
        context.getSharedPreferences("WR_SDK_SETTINGS", Context.MODE_PRIVATE).edit().apply {
            putString("token", context.resources.getString(R.string.wirelessregistry_token))
            putString("tag", context.resources.getString(R.string.analytics_app_name).lowercase())
            putInt("queueSize", 15)
            putInt("locAndTrackingOnly", 1) // 1 = true, 0 = false
            apply()
        }

        ObserverJobService.startScans(context.applicationContext)
    }
}
