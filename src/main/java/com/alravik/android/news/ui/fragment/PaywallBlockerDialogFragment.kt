/*
 * Shows the paywall blocker modal inside a dialog, filling it from the app config's fireFly
 * settings. The fragment registers itself as the modal's interaction handler. Each callback
 * forwards to the target fragment when that fragment implements PaywallView.InteractionHandler,
 * then closes the dialog.
 */
package com.alravik.android.news.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.PaywallBlockerModal
import com.alravik.android.news.ui.view.PaywallView

class PaywallBlockerDialogFragment : DialogFragment(), PaywallView.InteractionHandler {

    var buttonText: String = ""

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart, so it is sized here to wrap the modal rather than
        // use the default dialog width.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.paywall_blocker_dialog, container, false)

        val modal = rootView.findViewById<PaywallBlockerModal>(R.id.paywall_blocker_modal)
        // The handler is registered before setData, so the populated buttons already report to
        // this fragment.
        modal.setInteractionHandler(this)
        val fireFlyConfig = ApplicationConfiguration.getAppConfig(context).fireFlyConfig
        modal.setData(PaywallBlockerModal.ViewModel.Mapper.map(
            fireFlyConfig,
            true,
            true,
            rootView.context
        ))
        // Read after setData, so the subscribe label comes from the view model that the mapped
        // config just filled.
        buttonText = modal.paywallView.binding.paywallViewModel?.subscribe as String

        return rootView
    }

    /**
     * If the target fragment is unset or does not implement the handler, nothing is forwarded, but
     * the dialog still dismisses.
     */
    override fun onSubscribeClicked(
        analyticsKey: String?,
        isPopupNeeded: Boolean,
        screenName: String
    ) {
        (targetFragment as? PaywallView.InteractionHandler)?.onSubscribeClicked(
            analyticsKey,
            isPopupNeeded,
            screenName
        )
        // Dismissing after forwarding closes the blocker once the target has handled the choice;
        // the sign-in and create-account callbacks follow the same order.
        dismiss()
    }

    override fun onSignInClicked(analyticsKey: String?, screenName: String) {
        (targetFragment as? PaywallView.InteractionHandler)?.onSignInClicked(
            analyticsKey,
            screenName
        )
        dismiss()
    }

    override fun onCreateAccountClicked(
        analyticsKey: String?,
        trackingQsps: String?,
        screenName: String
    ) {
        (targetFragment as? PaywallView.InteractionHandler)?.onCreateAccountClicked(
            analyticsKey,
            trackingQsps,
            screenName
        )
        dismiss()
    }
}
