package com.alravik.android.news.utils.notification

import android.content.Context
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.utils.PreferencesManager

/**
 * Holds the one topic notification currently shown, so each new alert can be grouped with it;
 * state lives in this process and survives restarts only through save and restore.
 */
object CurrentTopicNotification {
    var contentId: String? = null
        private set
    var topic: FollowedTopic? = null
        private set
    var imageUrl: String? = null
    var state: TopicNotificationState = TopicNotificationState.INACTIVE
        private set

    /**
     * Updates the state of the notification based on currently received alerts
     */
    fun update(inContentId: String?,
               matchingTopics: List<FollowedTopic>): TopicNotificationState {
        // INACTIVE and SINGLE_* both read matchingTopics[0], so an empty list throws; callers must
        // pass at least one matching topic.
        when (state) {
            TopicNotificationState.INACTIVE -> {
                // This is the first notification that has been received. Keep track of any
                // received contentId and topic matching this notification as a possibility for
                // future alerts
                if (inContentId == null) {
                    state = TopicNotificationState.SINGLE_TOPIC
                    contentId = null
                    topic = matchingTopics[0]
                } else {
                    state = TopicNotificationState.SINGLE_ITEM
                    contentId = inContentId
                    topic = matchingTopics[0]
                }
            }
            TopicNotificationState.SINGLE_ITEM,
            TopicNotificationState.SINGLE_TOPIC -> {
                // There is at least one alert being tracked, a new alert is being received
                // Determine if this notification is tracking just a single item or just a
                // single topic
                val matchingTopic = matchingTopics.find { it.id == topic?.id }
                // Only the tracked topic's id is compared; any alert lacking it moves to
                // MULTI_TOPIC, which no later update leaves until reset.
                if (matchingTopic == null) {
                    // The alert being updated does not have the topic of what is currently being
                    // tracked; we are now in a Multi Topic state, which tracks no topic
                    state = TopicNotificationState.MULTI_TOPIC
                    topic = null
                } else {
                    // New alert is only for the current topic being tracked. Continue tracking this
                    // topic
                    state = TopicNotificationState.SINGLE_TOPIC
                }
                // Track no contentId from this point on
                contentId = null
            }
            else -> { /* already grouping multiple topics, keep grouping */
            }
        }
        return state
    }

    fun forceState(contentId: String, topic: FollowedTopic?, imageUrl: String?,
                   state: TopicNotificationState) {
        this.contentId = contentId
        this.topic = topic
        this.imageUrl = imageUrl
        this.state = state
    }

    fun save(context: Context) {
        // Stored as four pipe-separated fields; a null contentId or imageUrl is written as the
        // text "null", and a "|" inside any value breaks the four-field split on restore.
        PreferencesManager.setCurrentTopicNotification(context, "${contentId}|${topic?.id ?: ""}|" +
                "${state.ordinal}|$imageUrl")
    }

    fun restore(context: Context, followedTopics: List<FollowedTopic>) {
        val preference = PreferencesManager.getCurrentTopicNotification(context)
        val split = preference.split("|")
        if (split.size == 4) {
            contentId = split[0]
            // A topic no longer followed comes back as null, so state may say SINGLE_TOPIC with no
            // topic.
            topic = followedTopics.find { it.id == split[1] }
            // An unparsable ordinal keeps the current state; an out-of-range one falls back to
            // INACTIVE.
            split[2].toIntOrNull()?.let { ordinal ->
                state = TopicNotificationState.values().find { it.ordinal == ordinal } ?: TopicNotificationState.INACTIVE
            }
            imageUrl = split[3]
        }
    }

    fun reset(context: Context) {
        contentId = null
        topic = null
        imageUrl = null
        state = TopicNotificationState.INACTIVE
        // An empty string splits into one field, so a later restore leaves the fields untouched.
        PreferencesManager.setCurrentTopicNotification(context, "")
    }
}
