package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R

/**
 * What the search screen shows instead of results: a title and description when a search found
 * nothing, or the error message with a retry button when the search failed.
 */
class SearchErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val title = TextView(context).apply {
        textSize = 20f
        gravity = Gravity.CENTER
    }
    private val description = TextView(context).apply {
        gravity = Gravity.CENTER
    }
    private val retry = Button(context).apply {
        setText(R.string.error_message_dialog_retry_button)
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // 24dp in pixels, e.g. 48px at density 2.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(title)
        addView(description)
        addView(retry, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** A search without results: no retry. */
    fun setData(titleText: String, descriptionText: String) {
        // Shown again because the failure overload hides it.
        title.visibility = View.VISIBLE
        title.text = titleText
        description.text = descriptionText
        retry.visibility = View.GONE
        // Drops the listener of an earlier failure.
        retry.setOnClickListener(null)
    }

    /** A failed search: the message and a retry running [retryListener]. */
    fun setData(message: String?, retryListener: View.OnClickListener) {
        // The message goes in the description; a null message shows empty.
        title.visibility = View.GONE
        description.text = message
        retry.visibility = View.VISIBLE
        retry.setOnClickListener(retryListener)
    }
}
