/*
 * Handles the end of subscription start-up the same way whether it succeeded or failed. It first
 * flags which ad-free prompt the session should show, then updates ad targeting features from the
 * ad_free subscription state. The purchase list itself is never read.
 */
package com.alravik.android.news.utils

import android.content.Context
import com.android.billingclient.api.Purchase
import com.alravik.android.subscriptions.SubscriptionManager

class PurchasesListener(val context: Context) : SubscriptionManager.PurchaseInitializationListener{

    override fun onPurchasesInitialized(purchases: List<Purchase>) {
        handlePurchases()
    }

    override fun onInitializationFailed() {
        handlePurchases()
    }

    private fun handlePurchases() {
        // The modal takes priority: a toast is flagged only when the session is not a modal
        // session.
        if (FrontUtils.isAdFreeModalSession(context)) {
            PreferencesManager.setAdFreeModalToDisplay(context, true)
        } else if (FrontUtils.isPrimaryAdFreeToastSession(context) || FrontUtils.isSecondaryAdFreeToastSession(context)) {
            PreferencesManager.setAdFreeToastToDisplay(context, true)
        }
        // setup ad dependencies
        if (SubscriptionManager.isFeatureActive("ad_free")) {
            // Targeting is touched only when ad_free is active; otherwise any existing features
            // stay as they were.
            if (SubscriptionManager.isFeaturePurchaseable("ad_free")) {
                // this device may purchase Ad-Free
                addFeatureSupport("Device capable of subscribing to Ad-Free")
            }
            // Users without access are tagged notAdFree, and the tag is removed once access
            // exists, so it follows the current purchase state.
            if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                // feature based targeting
                addFeatureSupport("notAdFree")
            } else {
                removeFeatureSupport("notAdFree")
            }
        }
    }
}
