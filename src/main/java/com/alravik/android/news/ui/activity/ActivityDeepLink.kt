package com.alravik.android.news.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.utils.DeepLinkUtilities

/**
 * Entry for VIEW intents (app-scheme and web links, deferred links): DeepLinkUtilities works out
 * the screen the link names; that screen is started and this one closes. A link it cannot place
 * opens the main screen.
 */
class ActivityDeepLink : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DeepLinkUtilities.setFromDeepLink(true)
        DeepLinkUtilities.determineIntent(this, intent?.dataString, object : DeepLinkUtilities.ResponseListener {
            override fun onIntentDetermined(intent: Intent) {
                startActivity(intent)
                finish()
            }

            override fun onError(ex: Exception) {
                Log.d(TAG, "No screen for the link ${intent?.dataString}", ex)
                startActivity(Intent(this@ActivityDeepLink, ActivityNavigation::class.java))
                finish()
            }
        })
    }

    companion object {
        private const val TAG = "ActivityDeepLink"
    }
}
