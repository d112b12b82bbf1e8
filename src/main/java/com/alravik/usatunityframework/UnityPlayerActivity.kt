/*
 * An activity whose whole content view is a UnityPlayer created in onCreate. Subclasses can reach
 * that player through unityPlayer once onCreate has run.
 */
package com.alravik.usatunityframework

import android.app.Activity
import android.os.Bundle
import com.unity3d.player.UnityPlayer

/** Hosts the Unity player full screen; subclasses choose what the player shows. */
open class UnityPlayerActivity : Activity() {

    protected lateinit var unityPlayer: UnityPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        unityPlayer = UnityPlayer(this)
        setContentView(unityPlayer)
        // The player takes focus so that it gets key events without the user tapping it first.
        unityPlayer.requestFocus()
    }
}
