/*
 * A file-private function object that maps a followed topic to its display name.
 */
package com.alravik.android.news.utils

import com.alravik.android.news.entities.topics.FollowedTopic

private object TopicDisplayName: (FollowedTopic) -> String {
    override fun invoke(topic: FollowedTopic): String {
        return topic.displayName
    }

}
