/*
 * Shows one of two overlaid states, "caught up" or "catch up" with a count, from two layouts
 * inflated into the same frame. The constructor inflates both layouts and looks up their child
 * views once. updateCatchUpCount then picks the state by making one layout visible and the other
 * gone. setListener attaches one click listener to both layouts, so clicks reach the caller
 * whichever state is showing.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView

class FrontCaughtUpView(context: Context) : FrameLayout(context) {

    // Caught up views
    var caughtUpLayout: ConstraintLayout
    var catchUpLayout: ConstraintLayout

    var caughtUpActionText: UnderlineTagTextView
    var catchUpActionText: UnderlineTagTextView

    var catchUpCount: TextView

    init {
        // Both layouts are added to this frame and stack on top of each other; the visibility
        // switch in updateCatchUpCount is what keeps just one on screen.
        inflate(context, R.layout.front_caught_up_view, this)
        inflate(context, R.layout.front_catch_up_view, this)

        caughtUpLayout = findViewById(R.id.caught_up_layout)
        catchUpLayout = findViewById(R.id.catch_up_layout)

        caughtUpActionText = caughtUpLayout.findViewById(R.id.caught_up_action)
        catchUpActionText = catchUpLayout.findViewById(R.id.catch_up_action)
        catchUpActionText.setUnderLineColor(ContextCompat.getColor(context, R.color.white))
        // The count text is looked up inside the catch-up layout, even though its id is named for
        // the caught-up state.
        catchUpCount = catchUpLayout.findViewById(R.id.caught_up_count)

        // Takes the full parent width and wraps its height; a parent that adds this view with its
        // own params replaces these.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** updateCatchUpCount
     *
     * shows the count when non-zero, otherwise the caught up state
     */
    fun updateCatchUpCount(count: Int) {
        // Any non-zero value counts as pending, so a negative count is shown as a number too; for
        // example 3 shows "3", and 0 shows the caught-up layout.
        if (count != 0) {
            setCatchUpState()
            catchUpCount.text = count.toString()
        } else {
            setCaughtUpState()
        }
    }

    private fun setCaughtUpState() {
        caughtUpLayout.visibility = View.VISIBLE
        catchUpLayout.visibility = View.GONE
    }

    private fun setCatchUpState() {
        caughtUpLayout.visibility = View.GONE
        catchUpLayout.visibility = View.VISIBLE
    }


    private fun launchCaughtUp() {
    }

    /**
     * The same listener goes to both layouts, so the view passed to onClick tells the caller which
     * state was tapped.
     */
    fun setListener(onClickListener: OnClickListener) {
        catchUpLayout.setOnClickListener(onClickListener)
        caughtUpLayout.setOnClickListener(onClickListener)
    }
}
