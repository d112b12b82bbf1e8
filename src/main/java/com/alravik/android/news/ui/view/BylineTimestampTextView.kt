package com.alravik.android.news.ui.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.alravik.android.news.R
import com.alravik.android.news.utils.TypefaceSpan

/**
 * Applies a bold font to just the second string half of a
 * concatenated TextView string
 */

class BylineTimestampTextView : AppCompatTextView {

  constructor(context: Context) : super(context)

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

  /**
   * @param firstPart  The string that will get the default font applied
   * @param secondPart The string that will get the 2nd font applied
   */
  fun setStrings(firstPart: String?, secondPart: String) {

    // Two trailing spaces separate byline and timestamp; an empty or missing byline leaves just the timestamp
    // with no leading gap.
    val bylineString = if (firstPart.isNullOrEmpty()) "" else "$firstPart  "

    // Swap regular spaces for non-breaking spaces.
    val styledTimeString = secondPart.replace(" ", "\u00A0")

    val spannable = SpannableString(bylineString + styledTimeString)

    // The bold span covers exactly the timestamp, from the end of the byline prefix to the end of
    // the text.
    spannable.setSpan(TypefaceSpan(context, R.font.unify_sans_bold), bylineString.length,
        bylineString.length + styledTimeString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)

    text = spannable
  }

}
