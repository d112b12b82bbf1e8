/*
 * Checks the paywall decisions in Utils against the meter kept in PreferencesManager and the
 * subscription state from SubscriptionManager. setUp clears test purchases and the store,
 * initializes the manager with one access SKU, and idles the looper so initialization finishes
 * before any check. The first test takes a metered story through the meter running out, a
 * previously counted story, a flow-ad opening, a free story and a monthly reset. The second checks
 * the premium block before and after a purchase of that SKU.
 */
package com.alravik.android.news.utils

import android.content.Context
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionSet
import com.alravik.android.subscriptions.SubscriptionStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaywallRulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val accessSku = "com.alravik.news.subscription.monthly"
    private val firefly = FireflyConfig()

    /**
     * An ArticleImpl carrying only an id and a contentProtectionState such as "metered", "free" or
     * "premium".
     */
    private class StoryImpl(id: String, protection: String) : ArticleImpl() {
        init {
            this.id = id
            contentProtectionState = protection
        }
    }

    @Before
    fun setUp() {
        BillingClient.setPurchasesForTest(emptyList())
        // Test purchases and the store are reset before initialize, so the manager starts with no
        // purchases.
        SubscriptionStore.coldStart()
        SubscriptionManager.initialize(context, SubscriptionSet(listOf(accessSku)), emptyMap(), null, null, null, false)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** What the article pager decides for a story: blocked, or readable with the card appended. */
    private fun disabled(story: StoryImpl) =
            Utils.isPaywallDisabledByMeter(context, story) || Utils.isPaywallDisabledByPreviousView(context, story)

    @Test
    fun meteredStoryIsReadableWhileTheMeterLastsThenBlockedUnlessCountedBeforeOrOpenedFromAFlowAd() {
        val seen = StoryImpl("seen", "metered")
        val fresh = StoryImpl("fresh", "metered")
        assertTrue(Utils.isArticleMetered(fresh))
        // With the meter unused, a fresh metered story is not blocked and gets the card appended.
        assertFalse(Utils.isPaywallBlock(context, firefly, fresh, disabled(fresh), false))
        assertTrue(Utils.isPaywallAppended(context, firefly, fresh, disabled(fresh), false))

        // Marks seen as counted, then uses up all of the maximum views; with a maximum of 3, for
        // example, three increments leave none.
        PreferencesManager.addCountedMeteredContent(context, seen.id)
        repeat(PreferencesManager.getMaxMeteredContentViews(context, false)) {
            PreferencesManager.incrementUsedMeteredContentViews(context)
        }
        // Once the meter is spent, the fresh story is blocked and no longer gets the card.
        assertTrue(Utils.isPaywallBlock(context, firefly, fresh, disabled(fresh), false))
        assertFalse(Utils.isPaywallAppended(context, firefly, fresh, disabled(fresh), false))
        // A story counted before stays readable after the meter runs out.
        assertFalse(Utils.isPaywallBlock(context, firefly, seen, disabled(seen), false))
        // The last argument set to true, the flow-ad case in the test name, lifts the block.
        assertFalse(Utils.isPaywallBlock(context, firefly, fresh, disabled(fresh), true))
        // free stories are never metered
        assertFalse(Utils.isPaywallBlock(context, firefly, StoryImpl("free", "free"), false, false))

        // a new month forgets what was counted and renews the free views
        PreferencesManager.resetMonthlyPaywallMeter(context)
        // After the reset, seen no longer counts as viewed, yet it is still readable because the
        // used views start over.
        assertFalse(Utils.isPaywallDisabledByPreviousView(context, seen))
        assertFalse(Utils.isPaywallBlock(context, firefly, seen, disabled(seen), false))
    }

    @Test
    fun subscriberReadsEverythingAndAnUnpaidReaderMeetsThePremiumBlock() {
        val premium = StoryImpl("premium", "premium")
        // setRemoteConfig returns the parsed configuration; its fireFlyConfig, with
        // premiumPaywallEnabled on, is reused in the last check.
        val config = ApplicationConfiguration.setRemoteConfig(context,
                mapOf("fireflyConfig" to mapOf("premiumPaywallEnabled" to true))).fireFlyConfig
        assertTrue(Utils.usePremiumLabel(context, premium))
        assertTrue(Utils.isPremiumPaywallBlock(context, premium))

        // A purchase of the access SKU; coldStart reloads purchases, and idle lets that finish
        // before hasAccess is asked.
        BillingClient.setPurchasesForTest(listOf(Purchase("""{"productId":"$accessSku","orderId":"o1","purchaseTime":1}""", "")))
        SubscriptionManager.coldStart()
        idle()
        assertTrue(SubscriptionManager.hasAccess(context))
        assertFalse(Utils.isPremiumPaywallBlock(context, premium))
        // With access, even a metered story whose disabled flag is false is not blocked.
        assertFalse(Utils.isPaywallBlock(context, config, StoryImpl("m", "metered"), false, false))
    }
}
