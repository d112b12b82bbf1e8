/*
 * Checks that app start sets up and starts the observer SDK. The test waits until JobScheduler
 * holds a job under ObserverJobService.SCAN_JOB_ID. Only then does it read the WR_SDK_SETTINGS
 * preferences for the token, the tag and the locAndTrackingOnly flag, because the settings are
 * written before the scans are scheduled.
 */
package com.alravik.android.news.utils

import android.app.job.JobScheduler
import android.content.Context
import com.alravik.android.news.FromStart
import com.wirelessregistry.observersdk.observer.ObserverJobService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The app's start writes the location observer's settings and then starts its scans. */
@RunWith(RobolectricTestRunner::class)
class LocationObserverTest {

    @Test
    fun appStartWritesTheObserverSettingsThenStartsItsScans() {
        val app = RuntimeEnvironment.getApplication()
        val scheduler = app.getSystemService(JobScheduler::class.java)
        assertTrue(FromStart.idleUntil { scheduler.getPendingJob(ObserverJobService.SCAN_JOB_ID) != null })
        val settings = app.getSharedPreferences("WR_SDK_SETTINGS", Context.MODE_PRIVATE)
        assertEquals("local-wirelessregistry-token", settings.getString("token", null))
        assertEquals("alravik news", settings.getString("tag", null))
        // The default of 0 makes a missing key fail the check for 1.
        assertEquals(1, settings.getInt("locAndTrackingOnly", 0))
    }
}
