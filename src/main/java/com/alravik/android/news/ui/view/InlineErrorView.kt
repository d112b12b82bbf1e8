/*
 * Builds a centered column in code, with the message first and buttons appended below it on
 * demand. configureButton grows the button list up to the requested slot, adding hidden buttons
 * for any skipped slots, then shows and wires that slot. reset keeps the buttons for reuse, so the
 * same slots can be reconfigured for the next error.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes

/**
 * An error shown in place inside a screen: its message and the buttons that offer a way out,
 * each in its slot (0 first). reset() hides the message and every button.
 */
class InlineErrorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val message = TextView(context).apply { gravity = Gravity.CENTER }
    private val buttons = mutableListOf<Button>()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        addView(message)
    }

    fun reset() {
        message.text = null
        message.visibility = View.GONE
        // Clearing the listeners means a hidden button holds no reference to the last error's
        // action.
        buttons.forEach { it.visibility = View.GONE; it.setOnClickListener(null) }
    }

    fun setErrorMessage(@StringRes messageId: Int) {
        message.setText(messageId)
        message.visibility = View.VISIBLE
    }

    /** Shows the button of that slot (made when first needed) with its text and action. */
    fun configureButton(index: Int, @StringRes textId: Int, listener: View.OnClickListener) {
        // With no buttons yet, index 2 adds three buttons; slots 0 and 1 stay hidden until
        // configured.
        while (buttons.size <= index) {
            val button = Button(context).apply { visibility = View.GONE }
            buttons.add(button)
            addView(button, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        buttons[index].setText(textId)
        buttons[index].setOnClickListener(listener)
        buttons[index].visibility = View.VISIBLE
    }
}
