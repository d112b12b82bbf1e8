/*
 * setTags rebuilds one TagView per tag, and the view places them left to right, starting a new row
 * when the next tag would pass the available width. onMeasure and onLayout run the same
 * row-breaking walk: the first sizes the view and the second places the children. A change to one
 * must therefore be matched in the other, or tags land outside the measured height.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.view.model.RelatedTagModel

/**
 * A story's topics as link-styled tags, laid out in rows that wrap; a topic tag opens its topic
 * page.
 */
class RelatedTagsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * 8dp in pixels, used both as the gap between tags in a row and as the gap between rows.
     */
    private val spacing = (8 * resources.displayMetrics.density).toInt()

    fun setTags(tags: List<RelatedTagModel>?) {
        // Old tags are dropped, so repeated calls replace the tags rather than adding to them; a
        // null list leaves the view empty.
        removeAllViews()
        tags?.forEach { tag ->
            val tagView = TagView(context)
            tagView.setText(tag.displayText)
            tagView.setColor(ContextCompat.getColor(context, R.color.suggested_topic_link_color))
            // Only topic tags that carry a url text respond to taps; every other tag is for
            // display only.
            if (tag.tagType == ActivityTopic.Type.TOPIC_TAG && tag.urlText != null) {
                tagView.setOnClickListener {
                    context.startActivity(ActivityTopic.getTopicTagIntent(context, tag.urlText, tag.displayText))
                }
            }
            addView(tagView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        requestLayout()
    }

    fun isEmpty(): Boolean = childCount == 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // An UNSPECIFIED width sets no limit, so every tag goes on one row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps a tag wider than the row on a row of its own, instead of
            // wrapping before it and leaving an empty row.
            if (!unbounded && x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // x carries a trailing gap after each tag, which widest takes back off: tags 100 and
            // 60 px wide with an 8 px gap give x 108 then 176, and widest 100 then 168.
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // With no children the height is 0; otherwise it is the top of the last row plus the
        // tallest tag in that row.
        val height = if (childCount == 0) 0 else y + rowHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Wraps against the width actually assigned, measured inside the padding.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
