package com.alravik.android.news.ui.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A title that ends in an ellipsis when it does not fit, and can tell whether it was cut.
 */
class ElipsizingTextView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    init {
        ellipsize = TextUtils.TruncateAt.END
    }

    /** True when the text is laid out and its last line was cut short. */
    fun isEllipsized(): Boolean {
        val layout = layout ?: return false
        val lines = layout.lineCount
        return lines > 0 && layout.getEllipsisCount(lines - 1) > 0
    }
}
