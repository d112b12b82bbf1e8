package com.alravik.android.news.ui.view.natives

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.view.model.RelatedTagModel

/**
 * The topic tags under a story, one per row; a tap opens the topic's front.
 */
class RelatedTagsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
    }

    fun setTags(tags: List<RelatedTagModel>?) {
        removeAllViews()
        tags?.filter { !it.displayText.isNullOrEmpty() }?.forEach { tag ->
            val tagView = TagView(context)
            tagView.setText(tag.displayText)
            tagView.setColor(ContextCompat.getColor(context, R.color.usat_blue))
            tagView.setOnClickListener {
                context.startActivity(ActivityTopic.getTopicTagIntent(context, tag.urlText, tag.displayText))
            }
            addView(tagView)
        }
    }

    fun isEmpty(): Boolean = childCount == 0
}
