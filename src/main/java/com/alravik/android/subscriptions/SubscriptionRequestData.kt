/*
 * Pairs an order id with a receipt string, compared by value.
 */
package com.alravik.android.subscriptions

data class SubscriptionRequestData(val orderId: String, val receipt: String) {
}
