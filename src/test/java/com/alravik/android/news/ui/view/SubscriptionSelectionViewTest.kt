/*
 * Exercises the subscription selection screen against billing test data. There are no purchases,
 * and there is one SKU whose store details carry a price and an introductory price. The served
 * app_config.json becomes the remote config, and SubscriptionUtility is initialised from it. Then
 * the view's binding is inflated and should show that SKU's store strings. A subscribe tap travels
 * from the view model's subscribeAction to SubscriptionManager.subscribeSingle. With no purchase
 * coming back, the tracker's failure callback fires and access stays off.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.activity.ComponentActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.alravik.android.news.databinding.SubscriptionSelectionViewBinding
import com.alravik.android.news.entities.IabCategory
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.SubscriptionUtility
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionStore
import com.alravik.android.subscriptions.SubscriptionTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SubscriptionSelectionViewTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val accessSku = "com.alravik.news.subscription.monthly"

    /**
     * Runs everything queued on the main looper. It is needed after the asynchronous
     * initialisation and after the click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun screenOffersTheConfiguredSkuAtTheStorePriceAndASubscribeTapGetsTheStoresUnpaidAnswer() {
        // Billing test data is set before SubscriptionStore.coldStart, so the store's first reads
        // see no purchases and this one SKU.
        BillingClient.setPurchasesForTest(emptyList())
        BillingClient.setSkuDetailsForTest(listOf(
                SkuDetails("""{"productId":"$accessSku","price":"$4.99","introductoryPrice":"$0.99 for a month"}""")))
        SubscriptionStore.coldStart()
        // The path is relative to the working directory, so the test must run from the module
        // directory to find the file.
        val served: Map<String, Any?> = ObjectMapper().readValue(
                File("../stubs/content-server/src/main/resources/files/app_config.json"),
                object : TypeReference<Map<String, Any?>>() {})
        ApplicationConfiguration.setRemoteConfig(context, served)
        SubscriptionUtility.initialize(context, ApplicationConfiguration.getAppConfig(context))
        // Lets SubscriptionUtility's queued work finish before getSubscriptions reads its result.
        idle()
        val failed = mutableListOf<String>()
        // Replacing the tracker records each failed subscribe as "access", so the single expected
        // failure can be counted.
        SubscriptionManager.tracker = object : SubscriptionTracker() {
            override fun onSubscribeFailed(context: Context) { failed += "access" }
        }

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val binding = SubscriptionSelectionViewBinding.inflate(activity.layoutInflater, null, false)
        val viewModel = SubscriptionSelectionView.ViewModel()
        viewModel.subs = SubscriptionSelectionView.getSubscriptions(IabCategory.GENERAL, null)
        binding.viewModel = viewModel
        // A lifecycle owner lets LiveData-backed bindings update. executePendingBindings then
        // applies them at once.
        binding.lifecycleOwner = activity
        binding.executePendingBindings()

        // Both texts come from the SkuDetails JSON above, not from the config.
        assertEquals("$4.99", binding.subsSelectPrimarySubscriptionButton.text.toString())
        assertEquals("$0.99 for a month", binding.subsSelectPrimaryPromotionalText.text.toString())
        // Only one SKU is configured, so the secondary button stays hidden.
        assertEquals(View.GONE, binding.subsSelectSecondarySubscriptionButton.visibility)
        assertEquals(View.VISIBLE, binding.subsSelectSubscriberMessage.visibility)

        // The observer is registered before the click. contentIfNotHandled yields the event's SKU
        // once and null after that.
        viewModel.subscribeAction.observe(activity) { event ->
            event.contentIfNotHandled?.let { SubscriptionManager.subscribeSingle(activity, it) }
        }
        binding.subsSelectPrimarySubscriptionButton.performClick()
        idle()
        assertEquals(listOf("access"), failed)
        assertFalse(SubscriptionManager.hasAccess(context))
    }
}
