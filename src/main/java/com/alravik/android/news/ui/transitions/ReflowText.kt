package com.alravik.android.news.ui.transitions

import android.content.Intent
import android.widget.TextView
import java.util.WeakHashMap

/**
 * Lets a title grow from the text it was tapped on: at the start of the shared element transition
 * the title takes the size and colour the launching screen put in the intent, and at the end it
 * gets its own back. Without those extras the title keeps its own look.
 */
object ReflowText {
    const val EXTRA_TEXT_SIZE = "com.alravik.android.news.REFLOW_TEXT_SIZE"
    const val EXTRA_TEXT_COLOR = "com.alravik.android.news.REFLOW_TEXT_COLOR"

    private val ownLook = WeakHashMap<TextView, Pair<Float, Int>>()

    /** A title as it looks in its own layout. */
    class ReflowableTextView(val textView: TextView)

    @JvmStatic
    fun setupReflow(intent: Intent, view: TextView) {
        if (!intent.hasExtra(EXTRA_TEXT_SIZE)) return
        ownLook.getOrPut(view) { Pair(view.textSize, view.currentTextColor) }
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, intent.getFloatExtra(EXTRA_TEXT_SIZE, view.textSize))
        view.setTextColor(intent.getIntExtra(EXTRA_TEXT_COLOR, view.currentTextColor))
    }

    @JvmStatic
    fun setupReflow(reflowable: ReflowableTextView) {
        val view = reflowable.textView
        val own = ownLook.remove(view) ?: return
        view.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, own.first)
        view.setTextColor(own.second)
    }
}
