/*
 * Shows a one-line label built from an optional topic hat and the item's topInfo, joined by a
 * separator. setData builds the full text and sets it, and because that change is not flagged as
 * programmatic, onTextChanged marks the text stale. The next onDraw then runs resetText, which
 * shortens the topic with an ellipsis until the label fits on one line and then colours the
 * topInfo suffix. resetText raises programmaticChange around its own setText so that it does not
 * mark itself stale again. setData must run before any drawn text change, since resetText can read
 * the lateinit model.
 */
package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.graphics.Canvas
import android.graphics.Typeface
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.utils.OpinionLabeling

class FrontArticleTopInfoView: AppCompatTextView {

    /**
     * Set by any text change made outside resetText, and cleared once resetText has rebuilt the
     * text.
     */
    private var isStale: Boolean = false
    /**
     * True only while resetText calls setText, so onTextChanged can tell that change apart from
     * others.
     */
    private var programmaticChange: Boolean = false
    private lateinit var model: FrontContentViewModel
    private var useColor: Boolean = true
    private var useTopicHat: Boolean = false
    private var deduplicateHat: Boolean = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context!!, attrs, defStyle) {
        init()
    }

    private fun init() {

    }

    fun setData(model: FrontContentViewModel, useTopicHat: Boolean = false, useColor: Boolean = true) {
        this.model = model
        this.useColor = useColor
        this.useTopicHat = useTopicHat
        // The hat is deduplicated when the uppercased topic equals the trimmed topInfo, so the
        // same word is not shown twice. The flag is recomputed on every setData call.
        deduplicateHat = false
        if (useTopicHat) {
            val topic: String? = model.topic?.uppercase()?.trim()
            val topInfo: CharSequence? = model.topInfo?.trim()
            if (topic == topInfo) {
                deduplicateHat = true
            }
        }
        // With neither topic nor topInfo, the label is empty and the view is hidden. Otherwise the
        // text starts with the full-length topic, and any shortening waits until onDraw, when the
        // width is known.
        val topInfo = if (model.topic == null && model.topInfo == null) "" else getTopInfo(getTopicLength())

        if (topInfo.length == 0) {
            visibility = View.GONE
        } else if (topInfo.length != 0) {
            text  = topInfo
            visibility = View.VISIBLE
        }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)
        /* Capture any event where the text changes, but is not triggered by us. */
        if (!programmaticChange) {
            isStale = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        if (isStale) {
            resetText()
        }
        super.onDraw(canvas)
    }

    private fun resetText() {
        var text= text.toString()
        if (text.isEmpty()) {
            return
        }

        val workingText = text
        var workingLayout = createWorkingLayout(workingText)
        var lines = workingLayout.lineCount
        // Each pass rebuilds the text at the current topic length and then shortens that length by
        // one. For topic "WORLD" and topInfo "Live", the texts tried are "WORLD  |  Live", "WORL…
        // |  Live", and so on down to "W…  |  Live". The loop stops as soon as one line fits or
        // after the one-character version, so the hat never shrinks to nothing.
        if (useTopicHat) {
            var topicLength: Int = getTopicLength()
            while (lines > 1 && topicLength > 0) {
                text = getTopInfo(topicLength)
                workingLayout = createWorkingLayout(text)
                lines = workingLayout.lineCount
                topicLength--
            }
        }
        programmaticChange = true
        // The finally block clears programmaticChange even if setText throws, so later outside
        // changes are still caught.
        try {
            val spannableString = SpannableStringBuilder(text)
            // The spans cover the last topInfo.length characters, which is where getTopInfo puts
            // topInfo. When the hat is deduplicated, topInfo is left out of the text, so no spans
            // are added.
            if (useColor && !deduplicateHat) {
                if (model.topInfo != null) {
                    // The opinion background and bold style are added only when OpinionLabeling
                    // allows it for this topInfo, while the accent colour applies whenever
                    // colouring is on.
                    if (OpinionLabeling.show(context, model.topInfo.toString(), ApplicationConfiguration.getAppConfig(context).isOpinionLabelingEnabled)) {
                        val opinion = ContextCompat.getColor(context, R.color.opinion_background)
                        spannableString.setSpan(BackgroundColorSpan(opinion), spannableString.length - model.topInfo.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        spannableString.setSpan(StyleSpan(Typeface.BOLD), spannableString.length - model.topInfo.length, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                    val colorAccent = model.accentColor
                    spannableString.setSpan(ForegroundColorSpan(colorAccent), spannableString.length - model.topInfo.length, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
            setText(spannableString)
        } finally {
            programmaticChange = false
        }
        isStale = false
    }

    /**
     * For example, topic "WORLD" at length 3 with topInfo "Live" gives "WOR…  |  Live". The topic
     * part is added only when useTopicHat is set, keeps the topic's own case, and gets the
     * ellipsis only when it has been cut short.
     */
    private fun getTopInfo(topicLength: Int): String {
        var info = ""
        if (model.topic != null && useTopicHat) {
            info += model.topic?.substring(0, topicLength)
            if (topicLength < model.topic.length) {
                info += "\u2026"
            }
            if (!deduplicateHat) {
                if (model.topInfo != null) {
                    info += "  |  "
                }
            }
        }
        if (!deduplicateHat) {
            if (model.topInfo != null) {
                info += model.topInfo
            }
        }
        return info
    }

    /**
     * Lays the text out with the current paint and line spacing over the width inside the padding;
     * only the resulting line count is used.
     */
    private fun createWorkingLayout(workingText: String): Layout {
        return StaticLayout(workingText, paint, getWidth() - paddingLeft - paddingRight,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra,  false)
    }

    private fun getTopicLength(): Int {
        if (model.topic != null)
            return model.topic.length
        return 0
    }
}
