/*
 * Shows the metered paywall prompt as an overlay, filling its title, description and button labels
 * from the app configuration. When the user is eligible for retargeting, the description and
 * positive button use their retarget variants. Building the view records a served action and a
 * promotion impression, and it consumes touches that no child handles. The buttons do nothing
 * until addClickListener is called. Both buttons log an action and then call close, which fades
 * the view out and detaches it.
 */
package com.alravik.android.news.ui.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager

class PaywallMeterDialogView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private lateinit var header: TextView
    private lateinit var description: TextView
    // Left public so callers can reach the subscribe button directly; the other views stay
    // private.
    lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    init {
        inflate(context, R.layout.paywall_meter_dialog, this)

        header = findViewById(R.id.paywall_modal_header)
        description = findViewById(R.id.paywall_modal_description)
        positiveButton = findViewById(R.id.paywall_modal_positive_button)
        negativeButton = findViewById(R.id.paywall_modal_negative_button)

        // Read once at construction, so the chosen texts do not change while this view is shown.
        val isRetargeted = SubscriptionManager.isEligibleForRetarget(context)

        val config = ApplicationConfiguration.getAppConfig(context).fireFlyConfig
        header.text = config.paywallMeterModalTitle
        description.text = if (isRetargeted) config.reTargetPaywallMeterModalDescription else config.paywallMeterModalDescription
        positiveButton.text = if (isRetargeted) config.reTargetPaywallMeterModalPositiveBtn else config.paywallMeterModalPositiveBtn
        negativeButton.text = config.paywallMeterModalNegativeBtn

        // These events fire on every construction, so each new instance counts as one more
        // impression.
        AnalyticsUtility.trackAction(Actions.SERVED, context)
        AnalyticsUtility.gaPromotionImpression(context, SubscriptionManager.getCurrentSku(context), "subscribelink", ANALYTICS_FROM_METER_MODAL)

        setConsumeAllTouchEvents()
    }

    private fun setConsumeAllTouchEvents() {
        // Returning true marks each touch that reaches this view as handled, so it does not pass
        // through to views underneath. Buttons still receive their own touches first.
        setOnTouchListener { _, _ -> true }
    }

    // Calling this again replaces both listeners. On subscribe, the callback runs before the
    // action is tracked and the fade-out starts.
    fun addClickListener(clickListener: InteractionHandler) {
        positiveButton.setOnClickListener {
            clickListener.onSubscribeClicked()
            AnalyticsUtility.trackAction(Actions.SUBSCRIBE, context)
            close()
        }
        negativeButton.setOnClickListener {
            AnalyticsUtility.trackAction(Actions.NOT_NOW, context)
            close()
        }
    }

    // Removal waits for the animation to end, so the view stays attached and touchable while it
    // fades.
    fun close() {
        val fadeOutAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        fadeOutAnimation.setAnimationListener(
                object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}

                    override fun onAnimationEnd(animation: Animation) {
                        // The parent is null if the view was already detached, for example when
                        // close ran twice and an earlier fade-out removed it.
                        if (parent != null) {
                            (parent as ViewGroup).removeView(this@PaywallMeterDialogView)
                        }
                        // Recreate the activity so night mode is applied
                        if (PreferencesManager.getNightModeEnabled(context)) {
                            (context as Activity).recreate()
                        }
                    }

                    override fun onAnimationRepeat(animation: Animation) {}
                })
        startAnimation(fadeOutAnimation)
    }

    interface InteractionHandler {
        fun onSubscribeClicked()
    }

    companion object {
        const val ANALYTICS_FROM_METER_MODAL = "metermodal"
    }

    // Values sent through trackAction, one per stage of the prompt: served, subscribe and
    // dismissed.
    private object Actions {
        const val SERVED = "subscriptionmodal|served"
        const val SUBSCRIBE = "subscriptionmodal|subscribe"
        const val NOT_NOW = "subscriptionmodal|x"
    }
}
