/*
 * Builds the prompt in code as a column of title, optional subtext and an end-aligned row of two
 * buttons, driven through static entry points. displayRatingSnackBar shows the first step unless
 * the reader has already rated or left feedback. Each answer records the new step with the host's
 * listener and replaces the bar with the second step. In the second step either button records the
 * dismissed step and empties and hides the container; only the top button also stores the answer
 * and opens the store or the survey.
 */
package com.alravik.android.news.ui.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager

/**
 * The rating prompt over the fronts, in two steps: "Enjoying the app?" then, on yes, an invitation
 * to rate the app in the store, on no, one to take the feedback survey. The host keeps the step
 * reached (its state), so the prompt resumes there and stops once answered; rating or taking the
 * survey is stored (PreferencesManager.rateOrLeaveFeedback) and the prompt not shown while it is.
 */
class FrontSnackBar(context: Context) : LinearLayout(context) {

    /**
     * This class only writes the step through setState; getState is left for the host to read when
     * it resumes the prompt.
     */
    interface SnackbarStateListener {
        fun setState(newState: Int)
        fun getState(): Int
    }

    private val title = TextView(context)
    private val subtext = TextView(context)
    private val topButton = Button(context)
    private val bottomButton = Button(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x30))
        // 16 dp of padding, converted to pixels at the screen density.
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        title.setTextColor(Color.WHITE)
        title.textSize = 16f
        subtext.setTextColor(Color.WHITE)
        addView(title)
        addView(subtext)
        // The bottom button is added first, so it sits to the left of the top button in the
        // end-aligned row.
        addView(LinearLayout(context).apply {
            gravity = Gravity.END
            addView(bottomButton)
            addView(topButton)
        })
    }

    private fun bind(@StringRes titleRes: Int, subtextText: String, topText: String, bottomText: String,
                     onTop: () -> Unit, onBottom: () -> Unit) {
        title.setText(titleRes)
        subtext.text = subtextText
        // An empty subtext hides its view; the first step passes none.
        subtext.visibility = if (subtextText.isEmpty()) View.GONE else View.VISIBLE
        topButton.text = topText
        bottomButton.text = bottomText
        topButton.setOnClickListener { onTop() }
        bottomButton.setOnClickListener { onBottom() }
    }

    companion object {
        /**
         * Step values given to the listener: the store invitation, the survey invitation, and the
         * end once a second step is closed. The first step has no constant.
         */
        const val PLAY_STORE_STATE = 1
        const val FEEDBACK_STATE = 2
        const val DISMISSED_STATE = 3
        private const val FEEDBACK_ACTIVITY = "com.alravik.android.news.ui.activity.FeedbackActivity"

        /** First step: asks whether the reader enjoys the app. */
        @JvmStatic
        fun displayRatingSnackBar(container: FrameLayout, listener: SnackbarStateListener) {
            // Returns before touching the container, so a reader who has rated or left feedback
            // never sees the first step.
            if (PreferencesManager.hasRatedOrLeftFeedback(container.context)) return
            val bar = show(container)
            // Yes leads to the store step and Not really to the survey step; each records its step
            // before the new bar replaces this one.
            bar.bind(R.string.enhanced_feedback_title_rating, "", "Yes", "Not really",
                onTop = {
                    listener.setState(PLAY_STORE_STATE)
                    createSecondSnackBar(true, container, listener)
                },
                onBottom = {
                    listener.setState(FEEDBACK_STATE)
                    createSecondSnackBar(false, container, listener)
                })
        }

        /** Second step: rate in the store (playStore) or take the feedback survey. */
        @JvmStatic
        fun createSecondSnackBar(playStore: Boolean, container: FrameLayout, listener: SnackbarStateListener) {
            // Callable directly by a host resuming at a saved step; unlike the first step, it does
            // not check the stored answer.
            val context = container.context
            val bar = show(container)
            // Shared end of both invitations: whichever button was pressed, it records the
            // dismissed step and removes and hides the prompt.
            val done = {
                listener.setState(DISMISSED_STATE)
                container.removeAllViews()
                container.visibility = View.GONE
            }
            if (playStore) {
                // The top button stores the answer before opening the store listing for this app's
                // own package, so the prompt stays off even when nothing can open the link. The
                // bottom button only dismisses.
                bar.bind(R.string.enhanced_feedback_title_rating, context.getString(R.string.enhanced_feedback_rating_subtext),
                    context.getString(R.string.enhanced_feedback_rating_top_button),
                    context.getString(R.string.enhanced_feedback_rating_bottom_button),
                    onTop = {
                        PreferencesManager.rateOrLeaveFeedback(context, true)
                        open(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
                        done()
                    },
                    onBottom = done)
            } else {
                // Mirrors the store path, but opens the survey screen inside this app by its class
                // name.
                bar.bind(R.string.enhanced_feedback_survey_title, context.getString(R.string.enhanced_feedback_survey_subtext),
                    context.getString(R.string.enhanced_feedback_survey_top_button),
                    context.getString(R.string.enhanced_feedback_survey_bottom_button),
                    onTop = {
                        PreferencesManager.rateOrLeaveFeedback(context, true)
                        // Named, not referenced: the survey screen belongs to the settings screens.
                        open(context, Intent().setClassName(context, FEEDBACK_ACTIVITY))
                        done()
                    },
                    onBottom = done)
            }
        }

        private fun show(container: FrameLayout): FrontSnackBar {
            // One bar at a time: anything already in the container, such as the previous step, is
            // removed first.
            container.removeAllViews()
            val bar = FrontSnackBar(container.context)
            container.addView(bar, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            // Restores full opacity and visibility, since an earlier dismissal sets the container
            // to gone.
            container.alpha = 1f
            container.visibility = View.VISIBLE
            return bar
        }

        private fun open(context: Context, intent: Intent) {
            try {
                // A missing handler is swallowed; the caller dismisses the prompt afterwards
                // either way.
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // nothing installed to open it with
            }
        }
    }
}
