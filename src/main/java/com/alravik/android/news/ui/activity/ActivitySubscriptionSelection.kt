/*
 * Shows a subscription picker and acts on what the user chooses in it. Other screens open it
 * through PreviewHandler, which puts a retarget flag and an optional feature name in the intent.
 * onCreate turns those extras into a category and offer list on the view model, binds the layout
 * and logs an impression. Observers on the view model's subscribe, sign-in and cancel events then
 * route each choice. A further observer on access state closes the screen once access is granted.
 */
package com.alravik.android.news.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.alravik.android.news.R
import com.alravik.android.news.databinding.SubscriptionSelectionViewBinding
import com.alravik.android.news.entities.IabCategory
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.SubscriptionSelectionView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionPreviewHandler

class ActivitySubscriptionSelection : AppCompatActivity() {

    private lateinit var viewModel: SubscriptionSelectionView.ViewModel

    /**
     * The extra keys written here must match the ones onCreate reads, or the screen falls back to
     * the general category with no feature.
     */
    object PreviewHandler : SubscriptionPreviewHandler {
        override fun showPreview(activity: Activity, retarget: Boolean, featureName: String?) {
            val intent = Intent(activity, ActivitySubscriptionSelection::class.java)
            intent.putExtra("RETARGET_TAG", retarget)
            featureName?.let {
                intent.putExtra("FEATURE_TAG", it)
            }
            activity.startActivity(intent)
        }
    }

    /**
     * Chooses the subscriptions to offer from the retarget flag and the optional feature name
     * passed in the launch intent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing RETARGET_TAG extra reads as false, so a plain launch intent gets
        // IabCategory.GENERAL.
        val category = if (intent.getBooleanExtra("RETARGET_TAG", false)) {
            IabCategory.RETARGET
        }
        else {
            IabCategory.GENERAL
        }
        // This is null when PreviewHandler got no feature name, and it is passed on as null.
        val featureName = intent.getStringExtra("FEATURE_TAG")

        viewModel = ViewModelProviders.of(
            this
        ).get(
            SubscriptionSelectionView.ViewModel::class.java
        )
        // The view model survives rotation, but the list is rebuilt from the same intent on every
        // onCreate.
        viewModel.subs = SubscriptionSelectionView.getSubscriptions(
            category,
            featureName
        )

        val binding = DataBindingUtil.setContentView<SubscriptionSelectionViewBinding>(
            this,
            R.layout.subscription_selection_view
        )
        // Without a lifecycle owner, LiveData bound in the layout would not update the views.
        binding.lifecycleOwner = this

        (applicationContext).apply {
            AnalyticsUtility.gaSubscriptionImpression(
                this,
                SubscriptionManager.getCurrentSku(this),
                "subscribelink",
                ApplicationConfiguration.getAppConfig(this).publicationName
            )
        }

        // The click is logged before the purchase starts, and only a non-null sku from
        // contentIfNotHandled triggers either step.
        viewModel.subscribeAction.observe(
            this,
            Observer { event ->
                event.contentIfNotHandled?.let { sku ->
                    applicationContext.apply {
                        AnalyticsUtility.gaSubscriptionClick(
                            this,
                            SubscriptionManager.getCurrentSku(this),
                            "subscribelink",
                            ApplicationConfiguration.getAppConfig(this).publicationName
                        )
                    }
                    SubscriptionManager.subscribeSingle(this, sku)
                }
            }
        )

        viewModel.signInAction.observe(
            this,
            Observer { event ->
                event.contentIfNotHandled?.let {
                    SubscriptionManager.launchLogin(this)
                }
            }
        )

        viewModel.cancelAction.observe(
            this,
            Observer { event ->
                event.contentIfNotHandled?.let {
                    finish()
                }
            }
        )

        binding.viewModel = viewModel

        // LiveData sends its current value when the observer becomes active, so a user who already
        // has access sees the screen close right away.
        SubscriptionManager.getHasAccessLiveData().observe(
            this,
            Observer<Boolean> { hasAccess ->
                if (hasAccess) {
                    finish() // the user already has access, nothing left to select
                }
            }
        )
    }
}
