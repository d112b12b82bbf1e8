/*
 * Checks SubscriptionManager against the local server and the BillingClient's test purchases.
 * setUp clears the purchases and cold-starts SubscriptionStore, so no state carries over between
 * tests. The tests cover access and feature access across cold starts, sign-in through the Custom
 * Tabs callback path, and what happens when the login path has no session key or a session key the
 * server refuses. waitFor polls with the main looper idled for results that arrive asynchronously.
 */
package com.alravik.android.subscriptions

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.alravik.android.content.ContentRetriever
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.SubscriptionUtility
import com.alravik.android.news.utils.supports
import com.alravik.stubs.contentserver.ContentServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubscriptionManagerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: ContentServer
    private val accessSku = "com.alravik.news.subscription.monthly"
    private val adFreeSku = "com.alravik.news.adfree.monthly"

    @Before
    fun setUp() {
        if (System.getProperty("http.agent") == null) System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; Android 15)")
        ContentRetriever.initRetrofit(context)
        server = ContentServer.start(0)
        // Clearing the purchases and cold-starting the store before each test stops one test's
        // purchases or sign-in from leaking into the next.
        BillingClient.setPurchasesForTest(emptyList())
        SubscriptionStore.coldStart()
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition for up to 15 s, idling the main looper and sleeping 5 ms between tries.
     * A condition still false after that fails with "timed out".
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(5)
        }
        assertTrue("timed out", condition())
    }

    /**
     * The orderId is built from the SKU, so each SKU's purchase has its own order.
     */
    private fun purchase(sku: String) = Purchase("""{"productId":"$sku","orderId":"o-$sku","purchaseTime":1}""", "")

    /**
     * The activity is lazy, so it is only built when a test uses it. Its shadow records the
     * activities it starts.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).create().get() }

    /** The manager with the user service on the stand-in and one access SKU, signing in */
    private fun initializeWithUserService() {
        val gup = server.baseUrl() + "gup/"
        // The manager knows one access SKU and no other SKUs, and the user service's URL, given
        // twice, points at the server's "gup/" path.
        SubscriptionManager.initialize(context, SubscriptionSet(listOf(accessSku)), emptyMap(), gup, gup, null, false)
        // Login is launched right after initialization, so every test using this starts mid
        // sign-in.
        SubscriptionManager.launchLogin(activity)
    }

    @Test
    fun coldStartIsUnpaidUntilTheStoreHoldsPurchasesAndALapsedSubscriberIsRetargeted() {
        // The config is read from the content server's resource file by a relative path, so the
        // test relies on the working directory being this module's.
        val served: Map<String, Any?> = ObjectMapper().readValue(
                File("../stubs/content-server/src/main/resources/files/app_config.json"),
                object : TypeReference<Map<String, Any?>>() {})
        ApplicationConfiguration.setRemoteConfig(context, served)
        // The remote config must be set before SubscriptionUtility reads it, and both come before
        // the manager's cold start.
        SubscriptionUtility.initialize(context, ApplicationConfiguration.getAppConfig(context))
        SubscriptionManager.coldStart()
        idle()

        assertTrue(SubscriptionManager.isAccessControlActive())
        assertTrue(SubscriptionManager.isFeaturePurchaseable("ad_free"))
        assertFalse(SubscriptionManager.hasAccess(context))
        assertFalse(SubscriptionManager.hasFeatureAccess(context, "ad_free"))
        // With no purchases, the SKU on offer is the plain access SKU.
        assertEquals(accessSku, SubscriptionManager.getCurrentSku(context))
        // the purchases listener the start registers targets ads at a reader without ad-free
        assertTrue(supports("notAdFree"))
        // subscribing goes through the subscription screen the start registers
        SubscriptionManager.subscribe(activity)
        assertEquals("com.alravik.android.news.ui.activity.ActivitySubscriptionSelection",
                shadowOf(activity).nextStartedActivity.component!!.className)

        // an ad_free SKU grants the feature, not content access
        BillingClient.setPurchasesForTest(listOf(purchase(adFreeSku)))
        idle()
        assertTrue(SubscriptionManager.hasFeatureAccess(context, "ad_free"))
        assertFalse(SubscriptionManager.hasAccess(context))
        // A second cold start is needed before the ad targeting reflects the ad-free purchase.
        SubscriptionManager.coldStart()
        idle()
        assertFalse(supports("notAdFree"))

        BillingClient.setPurchasesForTest(listOf(purchase(adFreeSku), purchase(accessSku)))
        idle()
        assertTrue(SubscriptionManager.hasAccess(context))
        // Holding the access SKU gives both general access and subscription access.
        assertTrue(SubscriptionManager.hasSubscriptionAccess(context))

        // the subscription lapsed: no access on the next start, and the retarget SKU is offered
        BillingClient.setPurchasesForTest(emptyList())
        SubscriptionManager.coldStart()
        idle()
        assertFalse(SubscriptionManager.hasAccess(context))
        assertFalse(SubscriptionManager.hasFeatureAccess(context, "ad_free"))
        assertTrue(SubscriptionManager.isEligibleForRetarget(context))
        // After a lapsed subscription, the SKU on offer switches to the winback SKU.
        assertEquals("com.alravik.news.subscription.winback", SubscriptionManager.getCurrentSku(context))
    }

    @Test
    fun signInThroughTheCustomTabCallbackStoresTheUserAndLogoutClearsIt() {
        // The server now knows session key "sk-1" as user "u-1" with this e-mail.
        server.addGupUser("sk-1", "u-1", "reader@example.com", true)
        initializeWithUserService()
        // no Custom Tabs browser here: the login page opens in ActivityGup
        assertEquals(ActivityGup::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertFalse(SubscriptionManager.isLoggedIn(context))
        // the start asks the user service for the anonymous user
        waitFor { SubscriptionManager.getGupUser(context) != null }
        assertTrue(SubscriptionManager.getGupUser(context)!!.isAnonymous)

        // The callback path carries the session key as a query parameter, and a true return means
        // the manager recognised the path.
        assertTrue(SubscriptionManager.handleCustomTabsPath("/login-authenticated/?session-key=sk-1"))
        waitFor { SubscriptionManager.getGupUser(context)?.email != null }
        assertTrue(SubscriptionManager.isLoggedIn(context))
        assertEquals("reader@example.com", SubscriptionManager.getGupUser(context)!!.email)
        // the account's market access opens content
        assertTrue(SubscriptionManager.hasAccess(context))

        // Logout clears the user and access at once, without waiting.
        SubscriptionManager.logout()
        assertFalse(SubscriptionManager.isLoggedIn(context))
        assertNull(SubscriptionManager.getGupUser(context))
        assertFalse(SubscriptionManager.hasAccess(context))
    }

    @Test
    fun noSessionKeysFailOpenUntilTheNextColdStartAndARefusedSessionSignsOut() {
        initializeWithUserService()
        // The path has no session key, so no one is signed in.
        SubscriptionManager.handleCustomTabsPath("/login-authenticated/")
        assertFalse(SubscriptionManager.isLoggedIn(context))
        // Access is still granted while no session key is held, the fail-open case in the test
        // name, until the store's next cold start takes it away.
        assertTrue(SubscriptionManager.hasAccess(context))
        SubscriptionStore.coldStart()
        assertFalse(SubscriptionManager.hasAccess(context))

        SubscriptionManager.launchLogin(activity)
        // The unknown key counts as signed in at once. Once the server refuses it, the manager
        // signs out on its own, which waitFor waits for.
        SubscriptionManager.handleCustomTabsPath("/login-authenticated/?session-key=unknown")
        assertTrue(SubscriptionManager.isLoggedIn(context))
        waitFor { !SubscriptionManager.isLoggedIn(context) }
        assertFalse(SubscriptionManager.hasAccess(context))
    }
}
