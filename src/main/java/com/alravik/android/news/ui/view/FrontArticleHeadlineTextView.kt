package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A card's headline. A promo (a story that opens an outside page) is set in bold italic, so it
 * reads apart from the newsroom's own stories.
 */
class FrontArticleHeadlineTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setPromoContent(isPromoContent: Boolean) {
        setTypeface(Typeface.create(typeface, if (isPromoContent) Typeface.BOLD_ITALIC else Typeface.BOLD))
    }
}
