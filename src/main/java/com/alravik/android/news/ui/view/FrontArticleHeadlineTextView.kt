package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alravik.android.news.R

/**
 * A front card's headline. A promo (a page outside the app's stories) ends with an arrow.
 */
class FrontArticleHeadlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
        AppCompatTextView(context, attrs, defStyleAttr) {

    fun setPromoContent(isPromoContent: Boolean) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, if (isPromoContent) R.drawable.ic_arrow_forward else 0, 0)
    }
}
