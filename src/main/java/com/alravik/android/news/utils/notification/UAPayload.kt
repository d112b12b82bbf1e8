/*
 * Turns a push payload into display options for a notification, which it hands to an onReady
 * callback. Callers pick one of three paths: followTopics for alerts matched to followed topics,
 * content for alerts tied to a content id, or associatedUrl for link-only alerts. The first two
 * may fetch the article and then pass the options through DataRepository.loadImageUrl before
 * calling onReady, while associatedUrl answers at once. The topic and content paths share state
 * held in CurrentTopicNotification and in NotificationView's set of active content notification
 * ids, so an earlier call changes what a later one does. hatPreContentLoad is a separate helper
 * that picks the hat label from the raw push message and Configs.
 */
package com.alravik.android.news.utils.notification

import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.NewsSegment
import com.alravik.android.news.entities.appconfig.Environment
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.impl.appconfig.EnvironmentImpl
import com.alravik.android.news.staticvalues.TOPIC_ALERT_ID
import com.alravik.android.news.staticvalues.nextNotificationId
import com.alravik.android.news.staticvalues.toNotificationId
import com.alravik.android.news.utils.notification.OptionsBuilder.DataRepository
import com.urbanairship.push.PushMessage

/**
 * Holds the fields read from one push payload; category and hat are mutable, unlike the other
 * fields.
 */
class UAPayload(
    val contentId: String?,
    val headline: String,
    val alertId: String,
    val description: String,
    val promoImageId: String?,
    val promoImageUrl: String?,
    val associatedUrl: String?,
    val tags: String?,
    var category: String,
    val uaBundle: Bundle?,
    var hat: String?
) {

    /**
     * Every field has a default, so Configs() means non-production, every flag off, no segments
     * and no user-selected channels.
     */
    data class Configs(
        val isProd: Boolean = false,
        val isFollowTopicEnabled: Boolean = false,
        val isPaywallEnabled: Boolean = false,
        val segmentConfig: List<NewsSegment> = listOf(),
        val isForSubscribersHatEnabled: Boolean = false,
        val environment: Environment = EnvironmentImpl(),
        val userSelectedChannels: List<String> = listOf(),
        )

    /**
     * Any non-null, non-empty tag string counts; the tags are not parsed here.
     */
    val isFollowTopics: Boolean
        get() = !tags.isNullOrEmpty()

    val isContentAlert: Boolean
        get() = contentId != null

    /**
     * A content id takes precedence, so a payload carrying both a content id and an associated URL
     * is a content alert, not this kind.
     */
    val isAssociatedUrlAlert: Boolean
        get() = contentId == null && associatedUrl != null

    fun followTopics(
        configs: Configs,
        onReady: (DisplayOptions) -> Unit,
        determineMatchingTopics: (tags: String) -> List<FollowedTopic>,
        repository: DataRepository
    ) {
        val currentTopicNotification = CurrentTopicNotification
        // With the feature off, this path never calls onReady.
        if (configs.isFollowTopicEnabled) {
            // A null result means the topic notification should stay as it is, so nothing further
            // happens and onReady is not called.
            getMatchingTopicsIfShouldUpdate(
                determineMatchingTopics
            )?.let { matchingTopics ->
                val newState = currentTopicNotification.update(
                    contentId,
                    matchingTopics
                )
                // update records the content id and topics in the shared state and returns the new
                // state; the single- and multi-topic states skip the content fetch and complete
                // with no content.
                when (newState) {
                    TopicNotificationState.SINGLE_TOPIC,
                    TopicNotificationState.MULTI_TOPIC -> {
                        followTopicComplete(
                            contentResult = null,
                            matchingTopics = matchingTopics,
                            state = newState,
                            onReady = onReady,
                            repository = repository,
                            configs = configs,
                        )
                    }
                    else -> {
                        // contentId is never null here, because getMatchingTopicsIfShouldUpdate
                        // returns null for a null id; a failed load still completes, only without
                        // content, so onReady runs either way.
                        contentId?.let { contentId ->
                            repository.loadContent(
                                configs.isProd,
                                contentId,
                                success = {
                                    followTopicComplete(
                                        contentResult = it,
                                        matchingTopics = matchingTopics,
                                        state = newState,
                                        onReady = onReady,
                                        repository = repository,
                                        configs = configs,
                                    )
                                },
                                error = {
                                    followTopicComplete(
                                        contentResult = null,
                                        matchingTopics = matchingTopics,
                                        state = newState,
                                        onReady = onReady,
                                        repository = repository,
                                        configs = configs,
                                    )
                                },
                            )
                        }
                    }
                }
            }
        }
    }

    private fun followTopicComplete(
        contentResult: Content?,
        matchingTopics: List<FollowedTopic>,
        state: TopicNotificationState,
        onReady: (DisplayOptions) -> Unit,
        repository: DataRepository,
        configs: Configs,
    ) {
        // These are declared without values, so the when below must assign all three in each
        // branch.
        val isMultiTopic: Boolean
        val notificationTitle: String
        val overriddenContentId: String?
        when (state) {
            TopicNotificationState.SINGLE_TOPIC -> {
                isMultiTopic = false
                notificationTitle = "My Topics: ${matchingTopics[0].displayName}"
                overriddenContentId = null
            }
            TopicNotificationState.MULTI_TOPIC -> {
                // The multi-topic title and body are both fixed text, and no content id is passed
                // as topicContentId.
                isMultiTopic = true
                notificationTitle = DisplayOptions.FollowTopics.MULTI_TOPIC_HEADLINE
                overriddenContentId = null
            }
            else -> {
                // Any other state uses the first topic's name as the title and the payload
                // headline as the body, and passes the content id as topicContentId;
                // matchingTopics[0] cannot fail because an empty match list never reaches this
                // method.
                isMultiTopic = false
                notificationTitle = "My Topics: ${matchingTopics[0].displayName}"
                overriddenContentId = contentId
            }
        }
        val notificationContent = if (isMultiTopic) {
            DisplayOptions.FollowTopics.MULTI_STORY_DESCRIPTION
        } else {
            if (state == TopicNotificationState.SINGLE_TOPIC)
                DisplayOptions.FollowTopics.SINGLE_TOPIC_DESCRIPTION
            else
                headline
        }
        repository.loadImageUrl(
            DisplayOptions.FollowTopics(
                headline = headline,
                contentId = contentId,
                alertId = alertId,
                content = contentResult,
                description = description,
                uaBundle = uaBundle,
                matchingTopics = matchingTopics,
                state = state,
                contentTitle = notificationTitle,
                contentText = notificationContent,
                topicContentId = overriddenContentId,
            ),
            configs
        ) {
            // A resolved image URL is stored in the shared topic state before onReady runs; a null
            // URL leaves the value stored earlier in place.
            it.imageUrl?.let { imageUrl ->
                CurrentTopicNotification.imageUrl = imageUrl
            }
            onReady(it)
        }
    }

    /**
     * Returns the topics to show, or null when the topic notification should not change.
     */
    private fun getMatchingTopicsIfShouldUpdate(
        determineMatchingTopics: (tags: String) -> List<FollowedTopic>
    ): List<FollowedTopic>? {
        val currentTopicNotification = CurrentTopicNotification
        val singleContentId = contentId
        // The payload passes only when it has a content id other than the one the topic
        // notification already holds, and either the topic state is not INACTIVE or no content
        // notification for that id is active yet.
        return if (singleContentId != null && singleContentId != currentTopicNotification.contentId) {
            if (
                currentTopicNotification.state != TopicNotificationState.INACTIVE ||
                !NotificationView.getActiveContentNotifications().contains(toNotificationId(singleContentId))
            ) {
                // Null or empty tags give null. The ?: return null exits the whole function with
                // null when nothing matches or when the first match is the topic already shown.
                tags?.takeIf { it.isNotEmpty() }?.let {
                    determineMatchingTopics(it)
                        .takeIf {
                            it.isNotEmpty() && it[0] != currentTopicNotification.topic
                        } ?: return null
                }
            } else null
        } else null
    }

    /**
     * When the content id equals the one the topic notification holds, the caller is asked to
     * replace the notification under TOPIC_ALERT_ID before the new one is built.
     */
    fun content(
        configs: Configs,
        onReady: (DisplayOptions) -> Unit,
        repository: DataRepository,
        replaceNotification: (replacementId: Int) -> Unit,
    ) {
        val currentTopicNotification = CurrentTopicNotification
        contentId?.let {
            if (it == currentTopicNotification.contentId)
                replaceNotification(TOPIC_ALERT_ID)
        }
        // Every call with a null content id uses the same notification id, the one derived from
        // 0L.
        val id = contentId?.let { toNotificationId(it) } ?: toNotificationId(0L)
        // The id is marked active before loading, so a later followTopics call for the same
        // content id, made while the topic state is INACTIVE, gets null matches and shows nothing.
        NotificationView.getActiveContentNotifications().add(id)
        if (contentId == null) {
            contentComplete(id, null, onReady, repository, configs)
        } else {
            // Success and error both complete; an error only leaves the content empty.
            repository.loadContent(
                configs.isProd,
                contentId,
                success = {
                    contentComplete(id, it, onReady, repository, configs)
                },
                error = {
                    contentComplete(id, null, onReady, repository, configs)
                },
            )
        }
    }

    /**
     * Answers synchronously with a fresh notification id, using the promo image URL as the image
     * and calling neither loadContent nor loadImageUrl.
     */
    fun associatedUrl(onReady: (DisplayOptions) -> Unit) {
        onReady(
            DisplayOptions.ContentDisplayOptions(
                notificationId = nextNotificationId(),
                headline = headline,
                contentId = null,
                content = null,
                imageUrl = promoImageUrl,
                alertId = alertId,
                description = description,
                promoImageId = promoImageId,
                promoImageUrl = promoImageUrl,
                uaBundle = uaBundle,
                category = category,
                hat = hat,
                associatedUrl = associatedUrl
            )
        )
    }

    /**
     * Second step of content: passes the options to loadImageUrl and forwards the options it
     * returns to onReady.
     */
    private fun contentComplete(
        id: Int,
        contentResult: Content?,
        onReady: (DisplayOptions) -> Unit,
        repository: DataRepository,
        configs: Configs
    ) {
        repository.loadImageUrl(
            DisplayOptions.ContentDisplayOptions(
                notificationId = id,
                headline =  headline,
                contentId =  contentId,
                content =  contentResult,
                alertId =  alertId,
                description =  description,
                promoImageId =  promoImageId,
                promoImageUrl =  promoImageUrl,
                uaBundle =  uaBundle,
                category =  category,
                hat =  hat,
                associatedUrl =  associatedUrl
            ),
            configs
        ) {
            onReady(it)
        }
    }

    companion object {
        /**
         * Picks the hat label before any content is loaded, from the message extras segment, a
         * comma-separated list, and protectionState.
         */
        fun hatPreContentLoad(
            message: PushMessage,
            configs: Configs
        ): String? {
            val segments = message.getExtra("segment", "").split(",")
            val protectionState = message.getExtra("protectionState", "")

            // Breaking news counts only when the message lists that segment and the config enables
            // the hat for it.
            val hasBreakingNews = segments.contains(Hats.BreakingNews.segment)
                    && configs.segmentConfig.any { it.segment == Hats.BreakingNews.segment && it.notification_hat_enabled}

            // A premium hat outranks segment hats: with both the paywall and the subscribers hat
            // enabled, the result is the subscribers title, prefixed by the breaking news title
            // and a bar when breaking news applies.
            val hat = if (protectionState == "premium" && configs.isPaywallEnabled && configs.isForSubscribersHatEnabled) {
                if (hasBreakingNews)
                    "${Hats.BreakingNews.title} | ${Hats.ForSubscribers.title}"
                else
                    Hats.ForSubscribers.title
            } else {
                // This is the first configured segment that the message lists and that has the hat
                // enabled, so config order, not message order, decides between several matches.
                val notificationSegmentDisplay = configs.segmentConfig.firstOrNull { segments.contains(it.segment) && it.notification_hat_enabled}?.display
                val userSelectedSegmentDisplay = configs.segmentConfig.firstOrNull { segments.contains(it.segment) && it.notification_hat_enabled && configs.userSelectedChannels.contains(it.segment) }?.display
                // In effect the user-selected match wins whenever there is one, then the general
                // match, then null. For example, with config segments A shown as Sport and B shown
                // as Local, message segments A and B, and the user having selected B, the two
                // matches are Sport and Local; they differ, so the hat is Local.
                if ((notificationSegmentDisplay != null && userSelectedSegmentDisplay != null && notificationSegmentDisplay == userSelectedSegmentDisplay)
                    || (userSelectedSegmentDisplay == null)) {
                    notificationSegmentDisplay
                } else {
                    userSelectedSegmentDisplay
                }
            }
            /**
             * Uses the segment display value as the hat unless the message is premium
             * and the for-subscribers hat is enabled, in which case the premium hat is used.
             */
            return hat

        }
    }
}
