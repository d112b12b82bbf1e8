/*
 * Styles the article tags that Html passes on as unknown. An opening cite, figcaption or code tag
 * leaves a private zero-length Mark at the current end of the text. The closing tag turns the text
 * written since that mark into one styled span, and hr only acts on its opening tag.
 */
package com.alravik.android.news.ui.view.web

import android.content.Context
import android.graphics.Typeface
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import org.xml.sax.XMLReader

/**
 * The article body tags Html does not know: cite and figcaption in italics, code in a monospace
 * face, hr as a paragraph break. Other unknown tags keep their text unstyled.
 */
class ArticleTagHandler(private val context: Context) : Html.TagHandler {

    private class Mark(val tag: String)

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        val name = tag.lowercase()
        when (name) {
            "hr" -> if (opening) output.append("\n\n")
            "cite", "figcaption", "code" -> if (opening) {
                // SPAN_MARK_MARK keeps a zero-length span before the text appended at its
                // position, so it still points at where the element began.
                output.setSpan(Mark(name), output.length, output.length, Spannable.SPAN_MARK_MARK)
            } else {
                // The latest mark with the same tag is the matching one, so nested tags of one
                // kind close innermost first. A closing tag with no open mark is ignored.
                val mark = output.getSpans(0, output.length, Mark::class.java).lastOrNull { it.tag == name } ?: return
                val start = output.getSpanStart(mark)
                output.removeSpan(mark)
                // An empty element, such as <code></code>, leaves start equal to the length and
                // gets no span.
                if (start < output.length) {
                    val style: Any = if (name == "code") TypefaceSpan("monospace") else StyleSpan(Typeface.ITALIC)
                    output.setSpan(style, start, output.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
}
