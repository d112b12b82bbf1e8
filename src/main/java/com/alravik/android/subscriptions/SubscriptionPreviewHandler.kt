package com.alravik.android.subscriptions

import android.app.Activity

/**
 * SubscriptionPreviewHandler is an interface for presenting a 'paywall preview'
 * experience in the given activity.
 */

interface SubscriptionPreviewHandler {
    /**
     * featureName defaults to null so callers without a feature can omit it.
     */
    fun showPreview(activity: Activity, retarget: Boolean, featureName: String? = null)
}
