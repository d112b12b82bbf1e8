/*
 * Rebuilds the module's rows on each setData call: a bold header naming the topic and site, then
 * one clickable headline per story.
 */
package com.alravik.android.news.dig_deeper.view

import android.content.Context
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel

/**
 * "More on <topic> from <publication>": up to three stories of the article's topic from a local
 * publication. Hidden until stories arrive; a tap opens a story from that publication.
 */
class DigDeeperModule(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
        // The same article margin pads all four sides, and half of it later spaces each row.
        val margin = resources.getDimensionPixelSize(R.dimen.article_margin)
        setPadding(margin, margin, margin, margin)
        visibility = GONE
    }

    fun setData(item: PhoneArticleViewModel.LocalContentMatchItem) {
        // Clearing first means repeated calls replace rows instead of stacking them, and an empty
        // list leaves no stale rows behind the hidden view.
        removeAllViews()
        val stories = item.data
        if (stories.isNullOrEmpty()) {
            visibility = GONE
            return
        }
        visibility = VISIBLE
        val header = TextView(context)
        header.text = context.getString(R.string.dig_deeper_header, item.topicDisplay, item.siteDisplay)
        header.setTypeface(header.typeface, Typeface.BOLD)
        addView(header)
        // Read once for all rows; a missing local property passes a null site code to every launch
        // intent.
        val siteCode = item.localProperty?.siteCode
        for (story in stories) {
            val row = TextView(context)
            row.text = story.headline
            // Each row gets half the top padding above it; for example, a 16 px margin gives 8 px.
            row.setPadding(0, paddingTop / 2, 0, 0)
            row.setOnClickListener {
                context.startActivity(ActivityStandaloneNews.getFrontClickLaunchIntent(context, story.id, siteCode, item.siteDisplay, null))
            }
            addView(row)
        }
    }
}
