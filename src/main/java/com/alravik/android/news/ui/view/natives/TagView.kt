/*
 * Wraps the inflated tag_view layout and passes text and underline colour on to its tag_text
 * child.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.alravik.android.news.R

class TagView: FrameLayout {

    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) { init() }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.tag_view, this, true)
    }

    /**
     * A null tagText leaves the current text unchanged. The child view is looked up again on each
     * call.
     */
    fun setText(tagText: String?) {
        tagText?.let {
            val tagTextView = findViewById<UnderlineTagTextView>(R.id.tag_text)
            tagTextView.text = tagText
        }

    }

    /**
     * Changes only the underline colour, not the text colour.
     */
    fun setColor (color: Int){
        val tagTextView = findViewById<UnderlineTagTextView>(R.id.tag_text)
        tagTextView.setUnderLineColor(color )
    }
}
