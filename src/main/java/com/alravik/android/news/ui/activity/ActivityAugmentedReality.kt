package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.utils.supports
import com.alravik.native_ar.ConfigurableUnityPlayerActivity
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableException

/**
 * The way into an AR experience (an AR card, the AR menu module, the /ar_experience deep link):
 * checks that ARCore can run here, asks for it to be installed or updated when it is missing,
 * then hands over to the Unity player with the experience id.
 */
class ActivityAugmentedReality : BaseActivity() {

    private val handler = Handler(Looper.getMainLooper())
    private var installRequested = false

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        installRequested = savedInstanceState?.getBoolean(INSTALL_REQUESTED) ?: false
    }

    override fun onResume() {
        super.onResume()
        checkArCore()
    }

    override fun onPause() {
        handler.removeCallbacksAndMessages(null)
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(INSTALL_REQUESTED, installRequested)
    }

    private fun checkArCore() {
        val availability = ArCoreApk.getInstance().checkAvailability(this)
        when {
            // Still finding out: ask again shortly.
            availability.isTransient -> handler.postDelayed({ checkArCore() }, RECHECK_MS)
            availability == ArCoreApk.Availability.SUPPORTED_INSTALLED -> startExperience()
            availability.isSupported -> requestInstall()
            else -> notSupported()
        }
    }

    /** Returns here when the store is done; a declined or failed install ends the visit. */
    private fun requestInstall() {
        try {
            when (ArCoreApk.getInstance().requestInstall(this, !installRequested)) {
                ArCoreApk.InstallStatus.INSTALLED -> startExperience()
                ArCoreApk.InstallStatus.INSTALL_REQUESTED -> installRequested = true
                else -> notSupported()
            }
        } catch (e: UnavailableException) {
            Log.d(TAG, "ARCore not installed", e)
            notSupported()
        }
    }

    private fun startExperience() {
        startActivity(Intent(this, ConfigurableUnityPlayerActivity::class.java)
            .putExtra(AR_EXPERIENCE_ID, intent.getStringExtra(AR_EXPERIENCE_ID)))
        finish()
    }

    private fun notSupported() {
        Toast.makeText(this, R.string.ar_not_supported, Toast.LENGTH_LONG).show()
        finish()
    }

    companion object {
        private const val TAG = "ActivityAugmentedReality"
        const val AR_EXPERIENCE_ID = "AR_EXPERIENCE_ID"
        private const val INSTALL_REQUESTED = "INSTALL_REQUESTED"
        private const val RECHECK_MS = 200L
    }
}

/**
 * The intent that opens this content's AR experience, or null when it has none or the device
 * cannot run AR (the app found ARCore support at start).
 */
fun getAugmentedRealityIntent(context: Context?, content: Content): Intent? {
    val experienceId = content.augmentedRealityId
    if (context == null || experienceId == null || !supports("AR")) return null
    return Intent(context, ActivityAugmentedReality::class.java)
        .putExtra(ActivityAugmentedReality.AR_EXPERIENCE_ID, experienceId)
}
