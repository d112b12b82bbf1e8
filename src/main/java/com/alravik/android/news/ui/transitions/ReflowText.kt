/*
 * setupReflow(intent, view) runs as the entry begins; it stores the title's own size in a view tag
 * before applying the launch size. A ReflowableTextView made from that view reads the stored size.
 * setupReflow(reflowable) then applies it and clears the tag.
 */
package com.alravik.android.news.ui.transitions

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.alravik.android.news.R

/**
 * Text reflow for a shared-element entry: a screen launched with the launching text's size
 * ([EXTRA_TEXT_SIZE], in px) starts its title at that size, so the bounds transition grows it from
 * there, and the title takes its own size back at the end of the transition.
 */
object ReflowText {

    const val EXTRA_TEXT_SIZE = "com.alravik.android.news.REFLOW_TEXT_SIZE"

    /** The end state of a reflow: the text view with its own size. */
    class ReflowableTextView(val textView: TextView) {
        val textSize: Float = (textView.getTag(R.id.reflow_text_size) as? Float) ?: textView.textSize
    }

    @JvmStatic
    fun setupReflow(intent: Intent?, view: View) {
        val textView = view as? TextView ?: return
        if (intent == null || !intent.hasExtra(EXTRA_TEXT_SIZE)) {
            return
        }
        // Stored only once, so a repeated call keeps the real size rather than a launch size
        // already applied.
        if (textView.getTag(R.id.reflow_text_size) == null) {
            textView.setTag(R.id.reflow_text_size, textView.textSize)
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, intent.getFloatExtra(EXTRA_TEXT_SIZE, textView.textSize))
    }

    @JvmStatic
    fun setupReflow(reflowable: ReflowableTextView) {
        val textView = reflowable.textView
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, reflowable.textSize)
        // Cleared so a later reflow stores the size afresh.
        textView.setTag(R.id.reflow_text_size, null)
    }
}
