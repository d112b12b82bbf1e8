/*
 * Shows a bottom bar that offers the alerts of one channel. make inflates the layout and builds
 * the bar; init fills the texts and colour, wires the two buttons, and records the channel's
 * section as suggested. Recording happens when the bar is built, so it counts even if show is
 * never called. The turn-on button sets the channel's preference, enables its alert tag when one
 * is found for that key, reports the opt-in to analytics and dismisses; the close button only
 * dismisses.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.ui

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.R
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.SingleChannelConfig
import com.alravik.android.news.utils.AlertTagsManager
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.AnalyticsUtility
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback

/**
 * The prompt suggesting the alerts of one channel: its title and text, a button that turns the
 * channel's alert on (its preference set and its tag added) and a close button. Once shown, the
 * channel's section is not suggested again.
 */
class SuggestSnackbar private constructor(parent: ViewGroup, content: View, private val config: SingleChannelConfig) :
    BaseTransientBottomBar<SuggestSnackbar>(parent, content, object : ContentViewCallback {
        /**
         * The content is not animated; BaseTransientBottomBar still slides the bar itself in and
         * out.
         */
        override fun animateContentIn(delay: Int, duration: Int) = Unit
        override fun animateContentOut(delay: Int, duration: Int) = Unit
    }) {

    companion object {
        @JvmStatic
        fun make(parent: ViewGroup, config: SingleChannelConfig): SuggestSnackbar {
            // Inflated with the parent for layout parameters but not attached; the base class adds
            // it to its own view.
            val content = LayoutInflater.from(parent.context).inflate(R.layout.channel_suggest_snack_bar, parent, false)
            return SuggestSnackbar(parent, content, config)
        }
    }

    init {
        // Clears the bar view's own padding, so the inflated content reaches its edges.
        getView().setPadding(0, 0, 0, 0)
        content.findViewById<TextView>(R.id.channel_suggest_title).text = config.title
        content.findViewById<TextView>(R.id.channel_suggest_body).text = config.body
        try {
            // Color.parseColor throws IllegalArgumentException for a colour it cannot read, which
            // the catch absorbs.
            content.setBackgroundColor(Color.parseColor(config.backgroundColor))
        } catch (e: IllegalArgumentException) {
            // no usable colour configured: the layout's own background stays
        }
        content.findViewById<TextView>(R.id.channel_suggest_turn_on).setOnClickListener { optIn() }
        content.findViewById<View>(R.id.channel_suggest_close).setOnClickListener { close() }
        // Runs on every construction, so a section is never offered again after a bar is built for
        // it.
        ReaderProfileRepository.setSuggested(context, config.section)
    }

    private fun optIn() {
        // The preference is written before the tag lookup, which finds the tag through that same
        // key.
        PreferencesSynchKeeper.setBooleanPreference(context, config.prefKey, true)
        // When no alert tag matches the key, only the preference is set and the analytics report
        // still goes out.
        AlertTagsManager.getAlertTagByPrefKey(config.prefKey, context)?.let {
            AlertsHelper.toggleTag(it, true, context)
        }
        AnalyticsUtility.gaNotificationRecomendationOptIn(context, config.channelLabel, config.body)
        close()
    }

    // Dismisses the bar; both buttons end here.
    fun close() = dismiss()
}
