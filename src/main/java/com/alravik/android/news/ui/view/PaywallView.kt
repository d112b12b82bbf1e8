/*
 * Builds and shows the subscribe card. The static Mapper turns remote config, the reader's sign-in
 * state and metering counts into an immutable ViewModel. setData pushes the model into a
 * data-bound layout. The layout's clicks call the model's on* methods with the handler set through
 * setInteractionHandler. Each on* method forwards the click, with the paywall mode attached, to
 * the InteractionHandler. The view itself holds no state beyond the binding.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alravik.android.news.R
import com.alravik.android.news.databinding.PaywallViewBinding
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * The subscribe card of a paywalled (or meter-counted) article: header, description, subscribe
 * button, sign-in and create-account links. Clicks go to the InteractionHandler.
 */
class PaywallView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent true, so the layout is a child of this frame from construction
     * on.
     */
    val binding: PaywallViewBinding = PaywallViewBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(viewModel: ViewModel?) {
        binding.paywallViewModel = viewModel
        // Applies the new model at once instead of on the next frame, so the card is measured with
        // its real texts.
        binding.executePendingBindings()
    }

    fun setInteractionHandler(interactionHandler: InteractionHandler?) {
        // Stored only as a binding variable; the ViewModel's on* methods receive it as an argument
        // and do nothing when it is null.
        binding.interactionHandler = interactionHandler
    }

    interface InteractionHandler {
        fun onSubscribeClicked(analyticsKey: String?, isPopupNeeded: Boolean, screenName: String)
        fun onSignInClicked(analyticsKey: String?, screenName: String)
        fun onCreateAccountClicked(analyticsKey: String?, trackingQsps: String?, screenName: String)
    }

    class ViewModel(
            val header: CharSequence?,
            val description: CharSequence?,
            val subscribe: String,
            val signIn: CharSequence?,
            val createAccount: CharSequence?,
            /** The paywall mode ("articlesnippet", "freearticlepromocard", ...) is the analytics key and screen name. */
            val paywallViewMode: String,
            val isPaywalled: Boolean) {

        /**
         * Both links show exactly when the Mapper gave them a text, so hiding a link means mapping
         * a null text.
         */
        val isSignInVisible: Boolean get() = signIn != null
        val isCreateAccountVisible: Boolean get() = createAccount != null

        fun onSubscribe(handler: InteractionHandler?) =
                handler?.onSubscribeClicked(paywallViewMode, !isPaywalled, paywallViewMode)

        fun onSignIn(handler: InteractionHandler?) = handler?.onSignInClicked(paywallViewMode, paywallViewMode)

        fun onCreateAccount(handler: InteractionHandler?) =
                handler?.onCreateAccountClicked(paywallViewMode, "paywall=$paywallViewMode", paywallViewMode)

        class Mapper {
            companion object {
                /**
                 * A paywalled card shows the configured modal texts (the retarget ones for a
                 * lapsed subscriber); the card on a free metered article counts the free views
                 * left. Sign-in shows for a signed-out reader; create-account only while
                 * registration is on and the registered allowance is not used up.
                 */
                @JvmStatic
                fun map(fireflyConfig: FireflyConfig,
                        isLoggedIn: Boolean,
                        paywallViewMode: String,
                        isAudioPlayerVisible: Boolean,
                        isPaywalled: Boolean,
                        hasUsedRegistrationViews: Boolean,
                        context: Context): ViewModel {
                    // Read once, so the title, description and button texts all come from the same
                    // set, retarget or normal.
                    val retarget = SubscriptionManager.isEligibleForRetarget(context)
                    val header: CharSequence
                    val description: CharSequence
                    if (isPaywalled) {
                        // An empty configured text falls back to the bundled default string.
                        header = (if (retarget) fireflyConfig.reTargetModalTitle else fireflyConfig.modalTitle)
                                .ifEmpty { context.getString(R.string.subs_default_header) }
                        description = (if (retarget) fireflyConfig.reTargetModalDescription else fireflyConfig.modalDescription)
                                .ifEmpty { context.getString(R.string.subs_default_body) }
                    } else {
                        // Formats the count of free views left for this reader's sign-in state
                        // into the header.
                        header = context.getString(R.string.paywall_free_articles_left,
                                PreferencesManager.getRemainingMeteredContentViews(context, isLoggedIn))
                        description = context.getString(R.string.subs_default_subheader)
                    }
                    val subscribe = (if (retarget) fireflyConfig.reTargetModalPositiveButton else fireflyConfig.modalPositiveButton)
                            .ifEmpty { context.getString(R.string.paywall_subscribe) }
                    // Any signed-in reader gets no sign-in link.
                    val signIn = if (isLoggedIn) null else context.getString(R.string.subs_sign_in)
                    // Shown only for a signed-out reader who has not used the registered allowance
                    // while registration is active; any one of the three conditions hides it.
                    val createAccount = if (isLoggedIn || hasUsedRegistrationViews || !SubscriptionManager.isRegistrationActive()) null
                            else context.getString(R.string.paywall_create_account)
                    return ViewModel(header, description, subscribe, signIn, createAccount, paywallViewMode, isPaywalled)
                }
            }
        }
    }
}
