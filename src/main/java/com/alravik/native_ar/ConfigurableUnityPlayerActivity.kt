package com.alravik.native_ar

import android.os.Bundle
import com.alravik.usatunityframework.UnityPlayerActivity
import com.unity3d.player.UnityPlayer
import kotlin.jvm.JvmStatic

/** This is required for the Unity player to determine which experience to launch. */
class ConfigurableUnityPlayerActivity : UnityPlayerActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is in place before the Unity player starts and
        // can call unityReady; null when the intent lacks the extra.
        experienceId = this.intent?.getStringExtra("AR_EXPERIENCE_ID")
        super.onCreate(savedInstanceState)
    }

    companion object {
        var experienceId: String? = null

        /** Called from Unity when we can launch AR */
        @JvmStatic
        // Don't rename this function
        fun unityReady() {
            experienceId?.let { UnityPlayer.UnitySendMessage("MasterList", "DesignateExperience", it) }
            // Cleared after one send, so a second unityReady call sends nothing until the next
            // onCreate.
            experienceId = null
        }
    }
}
