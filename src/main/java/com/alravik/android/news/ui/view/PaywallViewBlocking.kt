/*
 * Builds the end-of-article paywall in two layers. Its Mapper first has PaywallView's Mapper build
 * the standard card as a paywalled one. For a premium block it swaps that card's header. It then
 * wraps the card with the first hidden paragraph converted from HTML. setData binds the result at
 * once. Clicks go to the same PaywallView.InteractionHandler the plain card uses.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.alravik.android.news.R
import com.alravik.android.news.databinding.PaywallViewBlockingBinding
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.utils.Utils

/**
 * The paywall that ends a blocked article: the first hidden paragraph, faded, over the subscribe
 * card.
 */
class PaywallViewBlocking @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        FrameLayout(context, attrs, defStyleAttr) {

    val binding: PaywallViewBlockingBinding = PaywallViewBlockingBinding.inflate(LayoutInflater.from(context), this, true)

    fun setData(viewModel: ViewModel?) {
        binding.paywallBlockingViewModel = viewModel
        binding.executePendingBindings()
    }

    fun setInteractionHandler(interactionHandler: PaywallView.InteractionHandler?) {
        binding.interactionHandler = interactionHandler
    }

    class ViewModel(val hiddenParagraph: CharSequence, val paywallViewModel: PaywallView.ViewModel) {

        class Mapper {
            companion object {
                /** A premium block heads the card with the premium label instead of the modal title. */
                @JvmStatic
                fun map(hiddenParagraph: String?, fireflyConfig: FireflyConfig, isLoggedIn: Boolean,
                        paywallViewMode: String, isPremiumBlock: Boolean, context: Context): ViewModel {
                    // Always mapped as paywalled with no audio player; whether the registration
                    // allowance is used up is read from Utils, not passed in.
                    var card = PaywallView.ViewModel.Mapper.map(fireflyConfig, isLoggedIn, paywallViewMode, false, true,
                            Utils.hasUsedRegistrationViews(context), context)
                    if (isPremiumBlock) {
                        // The replacement keeps the description, button and sign-in link, drops
                        // create-account, and stays paywalled.
                        card = PaywallView.ViewModel(context.getString(R.string.premium_label), card.description, card.subscribe,
                                card.signIn, null, paywallViewMode, true)
                    }
                    // A null paragraph becomes empty text before the HTML conversion.
                    return ViewModel(Utils.getTextFromHtml(hiddenParagraph ?: ""), card)
                }
            }
        }
    }
}
