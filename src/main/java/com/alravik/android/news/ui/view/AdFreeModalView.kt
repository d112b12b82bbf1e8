package com.alravik.android.news.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * The ad-free offer shown in place: header, description and a button that starts the ad_free
 * subscribe flow (the subscription screen for the feature when one is registered, else the
 * feature's current SKU). Subclasses lay it out in init and fill it in setTextFromConfig.
 */
open class AdFreeModalView(context: Context) : FrameLayout(context) {

    protected lateinit var header: TextView
    protected lateinit var description: TextView
    protected lateinit var positiveButton: Button

    init {
        init()
    }

    protected open fun init() {
        LayoutInflater.from(context).inflate(R.layout.ad_free_inline_view, this, true)
        header = findViewById(R.id.ad_free_modal_header)
        description = findViewById(R.id.ad_free_modal_description)
        positiveButton = findViewById(R.id.ad_free_modal_positive_button)
        positiveButton.setOnClickListener { onFreeTrialPressed() }
        setTextFromConfig()
    }

    protected open fun setTextFromConfig() {
        ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.adFreeInlineConfig.apply {
            header.text = longTitle
            description.text = longDescription
            positiveButton.text = longButtonText
        }
    }

    protected open fun onFreeTrialPressed() {
        startSubscribeFlow()
    }

    protected fun startSubscribeFlow() {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        val activity = ctx as? Activity ?: return
        val handler = SubscriptionManager.previewHandler
        if (handler != null) {
            handler.showPreview(activity, SubscriptionManager.isEligibleForRetarget(activity, AD_FREE_FEATURE), AD_FREE_FEATURE)
        } else {
            SubscriptionManager.getCurrentSku(activity, AD_FREE_FEATURE)?.let { SubscriptionManager.subscribeSingle(activity, it) }
        }
    }

    companion object {
        const val AD_FREE_FEATURE = "ad_free"
    }
}
