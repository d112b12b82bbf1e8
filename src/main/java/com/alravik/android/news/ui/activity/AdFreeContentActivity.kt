/*
 * Records at onCreate whether the reader has the ad_free feature and checks it again on every
 * onResume. A difference recreates the activity, so onCreate here and in subclasses runs again
 * with the new access. Subclasses supply the content and its id.
 */
package com.alravik.android.news.ui.activity

import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * A screen showing one piece of content whose ads depend on ad-free access: when that access
 * changes while the screen is away (a purchase, a sign-out), the screen is built again, so ads
 * appear or go with it.
 */
abstract class AdFreeContentActivity : BaseActivity() {

    /** The toolbar is light unless night mode is on; its icons are tinted to match. */
    var isActionBarWhite = true
        protected set

    /**
     * Access as it was when this instance was built; the recreated instance records it anew, so
     * each change causes only one recreate.
     */
    private var adFreeAtCreate = false

    abstract fun getContent(): Content?

    abstract fun getContentId(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isActionBarWhite = !PreferencesManager.getNightModeEnabled(applicationContext)
        adFreeAtCreate = SubscriptionManager.hasFeatureAccess(this, AD_FREE)
    }

    override fun onResume() {
        super.onResume()
        // Compared on every resume, so a change made on another screen takes effect on return.
        if (SubscriptionManager.hasFeatureAccess(this, AD_FREE) != adFreeAtCreate) {
            recreate()
        }
    }

    private companion object {
        const val AD_FREE = "ad_free"
    }
}
