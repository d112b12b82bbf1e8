/*
 * Builds a one-line tooltip with a builder. The builder collects a context, an anchor, the text
 * and a side. The constructor creates one non-focusable PopupWindow holding the text. show places
 * that popup against the anchor, and a tap on the text or dismiss closes it. The popup is reused,
 * so one tooltip can be shown again after dismissal.
 */
package com.alravik.android.news.ui.view.ToolTip

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * A coach-mark bubble next to an anchor view, above it (Gravity.TOP) or below it
 * (Gravity.BOTTOM); a tap on it dismisses it.
 */
class SimpleTooltip private constructor(builder: Builder) {
    private val anchor: View? = builder.anchor
    private val gravity: Int = builder.gravity
    private val popup: PopupWindow

    init {
        val context = builder.context
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val label = TextView(context).apply {
            text = builder.text
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.rgb(0x00, 0x5A, 0x9C))
            setPadding(padding, padding, padding, padding)
        }
        // The last argument false keeps the popup from taking focus away from the screen.
        popup = PopupWindow(label, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.isOutsideTouchable = true
        label.setOnClickListener { dismiss() }
    }

    fun show() {
        // Without an anchor, show does nothing.
        val anchorView = anchor ?: return
        // An anchor not yet attached (its window not there) cannot carry a popup.
        if (anchorView.windowToken == null) return
        val content = popup.contentView
        // Measured before showing, because placing it above the anchor needs its height.
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // showAsDropDown puts the popup under the anchor, so TOP moves it up by both heights.
        // Example: anchor 100px and bubble 60px give -160. Any other gravity keeps it below.
        val yOffset = if (gravity == Gravity.TOP) -(anchorView.height + content.measuredHeight) else 0
        popup.showAsDropDown(anchorView, 0, yOffset)
    }

    fun dismiss() {
        // Guarded so a second dismiss, or one before show, does nothing.
        if (popup.isShowing) popup.dismiss()
    }

    fun isShowing(): Boolean = popup.isShowing

    class Builder(context: Context?) {
        /**
         * A null context throws IllegalArgumentException here, when the builder is made, not at
         * show.
         */
        internal val context: Context = requireNotNull(context) { "a tooltip needs a context" }
        internal var anchor: View? = null
        internal var text: CharSequence = ""
        internal var gravity: Int = Gravity.BOTTOM

        fun anchorView(view: View?): Builder = apply { anchor = view }

        /**
         * A null text becomes empty.
         */
        fun text(text: CharSequence?): Builder = apply { this.text = text ?: "" }

        /**
         * The resource is resolved right away with the builder's context.
         */
        fun text(@StringRes textRes: Int): Builder = apply { text = context.getString(textRes) }

        fun gravity(gravity: Int): Builder = apply { this.gravity = gravity }

        fun build(): SimpleTooltip = SimpleTooltip(this)
    }
}
