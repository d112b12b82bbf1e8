/*
 * Shows a free-trial prompt over other content that absorbs all touches and removes itself with a
 * fade-out once either button is pressed. Retarget eligibility is read from SubscriptionManager
 * once, at construction. It then decides which config strings updateText shows and is passed to
 * each button's analytics event. Callers fill the text by calling updateText with a FireflyConfig
 * after construction, and may register a FreeTrialClickListener to react to the start-trial
 * button.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.text.Html.FROM_HTML_MODE_COMPACT
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Html
import com.alravik.android.subscriptions.SubscriptionManager

class LocalTrialModalView : FrameLayout {
    private var header: TextView
    private var description: TextView
    var positiveButton: Button
    private var negativeButton: Button
    private var buttonSubText: TextView
    /**
     * Fixed at construction, so a later change in eligibility affects neither the text nor the
     * analytics of this instance.
     */
    private var isReTargetEligible = false

    /**
     * Optional; when unset, the positive button still logs analytics and closes the modal.
     */
    private var modalClickListener: FreeTrialClickListener? = null

    constructor(context: Context) : super(context)

    /**
     * The layout is inflated first because the lookups below need its children to exist.
     */
    init {
        inflate(context, R.layout.local_trial_modal_view, this)
        isReTargetEligible = SubscriptionManager.isEligibleForRetarget(context)
        header = findViewById(R.id.header)
        description = findViewById(R.id.description)
        positiveButton = findViewById(R.id.positive_button)
        negativeButton = findViewById(R.id.negative_button)
        buttonSubText = findViewById(R.id.button_sub_text)

        // Logs the trial action, then logs a subscription click tagged with the current SKU and
        // with the publication name as location. It then notifies the listener, if any, and starts
        // the fade-out close.
        positiveButton.setOnClickListener {
            AnalyticsUtility.trackLocalFreeTrialModalAction(context, ANALYTICS_FREE_TRIAL_STATUS, isReTargetEligible)
            val currentSku = SubscriptionManager.getCurrentSku(context)
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            val location = applicationConfiguration.publicationName
            AnalyticsUtility.gaSubscriptionClick(context, currentSku, "adfree", location)
            if (modalClickListener != null)
                modalClickListener!!.onStartFreeTrialButtonClick()
            closeCurrentView()
        }

        negativeButton.setOnClickListener {
            AnalyticsUtility.trackLocalFreeTrialModalAction(context, ANALYTICS_NOT_NOW_STATUS, isReTargetEligible)
            closeCurrentView()
        }

        // Without this, taps outside the two buttons would pass through to views underneath the
        // modal.
        setConsumeAllTouchEvents()
    }

    /**
     * A retarget-eligible user gets the retarget title, description and positive label; the
     * negative label and the sub text are the same in both cases. The description is parsed as
     * HTML in compact mode.
     */
    fun updateText(localTrialModalConfig: FireflyConfig) {
        header.text = if (isReTargetEligible) localTrialModalConfig.reTargetModalTitle else localTrialModalConfig.modalTitle
        description.text = Html.fromHtml(if (isReTargetEligible) localTrialModalConfig.reTargetModalDescription
        else localTrialModalConfig.modalDescription,
            FROM_HTML_MODE_COMPACT)
        positiveButton.text = if (isReTargetEligible) localTrialModalConfig.reTargetModalPositiveButton else localTrialModalConfig.modalPositiveButton
        negativeButton.text = localTrialModalConfig.modalNegativeButton
        buttonSubText.text = localTrialModalConfig.modalButtonSubText
    }

    fun setListener(modalClickListener: FreeTrialClickListener) {
        this.modalClickListener = modalClickListener
    }

    interface FreeTrialClickListener {
        fun onStartFreeTrialButtonClick()
    }

    private fun setConsumeAllTouchEvents() {
        setOnTouchListener { _, _ ->
            // First block the touch event but do not close the modal
            true
        }
    }

    /**
     * The view is detached only after the fade-out ends, and only if it still has a parent at that
     * point.
     */
    private fun closeCurrentView() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this@LocalTrialModalView)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        this.startAnimation(animation)
    }

    /**
     * Status values passed as the action to the modal's analytics events.
     */
    companion object {
        const val ANALYTICS_FREE_TRIAL_STATUS = "startfreetrial"
        const val ANALYTICS_NOT_NOW_STATUS = "notnow"
        const val ANALYTICS_SERVED_STATUS = "served"
    }
}
