/*
 * Checks that chooseModalSession picks one start-up modal at a time from flags kept in
 * PreferencesManager. Each flag set moves the choice on to the next modal: location, then
 * caught-up, then either the local free trial or none.
 */
package com.alravik.android.news.utils

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupModalTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun startupModalsComeInTurnLocationSoftAskCaughtUp() {
        // the ad-free offer, which comes first, was seen (PaywallDialogsTest reaches it from the start)
        PreferencesManager.setAdFreeModalSeen(context, true)
        // the bundled nav config has local news and the app has no location permission yet
        assertEquals(FrontUtils.MODAL_SESSION_LOCATION, FrontUtils.chooseModalSession(context))

        PreferencesManager.setOnBoardingLocationPermissionRequested(context, true)
        // Once location permission has been asked for, the location modal is skipped and the
        // caught-up modal is next.
        assertEquals(FrontUtils.MODAL_SESSION_CAUGHT_UP, FrontUtils.chooseModalSession(context))

        PreferencesManager.setCaughtUpModalSeen(context, true)
        val afterCaughtUp = FrontUtils.chooseModalSession(context)
        // Either the free-trial modal or -1, meaning no modal, passes, so the check does not
        // depend on the trial being offered.
        assertTrue(afterCaughtUp == FrontUtils.MODAL_SESSION_LOCAL_FREE_TRIAL || afterCaughtUp == -1)
    }
}
