/*
 * Displays a single line of detail text: construction inflates the headline layout and caches its
 * text view, and attach sets that text, passing null straight through to the TextView.
 */
package com.alravik.android.notificationrecap.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.notificationrecap.R

class ItemViewDetailHeadline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var headline: TextView

    init {
        View.inflate(context, R.layout.item_view_notifications_headline, this)
        headline = findViewById(R.id.detail_headline)
    }

    fun attach(data: String?) {
        headline.text = data
    }

}
