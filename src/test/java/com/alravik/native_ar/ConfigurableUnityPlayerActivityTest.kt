/*
 * Starts ConfigurableUnityPlayerActivity under Robolectric with and without an experience id
 * extra, and checks the messages UnityPlayer then reports as sent, each joined with slashes.
 */
package com.alravik.native_ar

import android.content.Intent
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConfigurableUnityPlayerActivityTest {

    private fun messagesFor(experienceId: String?): List<String> {
        // Counting first lets the result drop messages recorded earlier; for example, the second
        // call leaves out the first call's one message.
        val before = UnityPlayer.getSentMessages().size
        val intent = Intent(RuntimeEnvironment.getApplication(), ConfigurableUnityPlayerActivity::class.java)
        experienceId?.let { intent.putExtra("AR_EXPERIENCE_ID", it) }
        Robolectric.buildActivity(ConfigurableUnityPlayerActivity::class.java, intent).setup()
        // Runs work the activity posted to the main looper, so messages sent after setup are
        // recorded before reading.
        ShadowLooper.idleMainLooper()
        return UnityPlayer.getSentMessages().drop(before).map { it.joinToString("/") }
    }

    @Test
    fun theUnityPlayerIsToldWhichExperienceToStartOnceItIsReady() {
        assertEquals(listOf("MasterList/DesignateExperience/exp-42"), messagesFor("exp-42"))
        // Without an experience id nothing is designated.
        assertEquals(emptyList<String>(), messagesFor(null))
    }
}
