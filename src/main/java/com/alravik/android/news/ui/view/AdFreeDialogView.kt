package com.alravik.android.news.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.app.AlertDialog
import androidx.core.content.ContextCompat
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * Body of the ad-free upsell dialog: title, description, bullets, price line, the subscribe
 * button and a fine-print line, filled from the ad-free prompt config. Subscribing buys the
 * ad_free feature's current SKU through the store; "No thanks" closes the dialog.
 */
open class AdFreeDialogView(context: Context) : LinearLayout(context) {

    private var dialogRef: AlertDialog? = null

    /** The dialog showing this view, dismissed by "No thanks". */
    protected val dialog: AlertDialog?
        get() = dialogRef

    fun setDialog(dialog: AlertDialog?) {
        dialogRef = dialog
    }

    protected val header = text(20f)
    protected val description = text(16f)
    protected val bullets = text(14f)
    protected val footer = text(14f)
    protected val positiveButton = Button(context)
    protected val subtext = text(12f)

    init {
        orientation = VERTICAL
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(header)
        addView(description)
        addView(bullets)
        addView(footer)
        addView(positiveButton)
        addView(Button(context).apply {
            text = "No thanks"
            setOnClickListener { dialog?.dismiss() }
        })
        addView(subtext)
        positiveButton.setOnClickListener { onFreeTrialPressed() }
        setTextFromConfig()
    }

    protected open fun setTextFromConfig() {
        ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.adFreeInlineConfig.apply {
            header.text = longTitle
            description.text = longDescription
            positiveButton.text = longButtonText.ifEmpty { "Go ad-free" }
        }
    }

    protected open fun onFreeTrialPressed() {
        val activity = activity() ?: return
        SubscriptionManager.getCurrentSku(activity, AD_FREE_FEATURE)?.let {
            SubscriptionManager.subscribeSingle(activity, it)
        }
    }

    private fun activity(): Activity? {
        var ctx = context
        while (ctx is ContextWrapper && ctx !is Activity) ctx = ctx.baseContext
        return ctx as? Activity
    }

    private fun text(size: Float) = TextView(context).apply {
        textSize = size
        gravity = Gravity.CENTER_HORIZONTAL
        setTextColor(ContextCompat.getColor(context, R.color.standard_prominent_text_color))
    }

    companion object {
        const val AD_FREE_FEATURE = "ad_free"
    }
}
