/*
 * Built in code as a centered column: a close button at the top end, the invitation text, and a
 * choose button. Both buttons pass the clicked view to one listener, which is read at click time.
 * Setting or clearing the listener later therefore takes effect at once, and with no listener
 * clicks do nothing. Hosts where the promo must not be closed call hideCloseButton.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * Invitation to choose local publications, shown on a local front with none selected and as a
 * card on other fronts (which may close it).
 */
class LocalPromoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface LocalPromoViewClickListener {
        fun onCloseButtonClicked(v: View)
        fun onChoosePublicationsClicked(v: View)
    }

    private var listener: LocalPromoViewClickListener? = null
    /**
     * Kept as a field only so hideCloseButton can reach it; assigned in init before any use.
     */
    private val closeButton: ImageButton

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        closeButton = ImageButton(context).apply {
            setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            contentDescription = "Close"
            setOnClickListener { v -> listener?.onCloseButtonClicked(v) }
        }
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.END
        })
        addView(TextView(context).apply {
            text = context.getString(R.string.local_prop_end_card)
            gravity = Gravity.CENTER
        })
        addView(Button(context).apply {
            text = context.getString(R.string.add_local_news_publications)
            setOnClickListener { v -> listener?.onChoosePublicationsClicked(v) }
        })
    }

    fun hideCloseButton() {
        // GONE rather than invisible, so the text moves up into the freed space.
        closeButton.visibility = View.GONE
    }

    fun setLocalPromoViewClickListener(listener: LocalPromoViewClickListener?) {
        this.listener = listener
    }
}
