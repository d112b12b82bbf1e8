/*
 * Defines the session tracker contract: subclasses supply startAsync and stopAsync, and the
 * lifecycle and memory callbacks they don't need stay empty here. initialize creates an
 * AppSessionTracker and registers it with the application for both kinds of callback.
 */
package com.alravik.android.news.tracking

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import kotlin.jvm.JvmStatic

/**
 * Base for trackers that start and stop sessions from the application's activity and memory callbacks.
 */
abstract class SessionTracker : Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    abstract fun startAsync()
    abstract fun stopAsync()

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}
    override fun onActivityStopped(activity: Activity?) {}
    override fun onActivityStarted(activity: Activity?) {}
    override fun onActivityDestroyed(activity: Activity?) {}
    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}
    override fun onConfigurationChanged(p0: Configuration?) {
    }

    override fun onLowMemory() {
    }

    companion object {
        @JvmStatic
        fun initialize(app: Application) {
            // One instance serves as both listeners, so its foreground flag is shared between
            // activity events and trim-memory events. Each call registers another tracker.
            AppSessionTracker().apply {
                app.registerActivityLifecycleCallbacks(this)
                app.registerComponentCallbacks(this)
            }
        }
    }
}
