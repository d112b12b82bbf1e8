/*
 * Shows a RecyclerView list of topic rows: headers, suggested topics, trending topics and
 * dividers. The rows come from a SuggestedTopicsModel built once in the constructor. Each item's
 * viewType picks its holder in onCreateViewHolder, and onBindViewHolder casts the item to the
 * class that holder expects. Follow buttons copy the adapter's follow listener only when their
 * holder is created, so setOnTopicFollowListener has to be called before rows are laid out.
 * updateTrendingContent lets callers attach content to a trending topic later and redraws only
 * that one row.
 */
package com.alravik.android.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.SuggestedTopic
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.ui.view.FollowTopicButton
import com.alravik.android.news.ui.view.model.SuggestedTopicsModel
import com.alravik.android.news.ui.view.natives.UnderlineTagTextView
import com.alravik.android.news.utils.FrontUtils

class SuggestedTopicsAdapter(
    suggestedTopics: List<SuggestedTopic>,
    trendingTopics: List<SuggestedTopic>,
    private val topicClickEnabled: Boolean,
    headersEnabled: Boolean = true,
    topDividerEnabled: Boolean = false
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The model's items list is the single source of positions, view types and item count, so all
     * three overrides stay consistent with each other.
     */
    private val model = SuggestedTopicsModel(suggestedTopics, trendingTopics, headersEnabled, topDividerEnabled)
    /**
     * This stays null until setOnTopicFollowListener is called. Any holder created earlier keeps a
     * null listener on its follow button.
     */
    private var onTopicFollowListener: ManageFollowTopicsActivity.OnTopicFollowListener? = null

    fun setOnTopicFollowListener(onTopicFollowListener: ManageFollowTopicsActivity.OnTopicFollowListener) {
        this.onTopicFollowListener = onTopicFollowListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // These view types must match the viewType values of the model's items; any
            // unknown type falls through to an empty collapse row.
            SuggestedTopicsModel.ViewTypes.HEADER ->
                HeaderViewHolder(layoutInflater.inflate(R.layout.suggested_topic_header_item, parent, false))

            SuggestedTopicsModel.ViewTypes.SUGGESTED ->
                SuggestedTopicViewHolder(layoutInflater.inflate(R.layout.suggested_topic_item_view, parent, false))

            SuggestedTopicsModel.ViewTypes.TRENDING ->
                TrendingTopicViewHolder(layoutInflater.inflate(R.layout.trending_topic_item_view, parent, false))

            // Divider rows have no layout resource; the holder builds its own view in code.
            SuggestedTopicsModel.ViewTypes.DIVIDER ->
                DividerViewHolder(parent)

            else ->
                CollapseViewHolder(parent)
        }
    }

    /**
     * Divider and collapse holders have no branch here and are never bound.
     * TrendingTopicViewHolder extends SuggestedTopicViewHolder, so its check must come first.
     * Otherwise trending rows would be cast to SuggestedTopicItem and fail.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = model.items[position]
        when (holder) {
            is HeaderViewHolder -> holder.bind(data as SuggestedTopicsModel.HeaderItem)
            is TrendingTopicViewHolder -> holder.bind(data as SuggestedTopicsModel.TrendingTopicItem)
            is SuggestedTopicViewHolder -> holder.bind(data as SuggestedTopicsModel.SuggestedTopicItem)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return model.items[position].viewType
    }

    override fun getItemCount(): Int {
        return model.items.size
    }

    /**
     * The model returns the index of the row it changed. A negative result, for example when no
     * trending row has topicId, triggers no notify at all.
     */
    fun updateTrendingContent(content: Content, topicId: String) {
        val updateIndex = model.updateTrendingTopicContent(content, topicId)
        if (updateIndex >= 0) {
            notifyItemChanged(updateIndex)
        }
    }

    private class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.header_text)
        fun bind(data: SuggestedTopicsModel.HeaderItem) {
            textView.text = data.text
        }
    }

    /**
     * This class is open so trending rows can reuse bindTopic. It is inner so it can read the
     * adapter's listener and topicClickEnabled.
     */
    open inner class SuggestedTopicViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        protected val topicName: UnderlineTagTextView = itemView.findViewById(R.id.suggested_topic_name)
        private val followTopicButton: FollowTopicButton = itemView.findViewById(R.id.suggested_topic_follow_button)

        fun bind(data: SuggestedTopicsModel.SuggestedTopicItem) {
            bindTopic(data.topic)
        }

        /**
         * Kotlin runs initializers in textual order, so followTopicButton has already been looked
         * up when this block runs.
         */
        init {
            followTopicButton.setOnTopicFollowListener(onTopicFollowListener)
        }

        protected fun bindTopic(topic: SuggestedTopic) {
            topicName.text = topic.displayName
            followTopicButton.setTopic(topic.id, topic.displayName, "suggestedtopics", false)

            // topicClickEnabled is fixed for the adapter's lifetime, so every row takes the same
            // branch. With clicks enabled, tapping the name opens the topic screen for this
            // topic's id and display name.
            if (topicClickEnabled) {
                topicName.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        itemView.context.startActivity(
                            ActivityTopic.getTopicTagIntent(
                                itemView.context, topic.id, topic.displayName
                            )
                        )
                    }
                })
            } else {
                topicName.setTextRange(0, 0)
            }
        }

    }

    private inner class TrendingTopicViewHolder(itemView: View) : SuggestedTopicViewHolder(itemView) {
        private val contentTitle: TextView = itemView.findViewById(R.id.trending_topic_content_headline)
        private val trendingHat: TextView = itemView.findViewById(R.id.trending_hat)
        private val constraintLayout: ConstraintLayout = itemView.findViewById(R.id.constraint_layout)

        /**
         * bindContent must run before constrainButton, because constrainButton reads the
         * headline's visibility to pick the anchors.
         */
        fun bind(data: SuggestedTopicsModel.TrendingTopicItem) {
            bindTopic(data.topic)
            bindHat(data.hat)
            bindContent(data.content)
            constrainButton()
        }

        /**
         * A null or empty hat hides the view. Visibility is reset in both branches because
         * recycled holders may carry the previous row's state.
         */
        private fun bindHat(hat: String?) {
            if (hat.isNullOrEmpty()) {
                trendingHat.visibility = View.GONE
                return
            }
            trendingHat.text = hat
            trendingHat.visibility = View.VISIBLE
        }

        /**
         * Only Asset and Article supply a short headline. Any other content, or null, gives no
         * title, and a blank headline is hidden the same way.
         */
        private fun bindContent(content: Content?) {
            val trendingTitle = when(content) {
                is Asset -> content.shortHeadline
                is Article -> content.shortHeadline
                else -> null
            }

            if (trendingTitle.isNullOrBlank()) {
                contentTitle.visibility = View.GONE
            } else {
                contentTitle.text = trendingTitle
                contentTitle.visibility = View.VISIBLE
            }
        }

        /**
         * This copies the layout's current constraints and re-anchors the follow button on every
         * bind. With a headline shown, the button lines up with the top and bottom of the topic
         * name. Without one, it is centred vertically in the parent.
         */
        private fun constrainButton() {
            val constraintSet = ConstraintSet()
            constraintSet.clone(constraintLayout)

            if (contentTitle.visibility == View.VISIBLE) {
                constraintSet.connect(R.id.suggested_topic_follow_button, ConstraintSet.TOP, R.id.suggested_topic_name, ConstraintSet.TOP)
                constraintSet.connect(R.id.suggested_topic_follow_button, ConstraintSet.BOTTOM, R.id.suggested_topic_name, ConstraintSet.BOTTOM)
                constraintSet.applyTo(constraintLayout)
            } else {
                constraintSet.connect(R.id.suggested_topic_follow_button, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                constraintSet.connect(R.id.suggested_topic_follow_button, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                constraintSet.applyTo(constraintLayout)
            }
        }
    }

    /**
     * Unknown view types get an empty FrameLayout, so an unexpected item takes no visible space
     * instead of crashing.
     */
    private class CollapseViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context))

    /**
     * This holder is a full-width plain View, 1dp tall converted to pixels, filled with the
     * settings divider colour.
     */
    private inner class DividerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(View(parent.context)) {
        init {
            itemView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                FrontUtils.dpToPx(itemView.context, 1)
            )

            itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.settings_divider_background))
        }
    }

}
