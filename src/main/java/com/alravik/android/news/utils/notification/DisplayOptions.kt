/*
 * Builds the data a notification displays for an alert. A sealed base holds optional content, an
 * image URL and an expanded layout. It picks the asset to show: an article's own notification
 * asset for text content, or else the content itself as an asset. It then maps that asset's type
 * to a circular icon. FollowTopics carries alert data, matched topics, a topic notification state
 * and fixed topic wording. ContentDisplayOptions carries a single item whose title and text come
 * from its headline and description.
 */
package com.alravik.android.news.utils.notification

import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Asset
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic

sealed class DisplayOptions(val content: Content?,
                            var imageUrl: String? = null,
                            val bigLayout: Int = R.layout.notification_expanded) {
    fun notificationAsset(): Asset? {
        // Null content yields null; otherwise the inner return leaves the method directly with the
        // chosen asset.
        return content?.let{
            return if (it.contentType == Content.ContentType.TEXT) {
                (it as Article).getNotificationAsset()
            } else {
                it as Asset
            }
        }
    }

    /**
     * This will provide a icon for some major types of notification content
     */
    fun icon(): Int? {
        // Example: an article whose notification asset is a photo gallery gets the gallery icon,
        // while any type not listed, including text, yields null, meaning no icon.
        return notificationAsset()?.contentType?.let {
            when (it) {
                Content.ContentType.VRVIDEO -> R.drawable.ic_content_360video_circle
                Content.ContentType.VIDEO,
                Content.ContentType.VIDEO_PLAYLIST -> R.drawable.ic_content_video_circle
                Content.ContentType.PHOTOS -> R.drawable.ic_content_gallery_circle
                else -> null
            }
        }
    }

    class FollowTopics(
            val headline: String,
            val contentId: String?,
            val alertId: String,
            content: Content?,
            imageUrl: String? = null,
            val description: String,
            val uaBundle: Bundle?,
            val matchingTopics: List<FollowedTopic>,
            val state: TopicNotificationState,
            var contentTitle: String = "",
            var contentText: String = "",
            var topicContentId: String? = null
    ) : DisplayOptions(content, imageUrl) {
        companion object {
            const val PREFIX = "My Topics:"
            const val SINGLE_TOPIC_DESCRIPTION = "You've got new stories on this topic. Get caught up now!"
            const val MULTI_STORY_DESCRIPTION = "You've got new stories on topics you follow. Get caught up now!"
            /**
             * This is a compile-time constant that reads "My Topics: Multiple Stories".
             */
            const val MULTI_TOPIC_HEADLINE = "$PREFIX Multiple Stories"
        }
    }

    class ContentDisplayOptions(
            val notificationId: Int,
            val headline: String,
            val contentId: String?,
            content: Content?,
            imageUrl: String? = null,
            val alertId: String,
            val description: String,
            val promoImageId: String?,
            val promoImageUrl: String?,
            val uaBundle: Bundle?,
            var category: String = "",
            val hat: String?,
            val associatedUrl: String?
    ) : DisplayOptions(content, imageUrl) {
        /**
         * No fallback is applied, so an empty description gives empty notification text.
         */
        fun contentText(): String = description

        fun contentTitle(): String = headline
    }
}
