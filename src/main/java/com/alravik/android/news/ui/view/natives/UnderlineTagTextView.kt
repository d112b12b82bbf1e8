/*
 * Draws the underline after the base text drawing, as one segment for each text line that the
 * chosen range covers, using the layout's horizontal offsets to place it. Both setters only store
 * their value and invalidate, so the range and the colour are read fresh on every draw.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A link-styled text: an underline drawn a little below the text, across the whole text or only
 * across the characters of [setTextRange] (an empty range draws none), in the text colour unless
 * [setUnderLineColor] sets another.
 */
class UnderlineTagTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val underlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = resources.displayMetrics.density
    }
    /**
     * Null means the current text colour is read at draw time.
     */
    private var underlineColor: Int? = null
    /**
     * A negative bound means unset: the start becomes 0 and the end becomes the text length.
     */
    private var rangeStart = -1
    private var rangeEnd = -1

    /** Underlines only the characters from [start] up to [end]. */
    fun setTextRange(start: Int, end: Int) {
        rangeStart = start
        rangeEnd = end
        invalidate()
    }

    fun setUnderLineColor(color: Int) {
        underlineColor = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // With no layout yet, as before the first measure, there is nothing to draw.
        val layout = layout ?: return
        val length = text.length
        // Bounds are clamped to the text, so a range longer than the text is cut short: for length
        // 5, a range of 3..10 draws 3..5.
        val start = if (rangeStart < 0) 0 else rangeStart.coerceAtMost(length)
        val end = if (rangeEnd < 0) length else rangeEnd.coerceAtMost(length)
        if (start >= end) {
            return
        }
        underlinePaint.color = underlineColor ?: currentTextColor
        val offset = 2 * resources.displayMetrics.density
        for (line in layout.getLineForOffset(start)..layout.getLineForOffset(end)) {
            val lineStart = maxOf(start, layout.getLineStart(line))
            val lineEnd = minOf(end, layout.getLineEnd(line))
            // The end offset can fall at the start of the next line, which then gives an empty
            // span that is skipped.
            if (lineStart >= lineEnd) {
                continue
            }
            val left = layout.getPrimaryHorizontal(lineStart)
            // When the range reaches the end of the line, the line's right edge is used; otherwise
            // the x position of the end offset is used.
            val right = if (lineEnd == layout.getLineEnd(line)) layout.getLineRight(line) else layout.getPrimaryHorizontal(lineEnd)
            // Layout coordinates sit inside the padding, so the total padding is added here and to
            // the x values; the line sits 2dp below the baseline.
            val y = layout.getLineBaseline(line) + offset + totalPaddingTop
            canvas.drawLine(left + totalPaddingLeft, y, right + totalPaddingLeft, y, underlinePaint)
        }
    }
}
