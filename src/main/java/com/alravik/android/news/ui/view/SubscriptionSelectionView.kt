/*
 * Hosts the subscription-selection layout and keeps the shared state that feeds it. configure()
 * stores the promo header, the SKU lists and the parsed default texts in the companion object.
 * getSubscriptions() then picks a SKU list for a feature and category, and assigning that list to
 * ViewModel.subs turns its first two entries into Subscription rows. The ViewModel reads its
 * header, body and sign-in texts from the companion when it is built, so configure must run first
 * or those texts stay null. User actions leave the ViewModel as Event values on three LiveData
 * streams.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.alravik.android.news.R
import com.alravik.android.news.databinding.SubscriptionSelectionViewBinding
import com.alravik.android.news.entities.IabCategory
import com.alravik.android.news.entities.IabSku
import com.alravik.android.news.entities.PromoHeader
import com.alravik.android.news.utils.Html
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.Event

class SubscriptionSelectionView : FrameLayout {
    /**
     * Every constructor calls init, so the binding is set before any other member of the view can
     * reach it.
     */
    private lateinit var binding : SubscriptionSelectionViewBinding

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // attachToRoot is true, so the layout's root becomes a child of this FrameLayout.
        binding = SubscriptionSelectionViewBinding.inflate(LayoutInflater.from(context), this, true)
        // Gives the view itself full width and a height that wraps its content.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Wraps one IabSku and resolves its display texts once, at construction. A blank title or
     * promo text on the SKU falls back to the details SubscriptionManager holds for the same sku,
     * and either one stays null when no details exist.
     */
    data class Subscription(val iabSku : IabSku) {
        val sku : String = iabSku.sku
        val title : CharSequence?
        val promoText : CharSequence?

        init {
            // For example, a SKU whose title is " " shows the store priceText instead.
            title = if (iabSku.title.isNullOrBlank()) {
                SubscriptionManager.getSubscriptionDetails(sku)?.priceText
            } else {
                iabSku.title
            }
            promoText = if (iabSku.promoText.isNullOrBlank()) {
                // 63 is FROM_HTML_MODE_COMPACT
                SubscriptionManager.getSubscriptionDetails(sku)?.promotionText?.let { Html.fromHtml(it, 63) }
            } else {
                iabSku.promoText
            }
        }
    }

    class ViewModel : androidx.lifecycle.ViewModel() {
        var primarySubscription: Subscription? = null

        var secondarySubscription: Subscription? = null

        /**
         * Setting a list fills primary from index 0 and secondary from index 1. A null or shorter
         * list leaves the untouched slot at its earlier value, so a one-item list set after a
         * two-item list keeps the old secondary.
         */
        var subs: List<IabSku>? = null
            set(value) {
                field = value
                if (value != null) {
                    if (value.size > 0) {
                        primarySubscription = Subscription(value[0])
                    }
                    if (value.size > 1) {
                        secondarySubscription = Subscription(value[1])
                    }
                }
            }

        /**
         * These initializers read the companion state once, when the ViewModel is built, and later
         * configure calls do not change an existing instance. Without a promo header, the image
         * and colour fall back to the bundled devices resources.
         */
        var headerImageId: Int? = promoHeader?.imageId ?: R.drawable.ic_subscription_devices

        var headerColor: Int? = promoHeader?.colorId ?: R.color.subscription_devices

        var header: CharSequence? = promoHeader?.header ?: defaultHeader

        var subheader: CharSequence? = promoHeader?.subheader ?: defaultSubheader

        var body: CharSequence? = promoHeader?.body ?: defaultBody

        var signInTitle: CharSequence? = defaultSignInTitle

        var signedIn: LiveData<Boolean> = SubscriptionManager.getLoggedInOrFailOpenLiveData()

        var analyticsKey: String = ""

        val subscribeAction = MutableLiveData<Event<String>>()
        val signInAction = MutableLiveData<Event<Boolean>>()
        val cancelAction = MutableLiveData<Event<Boolean>>()

        /**
         * A null sku posts nothing. setValue is used, so these click methods must be called on the
         * main thread.
         */
        fun onSubscribeClick(sku: String?) {
            if (sku != null) {
                subscribeAction.value = Event(sku)
            }
        }

        fun onSignIn() {
            signInAction.value = Event(true)
        }

        fun onCancel() {
            cancelAction.value = Event(true)
        }

    }

    /**
     * Process-wide state shared by every view and ViewModel, written by configure and read by
     * getSubscriptions and the ViewModel initializers.
     */
    companion object {
        var promoHeader: PromoHeader? = null
        var defaultHeader: CharSequence? = null
        var defaultSubheader: CharSequence? = null
        var defaultBody: CharSequence? = null
        var defaultSignInTitle: CharSequence? = null

        private var accessSubs: List<IabSku>? = null
        private var featureSubs: Map<String, List<IabSku>>? = null

        @JvmStatic
        fun configure(context: Context, promoHeaders: List<PromoHeader>?, accessSubscriptions: List<IabSku>?, featureSubscriptions: Map<String, List<IabSku>>?) {
            // Only the first promo header is used, and a null list clears it.
            promoHeader = promoHeaders?.get(0)
            accessSubs = accessSubscriptions
            featureSubs = featureSubscriptions

            // The sign-in title is parsed again on every call. The three defaults below keep the
            // first value they were given.
            defaultSignInTitle = Html.fromHtml(context.getString(R.string.subs_sign_in), 63)

            defaultHeader = defaultHeader ?: Html.fromHtml(context.getString(R.string.subs_default_header), 63)
            defaultSubheader = defaultSubheader ?: Html.fromHtml(context.getString(R.string.subs_default_subheader), 63)
            defaultBody = defaultBody ?: Html.fromHtml(context.getString(R.string.subs_default_body), 63)
        }

        /**
         * A feature name with no entry in featureSubs falls back to accessSubs. For example,
         * featureName "x" missing from the map gives accessSubs, filtered to the given category.
         * The result is null only when the chosen list is null.
         */
        fun getSubscriptions(category: IabCategory, featureName: String?): List<IabSku>? {
            val subs = if (featureName != null) {
                featureSubs?.get(featureName) ?: accessSubs
            } else {
                accessSubs
            }
            return subs?.filter { iabSku -> iabSku.category == category }
        }
    }
}
