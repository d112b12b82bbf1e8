/*
 * Records app usage as stored sessions, driven by Android activity and memory callbacks. When an
 * activity resumes while the app is marked as not in the foreground, startAsync either extends the
 * latest stored session or saves a new one. Pausing or hiding the UI calls stopAsync, which sets
 * the latest session's end to the current time. The shared appInForeground flag keeps moves
 * between activities from restarting or stopping a session.
 */
package com.alravik.android.news.tracking

import android.app.Activity
import android.content.ComponentCallbacks2
import com.adjust.sdk.Adjust
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.tracking.models.Session
import com.alravik.android.news.tracking.repository.AppSessionRepository
import com.alravik.android.news.tracking.repository.SessionRepository
import com.alravik.android.news.utils.TaboolaUtils
import java.util.concurrent.TimeUnit

class AppSessionTracker : SessionTracker {

    private var storage: SessionRepository
    private var clock: TimeGetter

    /**
     * Only the first resume after a stop calls startAsync, and only the first pause after a start
     * calls stopAsync.
     */
    private var appInForeground: Boolean = false

    interface TimeGetter {
        fun currentMillis(): Long
    }

    constructor() : super() {
        this.storage = AppSessionRepository()
        this.clock = object : TimeGetter {
            override fun currentMillis(): Long = System.currentTimeMillis()
        }
    }

    /**
     * Takes a repository and clock in place of AppSessionRepository and system time.
     */
    constructor(repo: SessionRepository, timeGetter: TimeGetter) {
        this.storage = repo
        this.clock = timeGetter
    }

    override fun startAsync() {
        // Continue the last session if it ended less than five minutes ago, otherwise start a new one.
        this.storage.withConnectionAsync({ db, success, error, connection ->
            val latestSession = db.getAll(connection).lastOrNull()
            // Example: a session that ended 240000 ms ago is under the 300000 ms limit, so it
            // keeps its start and gets a new end. One that ended 360000 ms ago leads to a new
            // session.
            if (latestSession != null && clock.currentMillis() - latestSession.end < TimeUnit.MINUTES.toMillis(5)) {
                db.updateAsync(mutableMapOf("id" to latestSession.id
                        , "start" to latestSession.start
                        , "end" to clock.currentMillis())
                        , success, error, connection)
            } else {
                // Start and end are both read from the clock, so a new session has almost no
                // length until stopAsync updates it.
                db.saveAsync(Session().apply {
                    start = clock.currentMillis()
                    end = clock.currentMillis()
                }, success, error, connection)
            }
        })

    }

    override fun stopAsync() {
        storage.withConnectionAsync({ db, success, error, connection ->
            db.getAll(connection).lastOrNull()?.let {
                val mapValues = mutableMapOf("id" to it.id
                        , "start" to it.start
                        , "end" to clock.currentMillis())
                // The update runs only when a connection is present. With no stored session,
                // nothing is written.
                connection?.also { db.updateAsync(mapValues, success, error, it) }
            }
        })
    }

    override fun onActivityResumed(activity: Activity?) {
        activity?.let { activityInstance ->
            if (ApplicationConfiguration.isConfigLoaded()) {
                if (ApplicationConfiguration.getAppConfig(activityInstance).isAdjustEnabled(activityInstance)) {
                    Adjust.onResume()
                }
            }

            TaboolaUtils.setLastActivePair(activityInstance)
        }


        if (!appInForeground) {
            appInForeground = true
            startAsync()
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        activity?.let { activityInstance ->
            if (ApplicationConfiguration.isConfigLoaded()) {
                if (ApplicationConfiguration.getAppConfig(activityInstance).isAdjustEnabled(activityInstance)) {
                    Adjust.onPause()
                }
            }
        }

        if (appInForeground) {
            appInForeground = false
            stopAsync()
        }
    }

    override fun onTrimMemory(level: Int) {
        // The flag is cleared and the session stopped whatever the flag held before.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            appInForeground = false
            stopAsync()
        }
    }
}
