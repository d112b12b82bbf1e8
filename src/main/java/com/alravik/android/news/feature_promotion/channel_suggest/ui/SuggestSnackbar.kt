package com.alravik.android.news.feature_promotion.channel_suggest.ui

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.SingleChannelConfig
import com.alravik.android.news.utils.AlertTagsManager
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.AnalyticsUtility
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

/**
 * Bottom bar suggesting the alerts channel of a section the reader reads a lot. Turning it on
 * sets the channel's alert tag; either answer records the channel's preference key, so the
 * suggestion is not made again.
 */
class SuggestSnackbar private constructor(
    parent: ViewGroup,
    private val content: LinearLayout,
    private val config: SingleChannelConfig
) : BaseTransientBottomBar<SuggestSnackbar>(parent, content, NoAnimationCallback()) {

    init {
        val context = parent.context
        (content.getChildAt(0) as TextView).text = config.title
        (content.getChildAt(1) as TextView).text = config.body
        val buttons = content.getChildAt(2) as LinearLayout
        (buttons.getChildAt(0) as Button).setOnClickListener {
            AnalyticsUtility.gaNotificationRecomendationOptIn(context, config.channelLabel, config.body)
            val tag = AlertTagsManager.getAlertTagByPrefKey(config.prefKey, context)
            if (tag != null) {
                AlertsHelper.toggleTag(tag, true, context)
            }
            PreferencesSynchKeeper.setBooleanPreference(context, config.prefKey, true)
            dismiss()
        }
        (buttons.getChildAt(1) as Button).setOnClickListener {
            PreferencesSynchKeeper.setBooleanPreference(context, config.prefKey, false)
            dismiss()
        }
        try {
            view.setBackgroundColor(Color.parseColor(config.backgroundColor))
        } catch (e: IllegalArgumentException) {
            // no usable colour in the config: the bar keeps its theme background
        }
    }

    /** Takes the bar away without recording an answer (the reader left the screen). */
    fun close() {
        dismiss()
    }

    private class NoAnimationCallback : ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) = Unit
        override fun animateContentOut(delay: Int, duration: Int) = Unit
    }

    companion object {
        @JvmStatic
        fun make(parent: ViewGroup, config: SingleChannelConfig): SuggestSnackbar {
            val context = parent.context
            val content = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding)
                addView(TextView(context).apply { setTextColor(Color.WHITE); textSize = 16f })
                addView(TextView(context).apply { setTextColor(Color.WHITE) })
                addView(LinearLayout(context).apply {
                    gravity = Gravity.END
                    addView(Button(context).apply { text = config.channelLabel.ifEmpty { "Turn on" } })
                    addView(Button(context).apply { text = "No thanks" })
                })
            }
            return SuggestSnackbar(parent, content, config)
        }
    }
}
