/*
 * Declares sign-in, account, subscribe and unsubscribe callbacks that all do nothing by default,
 * so a subclass overrides only the events it needs.
 */
package com.alravik.android.subscriptions

import android.content.Context

import com.android.billingclient.api.SkuDetails

abstract class SubscriptionTracker {
    /**
     * SubscriptionGupListener calls this only when its action type is REQUEST_USER.
     */
    open fun onSignInFailed(context: Context, networkError: Boolean) {}
    open fun onSignInSuccess(userId: String, context: Context) {}
    open fun onAccountCreated(userId: String, context: Context) {}
    open fun onSubscribeFailed(context: Context) {}
    open fun onSubscribeFailed(featureName: String, context: Context) {}
    /**
     * Each event has one overload with a featureName and one without; skuDetails may be null.
     */
    open fun onSubscribe(context: Context, sku: String,
                         orderId: String, skuDetails: SkuDetails?) {}
    open fun onSubscribe(featureName: String, context: Context, sku: String,
                         orderId: String, skuDetails: SkuDetails?) {}

    open fun onUnsubscribe(applicationContext: Context) {}

    // This is currently a no-op.
    open fun onSignOut(context: Context) {}
}
