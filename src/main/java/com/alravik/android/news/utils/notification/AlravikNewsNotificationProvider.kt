/*
 * Supplies Airship with notifications for incoming pushes: arguments send every message to one
 * channel, then creation gathers the user's enabled alert tags and app settings into
 * UAPayload.Configs and hands the message to OptionsBuilder. OptionsBuilder receives callbacks
 * that display a view, replace a notification and match followed topics against a tags string.
 * Followed-topic state is restored before that build and saved after it. Airship receives a
 * notification from an empty builder, and the post-creation hook does nothing.
 */
package com.alravik.android.news.utils.notification

import android.app.Notification
import android.content.Context

import androidx.core.app.NotificationCompat

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.receiver.AlravikNewsUAAutoPilot
import com.alravik.android.news.utils.AlertTagsManager
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.PreferencesManager
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.AirshipNotificationProvider
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationResult

class AlravikNewsNotificationProvider(
    context: Context,
    airshipConfigOptions: AirshipConfigOptions
) : AirshipNotificationProvider(context, airshipConfigOptions) {
    override fun onCreateNotificationArguments(context: Context, message: PushMessage): NotificationArguments {
        return NotificationArguments.newBuilder(message)
            .setNotificationChannelId(AlravikNewsUAAutoPilot.CHANNEL_ID)
            .setNotificationId(message.notificationTag, 0)
            .build()
    }

    override fun onCreateNotification(context: Context, arguments: NotificationArguments): NotificationResult {
        val message = arguments.message
        val applicationContext = UAirship.getApplicationContext()
        val appConfig = ApplicationConfiguration.getAppConfig(applicationContext)

        val alertTags = AlertTagsManager.getAllAlertTags(context)

        // Holds the internalName of each alert tag whose stored preference is true; if none are
        // enabled, the list stays empty.
        val enabledAlerts = mutableListOf<String>()
        alertTags.values.forEach {
            val isTagEnabled = PreferencesSynchKeeper.getBooleanPreference(context, it.prefKey)

            if (isTagEnabled) {
                enabledAlerts.add(it.internalName)
            }
        }

        val configs = UAPayload.Configs(
            isProd = ApiEnvironmentManager.isProduction(applicationContext),
            isFollowTopicEnabled = appConfig.isFollowTopicsEnabled,
            isPaywallEnabled = appConfig.fireFlyConfig.isPremiumPaywallEnabled,
            segmentConfig = appConfig.segmentPriority,
            isForSubscribersHatEnabled = appConfig.isForSubscribersHatEnabled,
            environment = ApiEnvironmentManager.getApiEnvironment(applicationContext)!!,
            userSelectedChannels = enabledAlerts
        )

        val payload = OptionsBuilder(message, configs)

        // Only followed-topic payloads restore state here and save it after build; other pushes
        // leave that state untouched.
        if (payload.payload.isFollowTopics) {
            CurrentTopicNotification.restore(context, PreferencesManager.getFollowedTopicsList(context))
        }

        payload.build(
            { NotificationView.display(applicationContext, it) },
            replaceNotificationHandler(applicationContext),
            { tagsString ->
                PreferencesManager.getFollowedTopicsList(applicationContext).filter {
                    // Keeps each followed topic whose id appears anywhere in the tags string.
                    tagsString.contains(it.id)
                }
            }
        )

        if (payload.payload.isFollowTopics) {
            CurrentTopicNotification.save(applicationContext)
        }

        // The builder sets only the channel.
        val builder = NotificationCompat.Builder(context, AlravikNewsUAAutoPilot.CHANNEL_ID)
        return NotificationResult.notification(builder.build())
    }

    /**
     * Returns Unit without changing the created notification.
     */
    override fun onNotificationCreated(
        context: Context,
        notification: Notification,
        arguments: NotificationArguments
    ) = Unit
}
