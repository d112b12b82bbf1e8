/*
 * Airship autopilot that configures the push SDK: createAirshipConfigOptions supplies the
 * credentials and notification channel. Once the SDK is ready, it turns on user notifications,
 * installs the custom notification provider, keeps the stored channel id in step, hands off to
 * urbanAirshipInitialization for the setup that needs the app config, and reports each displayed
 * in-app message to analytics.
 */
package com.alravik.android.news.receiver

import android.content.Context
import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.notification.AlravikNewsNotificationProvider
import com.urbanairship.AirshipConfigOptions
import com.urbanairship.Autopilot
import com.urbanairship.UAirship
import com.urbanairship.channel.AirshipChannelListener
import com.urbanairship.iam.InAppMessage
import com.urbanairship.iam.InAppMessageListener
import com.urbanairship.iam.ResolutionInfo
import com.urbanairship.iam.banner.BannerDisplayContent
import com.urbanairship.iam.fullscreen.FullScreenDisplayContent
import com.urbanairship.iam.html.HtmlDisplayContent
import com.urbanairship.iam.modal.ModalDisplayContent

class AlravikNewsUAAutoPilot: Autopilot() {

    companion object {
        /**
         * Default notification channel id passed to the config builder below.
         */
        const val CHANNEL_ID = "com.urbanairship.default"
    }
    override fun onAirshipReady(airship: UAirship) {
        // Enable user notifications
        UAirship.shared()
            .pushManager.isUserNotificationsEnabled = true

        // Set the custom notification provider
        UAirship.shared().pushManager.setNotificationProvider(AlravikNewsNotificationProvider(UAirship.getApplicationContext(), airship.airshipConfigOptions))
        // Add UA channel listener to update Channel in preferences
        UAirship.shared().channel.addChannelListener(ChannelListener())
        // Runs after the provider and channel listener are attached; the remaining setup waits for
        // the app config to load.
        urbanAirshipInitialization(UAirship.getApplicationContext(), airship)

        // Add in-application message listener
        airship.inAppMessagingManager.addListener(object : InAppMessageListener {
            override fun onMessageDisplayed(messageId: String, message: InAppMessage) {
                // Takes the body text for fullscreen, modal and banner messages and the page URL
                // for HTML ones. Other types, or a missing body, are logged as an empty string.
                val displayedView: String = when (message.type) {
                    "fullscreen" ->
                        (message.displayContent as FullScreenDisplayContent?)?.body?.text ?: ""

                    "modal" -> (message.displayContent as ModalDisplayContent?)?.body?.text
                        ?: ""

                    "banner" -> (message.displayContent as BannerDisplayContent?)?.body?.text
                        ?: ""

                    "html" -> (message.displayContent as HtmlDisplayContent?)?.url ?: ""

                    else -> ""
                }

                AnalyticsUtility.gaInAppMessage(
                    UAirship.getApplicationContext(),
                    displayedView
                )
            }

            override fun onMessageFinished(
                messageId: String,
                message: InAppMessage,
                resolution: ResolutionInfo
            ) {
                // Do nothing
            }
        })

        super.onAirshipReady(airship)
    }

    /**
     * Writes the channel id to preferences both when Airship creates the channel and whenever it
     * changes, so the stored value follows the SDK. The application context is captured once, when
     * the listener is constructed.
     */
    private class ChannelListener: AirshipChannelListener {
        val appContext: Context = UAirship.getApplicationContext()

        override fun onChannelCreated(channelId: String) = PreferencesManager.setUaChannelId(appContext, channelId)

        override fun onChannelUpdated(channelId: String) = PreferencesManager.setUaChannelId(appContext, channelId)

    }

    /**
     * The production flag stored in preferences decides whether Airship uses the production or the
     * development key, secret and FCM sender id. All of these except the development sender id
     * come from string resources.
     */
    override fun createAirshipConfigOptions(context: Context): AirshipConfigOptions {
        return AirshipConfigOptions.Builder()
            .setInProduction(PreferencesManager.getIsUrbanAirshipInProduction(context))
            .setDevelopmentAppKey(context.getString(R.string.developmentAppKey))
            .setDevelopmentAppSecret(
                context.getString(R.string.developmentAppSecret)
            )
            .setProductionAppKey(context.getString(R.string.productionAppKey))
            .setProductionAppSecret(
                context.getString(R.string.productionAppSecret)
            )
            .setProductionFcmSenderId(context.getString(R.string.gcmSender))
            .setDevelopmentFcmSenderId("DEV_FCM_SENDER_ID_PLACEHOLDER")
            .setNotificationChannel(CHANNEL_ID)
            .build()
    }
}
