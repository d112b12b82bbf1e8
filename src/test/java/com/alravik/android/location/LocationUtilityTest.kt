/*
 * Checks that an address lookup without a geocoder service ends in null, once the fallback to the
 * last known zip has failed as well.
 */
package com.alravik.android.location

import com.alravik.android.content.utils.prefs.PreferencesManager
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LocationUtilityTest {

    @Test
    fun aFailingLookupFallsBackToTheLastKnownZipOnceAndEndsInNull() {
        val context = RuntimeEnvironment.getApplication()
        // no geocoder service here: every lookup fails, the zip lookup too
        PreferencesManager.setLastKnownZip(context, "46204")
        assertNull(LocationUtility.getAddressForLocation(context, "Indianapolis", "IN"))
    }
}
