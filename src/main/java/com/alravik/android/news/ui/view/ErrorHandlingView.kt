package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A screen's error state: a title, a message, and a retry button shown only when a retry action is
 * given.
 */
class ErrorHandlingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val title = TextView(context)
    private val message = TextView(context)
    private val button = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        title.gravity = Gravity.CENTER
        title.textSize = 18f
        message.gravity = Gravity.CENTER
        button.text = "Retry"
        button.visibility = View.GONE
        addView(title)
        addView(message)
        addView(button)
    }

    fun setData(title: String?, message: String?) {
        setData(title, message, false, null)
    }

    /** A message alone (no title), with a retry button when an action is given. */
    fun setData(message: String?, retry: View.OnClickListener?) {
        setData(null, message, retry != null, retry)
    }

    fun setData(title: String?, message: String?, showButton: Boolean, retry: View.OnClickListener?) {
        this.title.text = title
        this.title.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.message.text = message
        button.setOnClickListener(retry)
        button.visibility = if (showButton) View.VISIBLE else View.GONE
    }

    fun updateData(titleResId: Int, messageResId: Int) {
        title.setText(titleResId)
        title.visibility = View.VISIBLE
        message.setText(messageResId)
    }

    /** Shows the retry button with this action. */
    fun setButtonClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
        button.visibility = View.VISIBLE
    }
}
