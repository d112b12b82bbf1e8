package com.alravik.android.news.entities.appconfig

import android.app.Application
import android.content.Context
import android.util.Log
import com.alravik.android.ads.AdUtility
import com.alravik.android.content.news.articles.initContentApiService
import com.alravik.android.content.utils.prefs.PreferencesManager
import com.alravik.android.news.R
import com.alravik.android.news.newsletter.NewsLetterUseCase
import com.alravik.android.news.utils.AppUpdater
import com.alravik.android.news.utils.AutoNavUserHomeTracker
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.SectionUtils
import com.alravik.android.news.utils.SubscriptionUtility
import java.util.GregorianCalendar

/**
 * Track tasks to be executed upon receiving app config
 */
class AppConfigTasks {
    companion object {
        /**
         * Holds every task added for the life of the process; tasks are never removed.
         */
        private val tasks = mutableListOf<(Context, ApplicationConfiguration) -> Unit>()
        private var appTasksHaveRun = false

        /**
         * Add a task so that it will be run when the app config runs.
         * If the tasks have already run, the new task is run right away.
         * @param context application context
         * @param task task to execute
         */
        @JvmStatic
        fun addTask(context: Context, task: (Context, ApplicationConfiguration) -> Unit) {
            tasks.add(task)
            // A task added after runTasks has completed runs immediately with the stored config,
            // and is also kept, so it runs again on any later runTasks call.
            if (appTasksHaveRun) {
                task(context, ApplicationConfiguration.getAppConfig(context))
            }
        }

        /**
         * Sets the application up with the values from app config, then runs the added tasks.
         * @param context application context
         * @param appConfig current app config
         * @param isAppUpdate whether the app update config tasks should run first
         */
        @JvmStatic
        fun runTasks(context: Context, appConfig: ApplicationConfiguration, isAppUpdate: Boolean) {
            Log.d("AppConfigTasks", "runAppConfigTasks")
            if (isAppUpdate) {
                // Update tasks run before the content API and other services are initialized from
                // this config.
                AppUpdater.doAppUpdateConfigTasks(context, appConfig)
            }
            initContentApiService(
                context,
                appConfig.contentApiUrlPattern,
                context.getString(R.string.content_api_key),
                appConfig.siteCode
            )

            SubscriptionUtility.initialize(context, appConfig)

            (context.applicationContext as? Application)?.let { app ->
                ParselyUtility.initialize(app, appConfig)
                AdUtility.initCriteo(app, appConfig.criteoConfig, appConfig.adConfiguration)
            }

            PreferencesManager.setBcTileEnabled(context, appConfig.isBcTileEnabled)
            SectionUtils.initShortcuts(context, appConfig.homeScreenShortcutsEnabled)

            AutoNavUserHomeTracker.setAutoNavUserHomeInactivityPeriod(appConfig.getautoNavUserHomeInactivityPeriodInMillis())

            val newsletterConfigs = appConfig.newsLetterConfigs
            // The request is made only if at least one config is enabled, but the business unit
            // code always comes from the first config, enabled or not.
            if (newsletterConfigs.isNotEmpty() && newsletterConfigs.any { it.enabled }) {
                val newsletterUrl = context.getString(R.string.newsletter_service) + "?businessUnitCode=${appConfig.newsLetterConfigs.first().businessUnitCode}&api_key=" +
                        context.getString(R.string.newsletter_api_key)
                NewsLetterUseCase.loadNewsletterDetails(newsletterUrl, context)
            }

            val todayMeter = GregorianCalendar()
            val paywallMeterResetDate = com.alravik.android.news.utils.PreferencesManager.getPaywallMeterResetDate(context)
            // With no stored reset date the meter is reset as well, so a first launch starts from
            // a fresh monthly count.
            if (paywallMeterResetDate == null || todayMeter.after(paywallMeterResetDate)) {
                com.alravik.android.news.utils.PreferencesManager.resetMonthlyPaywallMeter(context)
            }

            // Tasks run in the order they were added, after all the built-in setup above, so a
            // task can rely on the content API, subscriptions and shortcuts already being
            // initialized.
            tasks.forEach { it(context, appConfig) }
            // Set only after every task has run; if a task throws, the flag stays false and later
            // tasks added via addTask are queued rather than run at once.
            appTasksHaveRun = true
        }
    }
}
