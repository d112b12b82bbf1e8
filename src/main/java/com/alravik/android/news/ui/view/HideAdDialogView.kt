/*
 * Drives the hide-ads prompt: a dialog view that fills its texts from the hide-ad section of the
 * app configuration, plus static helpers that set up an ad header inside another view. configure
 * and configureParamount decide whether the header and its hide control are shown, based on the
 * config flag, the "ad_free" subscription feature and the caller's own hide request. When the
 * control is shown, tapping it builds an AlertDialog around a new HideAdDialogView and passes the
 * dialog back to that view, so the view can dismiss it later.
 */
package com.alravik.android.news.ui.view

import android.app.AlertDialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager

open class HideAdDialogView(context: Context) : AdFreeDialogView(context) {

    override fun setTextFromConfig() {
        // Each text view inherited from the base dialog view gets the matching string from the
        // hide-ad dialog config, read again on every call.
        ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.hideAdDialogConfigImpl.apply {
            header.text = dialogTitle
            description.text = dialogDescription
            bullets.text = dialogBullets
            footer.text = priceOverrideText
            positiveButton.text = dialogPositiveButtonText
            subtext.text = dialogSubText
        }
    }

    override fun onFreeTrialPressed() {
        super.onFreeTrialPressed()
        // Safe-call: if no dialog was attached through setDialog, the press only runs the base
        // behaviour.
        dialog?.dismiss()
    }

    companion object {

        @JvmStatic
        fun configure(view: View, from: String, hide: Boolean = false): Boolean {
            // All three must hold to show the control: hide ads enabled in config, the caller not
            // asking to hide, and the "ad_free" feature active; if any fails, the whole header is
            // hidden and false is returned.
            return if (
                ApplicationConfiguration.getAppConfig(view.context).isHideAdsEnabled
                && !hide
                && SubscriptionManager.isFeatureActive("ad_free")
            ) {
                view.findViewById<View>(R.id.paramount_header_layout).visibility = View.VISIBLE
                view.findViewById<View>(R.id.paramount_hide).visibility = View.VISIBLE
                // With the hide control visible, the label is aligned to the left and centred
                // vertically beside it.
                view.findViewById<TextView>(R.id.paramount_advertisment).gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                setHideAdsClickListener(view, from)
                true
            } else {
                view.findViewById<View>(R.id.paramount_header_layout).visibility = View.GONE
                false
            }
        }

        @JvmStatic
        fun configure(view: View, from: String, hide: Boolean = false, includePadding: Boolean = false) {
            // Padding is added only when the header was actually shown and the caller asked for
            // it; the dimension is truncated by toInt, so 16.5px becomes 16.
            if (configure(view, from, hide) && includePadding) {
                view.findViewById<View>(R.id.paramount_header_layout).setPadding(view.context.resources.getDimension(R.dimen.paramount_header_side_padding).toInt(), 0,
                    view.context.resources.getDimension(R.dimen.paramount_header_side_padding).toInt(), 0)
            }
        }

        @JvmStatic
        fun configureParamount(view: View, from: String) {
            // Unlike configure, this shows the header and applies the side padding every time;
            // only the hide control depends on the config flag and the feature.
            view.findViewById<View>(R.id.paramount_header_layout).visibility = View.VISIBLE
            if (ApplicationConfiguration.getAppConfig(view.context).isHideAdsEnabled && SubscriptionManager.isFeatureActive("ad_free")) {
                view.findViewById<View>(R.id.paramount_hide).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.paramount_advertisment).gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
                setHideAdsClickListener(view, from)
            }

            view.findViewById<View>(R.id.paramount_header_layout).setPadding(view.context.resources.getDimension(R.dimen.paramount_header_side_padding).toInt(), 0,
                view.context.resources.getDimension(R.dimen.paramount_header_side_padding).toInt(), 0)
        }

        private fun setHideAdsClickListener(view: View, from: String) {
            view.findViewById<View>(R.id.paramount_hide).setOnClickListener {
                // show hide ad dialog
                val builder = AlertDialog.Builder(it.context)
                val hideDialog = HideAdDialogView(it.context)
                builder.setView(hideDialog)
                val dialog = builder.create()
                // The dialog is handed to the view before show, so onFreeTrialPressed can dismiss
                // it.
                hideDialog.setDialog(dialog)
                // Requested before show, because a window feature has to be requested before the
                // dialog's content is installed.
                dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
                dialog.show()
            }
        }
    }
}
