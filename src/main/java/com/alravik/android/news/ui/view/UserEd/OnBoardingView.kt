/*
 * Shows one first-run page at a time above a single button that reads Next, or Done on the last
 * page. The page list starts as just the welcome page. updateDisplayMode rebuilds it from what
 * applies and keeps the reader on the same page when that page survives. Pressing the button
 * advances and calls onKeyboardNotNeeded, or on the last page calls onDone; leaving the watch page
 * this way records its acknowledgement. Saved state stores the page by name, so onRestoreViewState
 * only lands on a page that updateDisplayMode has already put in the list.
 */
package com.alravik.android.news.ui.view.UserEd

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityPublicationSelection
import com.alravik.android.news.utils.PreferencesManager

/**
 * First-run pages: the welcome page, then — when they apply — choosing local publications,
 * virtual-reality video and the watch app. The last page's Done acknowledges onboarding (through
 * the listener), after which the app starts on the main screen.
 */
class OnBoardingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Told of button presses: onDone when Done is pressed on the last page, and
     * onKeyboardNotNeeded after every advance to a further page.
     */
    interface OnBoardingInteractionListener {
        fun onDone()
        fun onKeyboardNotNeeded()
    }

    private enum class Page { WELCOME, LOCAL, VR_VIDEO, WEAR }

    private var listener: OnBoardingInteractionListener? = null
    /**
     * Until updateDisplayMode runs only the welcome page exists, so its button already reads Done.
     */
    private var pages = listOf(Page.WELCOME)
    private var pageIndex = 0
    private val pageContainer = FrameLayout(context)
    private val nextButton = Button(context)

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.standard_background_color))
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        column.addView(pageContainer, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        column.addView(nextButton, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        nextButton.setOnClickListener { next() }
        showPage()
    }

    fun setOnBoardingInteractionListener(listener: OnBoardingInteractionListener?) {
        this.listener = listener
    }

    /** Adds the pages that apply: the watch page when a watch is connected, VR video, local. */
    fun updateDisplayMode(isWearConnected: Boolean, hasVrVideo: Boolean, hasLocal: Boolean) {
        // The order is always welcome, local, VR video, watch, whatever the argument order. On
        // VR_VIDEO, updateDisplayMode(true, false, true) gives [WELCOME, LOCAL, WEAR]. VR_VIDEO is
        // gone, so indexOf returns -1 and coerceAtLeast(0) sends the reader back to the welcome
        // page.
        val current = pages[pageIndex]
        pages = listOfNotNull(
            Page.WELCOME,
            Page.LOCAL.takeIf { hasLocal },
            Page.VR_VIDEO.takeIf { hasVrVideo },
            Page.WEAR.takeIf { isWearConnected }
        )
        pageIndex = pages.indexOf(current).coerceAtLeast(0)
        showPage()
    }

    /**
     * The page name, not the index, is saved because the page list may be built differently when
     * the state comes back.
     */
    fun onSaveViewState(): Bundle = Bundle().apply { putString(PAGE_STATE, pages[pageIndex].name) }

    fun onRestoreViewState(state: Bundle?) {
        val page = state?.getString(PAGE_STATE)?.let { name -> Page.values().firstOrNull { it.name == name } } ?: return
        val index = pages.indexOf(page)
        // An unknown name, or a saved page missing from the current list, leaves the current page
        // as it is.
        if (index >= 0) {
            pageIndex = index
            showPage()
        }
    }

    fun onDestroy() {
        listener = null
    }

    private fun next() {
        // The watch acknowledgement is stored whenever the button is pressed on the watch page,
        // whether it leads to the next page or to Done.
        if (pages[pageIndex] == Page.WEAR) {
            PreferencesManager.setOnBoardingWearAcknowledged(context, true)
        }
        if (pageIndex < pages.size - 1) {
            pageIndex++
            showPage()
            listener?.onKeyboardNotNeeded()
        } else {
            listener?.onDone()
        }
    }

    private fun showPage() {
        // Each call builds fresh page views and drops the old ones, so a page keeps no view state
        // across page changes.
        pageContainer.removeAllViews()
        pageContainer.addView(
            when (pages[pageIndex]) {
                Page.WELCOME -> WelcomeView(context)
                Page.LOCAL -> page(context.getString(R.string.add_local_news_publications)).apply {
                    addView(Button(context).apply {
                        text = context.getString(R.string.add_local_news_publications)
                        setOnClickListener {
                            context.startActivity(ActivityPublicationSelection.getActivityPublicationSelectionIntent(context))
                        }
                    })
                }
                Page.VR_VIDEO -> page("Watch 360° and virtual-reality videos in the video section.")
                Page.WEAR -> page("Get breaking news alerts on your watch.")
            }
        )
        // Recomputed on every showPage, so the label follows any change to the page count made by
        // updateDisplayMode.
        nextButton.text = if (pageIndex < pages.size - 1) "Next" else "Done"
    }

    private fun page(text: String): LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        // This is 24 dp in pixels: at density 2.0 it is 48 px on each side.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            textSize = 18f
            setTextColor(ContextCompat.getColor(context, R.color.standard_prominent_text_color))
        })
    }

    companion object {
        private const val PAGE_STATE = "OnBoardingView.PAGE"
        private const val ONBOARDING_ACKNOWLEDGED = "Preferences.ONBOARDING_ACKNOWLEDGED"

        /**
         * A null context counts as not acknowledged, and the preference is not read.
         */
        @JvmStatic
        fun isOnBoardingAcknowledged(context: Context?): Boolean =
            context != null && PreferencesSynchKeeper.getBooleanPreference(context, ONBOARDING_ACKNOWLEDGED, false)

        /**
         * Only ever writes true; nothing in this class clears the flag.
         */
        @JvmStatic
        fun setOnBoardingAcknowledged(context: Context) {
            PreferencesSynchKeeper.setBooleanPreference(context, ONBOARDING_ACKNOWLEDGED, true)
        }

        /** Onboarding (and a page added to it later, like the watch page) shows until acknowledged. */
        @JvmStatic
        fun isEligibleForDisplay(context: Context): Boolean = !isOnBoardingAcknowledged(context)
    }
}
