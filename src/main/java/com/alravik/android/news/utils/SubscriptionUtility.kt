/*
 * Reads the SKU lists from resources and hands them to SubscriptionManager along with the user
 * service URLs and the app's deep link scheme. It then passes the same SKUs, tagged general or
 * retarget, to SubscriptionSelectionView. A purchases listener is registered with the manager once
 * per process and kept in this object, so a second call to initialize sends the SKUs again without
 * adding a second listener.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.alravik.android.news.R
import com.alravik.android.news.entities.IabCategory
import com.alravik.android.news.entities.IabSku
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivitySubscriptionSelection
import com.alravik.android.news.ui.view.SubscriptionSelectionView
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionSet

/**
 * Sets up the subscription manager from the app config: the access SKUs count only while the
 * paywall (firefly) is on; the ad_free SKUs and the user service URLs come from resources. The
 * subscription screen offers the same SKUs.
 */
object SubscriptionUtility {

    const val FEATURE_AD_FREE = "ad_free"

    /** Sets the ad-free prompts and targeting each time the store's purchases are read. */
    private var purchasesListener: PurchasesListener? = null

    @JvmStatic
    fun initialize(context: Context, appConfig: ApplicationConfiguration) {
        val res = context.resources
        // Only an explicit false counts here: a missing Firefly config or a disabled one leaves
        // accessSkus null, so neither the manager nor the selection view gets any access SKUs.
        val accessSkus = if (appConfig.fireFlyConfig?.isFireflyDisabled == false) {
            SubscriptionSet(res.getStringArray(R.array.subscription_access_skus).toList(),
                    res.getStringArray(R.array.subscription_access_retarget_skus).toList())
        } else {
            null
        }
        val featureSkus = mapOf(FEATURE_AD_FREE to SubscriptionSet(
                res.getStringArray(R.array.subscription_ad_free_skus).toList(),
                res.getStringArray(R.array.subscription_ad_free_retarget_skus).toList()))

        if (purchasesListener == null) {
            // The application context keeps this long-lived listener from holding on to a screen.
            purchasesListener = PurchasesListener(context.applicationContext)
                    .also { SubscriptionManager.addPurchaseInitializationListener(it) }
        }
        SubscriptionManager.previewHandler = ActivitySubscriptionSelection.PreviewHandler
        SubscriptionManager.initialize(context, accessSkus, featureSkus,
                context.getString(R.string.gup_login_url), context.getString(R.string.gup_user_url),
                appConfig.getDeepLinkCustomScheme(context)?.substringBefore("://"), false)
        SubscriptionSelectionView.configure(context, null, accessSkus?.let { iabSkus(it) },
                featureSkus.mapValues { iabSkus(it.value) })
    }

    /**
     * General SKUs come before retarget ones, and a null retarget list adds none.
     */
    private fun iabSkus(set: SubscriptionSet): List<IabSku> = set.general.map { IabSku(it, IabCategory.GENERAL) } +
            set.retarget.orEmpty().map { IabSku(it, IabCategory.RETARGET) }
}
