package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager

/**
 * Follows or unfollows one topic: "Follow" while the topic is not followed, "Following" while it
 * is. A new topic is followed last in the list, without alerts; unfollowing a topic with alerts
 * also drops its push tag. The listener hears of both (with the old position and status on
 * unfollow, so an undo can put the topic back).
 */
class FollowTopicButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private var topicId: String? = null
    private var topicName: String? = null
    private var source: String = ""
    private var isModule = false
    private var onTopicFollowListener: ManageFollowTopicsActivity.OnTopicFollowListener? = null

    init {
        setOnClickListener { toggle() }
    }

    fun setOnTopicFollowListener(listener: ManageFollowTopicsActivity.OnTopicFollowListener?) {
        onTopicFollowListener = listener
    }

    /**
     * [source] names where the button is, for analytics; a front module's source ([isModule])
     * already holds the topic's name.
     */
    fun setTopic(id: String?, name: String?, source: String, isModule: Boolean) {
        topicId = id
        topicName = name
        this.source = source
        this.isModule = isModule
        updateView()
    }

    private fun isFollowed(): Boolean = topicId?.let { FollowedTopic.isTopicFollowed(context, it) } ?: false

    private fun updateView() {
        val followed = isFollowed()
        setText(if (followed) R.string.following_topic_label else R.string.follow_topic_label)
        isSelected = followed
    }

    private fun toggle() {
        val id = topicId ?: return
        if (isFollowed()) {
            val topic = FollowedTopic.findTopicById(context, id)
            val oldStatus = topic?.followedStatus ?: 0
            val oldIndex = PreferencesManager.removeFollowedTopic(context, id)
            if (topic != null && oldStatus == 2) {
                AlertsHelper.toggleFollowTopic(topic, false, context)
            }
            track("unfollow")
            updateView()
            onTopicFollowListener?.onTopicUnfollowed(id, topicName, oldIndex, oldStatus)
        } else {
            PreferencesManager.addFollowedTopic(context, id, topicName, 0, Int.MAX_VALUE)
            track("follow")
            updateView()
            onTopicFollowListener?.onTopicFollowed(id, topicName)
        }
    }

    private fun track(action: String) {
        val event = if (isModule) "$source|$action" else "$source|$action|$topicName"
        AnalyticsUtility.trackGenericEvent(event, context)
        AnalyticsUtility.gaTopicInteraction(context, source, action, topicName ?: "")
    }
}
