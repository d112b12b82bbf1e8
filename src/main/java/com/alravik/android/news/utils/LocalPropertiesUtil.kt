package com.alravik.android.news.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.alravik.android.news.entities.appconfig.LocalProperty

object LocalPropertiesUtil {

    @JvmStatic
    fun downloadApp(localProperty: LocalProperty?, context: Context) {
        // A null property, a null id and an empty id all do nothing.
        localProperty?.appId?.let { appId ->
            if (appId.isNotEmpty()) {
                // If the app is already installed, open the app
                // otherwise, open the Google Play store page
                val intent = context.packageManager.getLaunchIntentForPackage(appId)
                        ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appId"))
                // This starts the activity from the caller's context. A non-activity context may
                // need FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(intent)
            }
        }
    }
}
