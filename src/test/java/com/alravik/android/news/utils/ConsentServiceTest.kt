/*
 * Checks ConsentService status rules with the Robolectric application context. Before any choice,
 * both a vendor and the advertising group read NOT_DETERMINED. Once the group is set to DENIED,
 * vendors without their own choice read DENIED, while one set to GRANTED keeps that. A second test
 * checks that optOut and optIn are exactly what the preferences report back.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.ads.ConsentService
import com.alravik.android.content.utils.prefs.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConsentServiceTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun undecidedConsentLeavesTheSdkGatesOpenAndADenialClosesThem() {
        ConsentService.init(context)
        // nothing decided: not DENIED, so Adjust and Krux start
        assertEquals(ConsentService.NOT_DETERMINED, ConsentService.authorizationStatus(context, ConsentService.ADJUST_ID))
        assertEquals(ConsentService.NOT_DETERMINED, ConsentService.authorizationStatusForGroupId(context, ConsentService.ADVERTISING_TOOLS))

        // a denied advertising group denies its vendors, unless a vendor has a choice of its own
        ConsentService.setAuthorizationStatus(context, ConsentService.ADVERTISING_TOOLS, ConsentService.DENIED)
        // The vendor's own choice is set after the group denial and must still win over it.
        ConsentService.setAuthorizationStatus(context, ConsentService.COMSCORE_ID, ConsentService.GRANTED)
        assertEquals(ConsentService.DENIED, ConsentService.authorizationStatus(context, ConsentService.ADJUST_ID))
        assertEquals(ConsentService.DENIED, ConsentService.authorizationStatus(context, ConsentService.KRUX_ID))
        assertEquals(ConsentService.GRANTED, ConsentService.authorizationStatus(context, ConsentService.COMSCORE_ID))
    }

    @Test
    fun optOutIsWhatThePreferencesReadBack() {
        ConsentService.optOut(context)
        // The flag is read through the content module's PreferencesManager, the one imported
        // above, not the class in this test's own package.
        assertTrue(PreferencesManager.getIsOneTrustOptedOut(context))
        ConsentService.optIn(context)
        assertFalse(PreferencesManager.getIsOneTrustOptedOut(context))
    }
}
