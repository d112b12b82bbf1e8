/*
 * Entries run from nothing shown to several topics; reordering them would change what saved
 * ordinals mean.
 */
package com.alravik.android.news.utils.notification

/**
 * What the topic notification on screen shows: nothing yet, one story, one topic's stories, or
 * stories of several topics. Stored by ordinal, so new states go at the end.
 */
enum class TopicNotificationState {
    INACTIVE,
    SINGLE_ITEM,
    SINGLE_TOPIC,
    MULTI_TOPIC
}
