/*
 * Wraps a PaywallView in a modal layout and forwards data and interaction handling to it. The
 * nested ViewModel.Mapper turns a FireflyConfig and two content flags into a PaywallView view
 * model. That model uses a fixed article-snippet mode and no audio player, and it reads login and
 * registration-view state from the context.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.utils.Utils
import com.alravik.android.subscriptions.SubscriptionManager

class PaywallBlockerModal @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {
    val paywallView: PaywallView

    init {
        inflate(context, R.layout.paywall_blocker_modal, this)
        paywallView = findViewById(R.id.paywall_view)
    }

    class ViewModel {
        var paywallViewModel: PaywallView.ViewModel? = null

        class Mapper {
            companion object {
                @JvmStatic
                fun map(
                        fireflyConfig: FireflyConfig,
                        isPremiumContent: Boolean,
                        isMeteredContent: Boolean,
                        context: Context
                ): ViewModel {
                    val viewModel = ViewModel()

                    // Premium content is always paywalled, but metered content only when the
                    // configured paywall type is ASSET. For example, isPremiumContent false with
                    // isMeteredContent true gives true only under ASSET.
                    val isPaywalled = isPremiumContent || (isMeteredContent && fireflyConfig.paywallType == FireflyConfig.PayWallType.ASSET)
                    viewModel.paywallViewModel = PaywallView.ViewModel.Mapper.map(
                            fireflyConfig = fireflyConfig,
                            isLoggedIn = SubscriptionManager.isLoggedIn(context),
                            paywallViewMode = "articlesnippet",
                            isAudioPlayerVisible = false,
                            isPaywalled = isPaywalled,
                            hasUsedRegistrationViews = Utils.hasUsedRegistrationViews(context),
                            context = context)

                    return viewModel
                }
            }
        }
    }

    /**
     * Passes the inner model straight to the PaywallView even when it is null; Mapper.map is what
     * fills it in.
     */
    fun setData(viewModel: ViewModel) {
        paywallView.setData(viewModel.paywallViewModel)
    }

    fun setInteractionHandler(interactionHandler: PaywallView.InteractionHandler) {
        paywallView.setInteractionHandler(interactionHandler)
    }
}
