package com.alravik.android.subscriptions

/**
 * Body of the user service's purchase update: the Play order id and receipt.
 */
data class SubscriptionData(val subscription: SubscriptionRequestData)
