/*
 * Holds process-wide Airship state and finishes setup once the app config is available.
 * urbanAirshipInitialization stores the instance and, on the main thread, registers
 * urbanAirshipInitializationInternal as an app-config task before triggering the config load. That
 * task applies quiet time, alert tags and the channel id, then marks Airship initialized. Until
 * then, broadcastAfterAirshipInitialization queues intents in airshipIntents, and the task starts
 * them in order.
 */
package com.alravik.android.news.receiver

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.alravik.android.news.entities.appconfig.AppConfigTasks
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AlertTagsManager
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.PreferencesManager
import com.urbanairship.UAirship
import com.urbanairship.push.PushManager

var airshipInitialized: Boolean = false

var airshipInstance: UAirship? = null

val airshipIntents = mutableListOf<Intent>()

internal fun urbanAirshipInitialization(context: Context, airship: UAirship) {
    airshipInstance = airship
    // Registering the task and loading the config are posted to the main looper, so they run on
    // the main thread rather than on the caller's thread.
    Handler(Looper.getMainLooper()).post {
        airshipInstance = airship
        AppConfigTasks.addTask(context, ::urbanAirshipInitializationInternal)
        // Trigger loading the app config
        ApplicationConfiguration.getAppConfig(context)
    }
}

internal fun broadcastAfterAirshipInitialization(context: Context, intent: Intent) {
    if (airshipInitialized) {
        // Airship is ready, so start right away
        context.startActivity(intent)
    } else {
        // These are started later, when urbanAirshipInitializationInternal finishes.
        airshipIntents += intent
    }
}

private fun urbanAirshipInitializationInternal(context: Context, appConfig: ApplicationConfiguration) {
    val airship = airshipInstance ?: return
    airship.pushManager.setQuietTimeEnabled(PreferencesManager.getQuietTimePref(context))
    initNotificationPreferences(context.applicationContext, appConfig, airship.pushManager)

    // Set system tags
    AlertsHelper.setSystemTags(airship)

    // Update channel ID in prefs
    airship.pushManager.channelId?.let {
        PreferencesManager.setUaChannelId(context.applicationContext, it)
    }

    // The flag is set before the queue is drained, so later calls start their intent directly.
    // Clearing the queue afterwards keeps a repeated run from starting the same intents twice.
    airshipInitialized = true
    airshipIntents.forEach { context.startActivity(it) }
    airshipIntents.clear()
}

@Suppress("DEPRECATION")
private fun initNotificationPreferences(
    appContext: Context,
    appConfig: ApplicationConfiguration,
    pushPrefs: PushManager
) {
    AlertTagsManager.getAllAlertTags(appConfig).values.forEach {
        // Only default-on tags without a stored preference are seeded, so an existing stored
        // choice is never overwritten. The seed value is whether push is currently enabled.
        if (it.isOnByDefault && !PreferencesManager.containsAlertPref(appContext, it.prefKey)) {
            val on = pushPrefs.isPushEnabled
            PreferencesManager.setAlertPref(appContext, it.prefKey, on)
            AlertsHelper.toggleTagDirect(pushPrefs, it, on, AlertsHelper.determineAlertsEnabled(appContext))
        }
    }

    AlertsHelper.synchronizeAlertPrefs(pushPrefs, appContext)
    // Store Quiet Time Settings preferences
    PreferencesManager.setQuietTimePref(appContext, pushPrefs.isQuietTimeEnabled)

    val quietTimeInterval = pushPrefs.quietTimeInterval
    quietTimeInterval?.let {
        it[0]?.let { dateFrom ->
            PreferencesManager.setQuietTimeFromPref(appContext, dateFrom.time)
        }
        it[1]?.let { dateTo ->
            PreferencesManager.setQuietTimeToPref(appContext, dateTo.time)
        }
    }
    // Push latest saved settings to UrbanAirship:
    val dates = PreferencesManager.getQuietTimeInterval(appContext, quietTimeInterval)
    // The interval is pushed back to Airship only when both ends are present.
    if (dates[0] != null && dates[1] != null)
        pushPrefs.setQuietTimeInterval(dates[0]!!, dates[1]!!)
}
