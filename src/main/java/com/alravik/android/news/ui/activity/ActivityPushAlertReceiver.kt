/*
 * Turns a tapped push notification into the screen it points at. The companion builders store a
 * target kind and the push details as extras. onCreate reads them, records a tap or an action in
 * analytics, dismisses the notification and then dispatches on the target. Content is fetched
 * first to learn its URL, URLs are resolved through DeepLinkUtilities, and any failure or unknown
 * target falls back to ActivityNavigation. Every path ends in open, which starts the next screen
 * in a new task and finishes this one.
 */
package com.alravik.android.news.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadContent
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.staticvalues.TOPIC_ALERT_ID
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.DeepLinkUtilities
import com.alravik.android.news.utils.notification.NotificationView

/**
 * Opened by tapping a push notification (or its topic actions): tracks the tap, clears the
 * notification and opens what the push is about (its story, its associated url, a topic, My Topics
 * or the topics manager), the home screen when that can't be found. Shows nothing itself.
 */
class ActivityPushAlertReceiver : Activity() {

    companion object {
        private const val EXTRA_ALERT = "com.urbanairship.push.ALERT"
        private const val EXTRA_TARGET = "PUSH_ALERT_TARGET"
        private const val EXTRA_DESCRIPTION = "PUSH_ALERT_DESCRIPTION"
        private const val EXTRA_TOPIC_TAG = "PUSH_ALERT_TOPIC_TAG"
        private const val EXTRA_TOPIC_NAME = "PUSH_ALERT_TOPIC_NAME"
        private const val EXTRA_CATEGORY = "PUSH_ALERT_CATEGORY"
        private const val EXTRA_IS_ACTION = "PUSH_ALERT_IS_ACTION"

        /**
         * These are the values of EXTRA_TARGET. The when in onCreate matches exactly these, and
         * anything else, including a missing target, opens the home screen.
         */
        private const val TARGET_CONTENT = "content"
        private const val TARGET_URL = "url"
        private const val TARGET_TOPIC = "topic"
        private const val TARGET_MY_TOPICS = "mytopics"
        private const val TARGET_MANAGE_TOPICS = "managetopics"

        // No action, data or category: NotificationView cancels these by component and request code.
        private fun alertIntent(context: Context, target: String, notificationId: Int, contentId: String?,
                                headline: String?, alertId: String?, isTopic: Boolean): Intent =
            Intent(context, ActivityPushAlertReceiver::class.java)
                .putExtra(EXTRA_TARGET, target)
                .putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)
                .putExtra(StringTags.ARTICLE_ID, contentId)
                .putExtra(EXTRA_ALERT, headline)
                .putExtra(StringTags.ALERT_ID, alertId)
                .putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopic)

        @JvmStatic
        fun getPushAlertContentIntent(context: Context, notificationId: Int, contentId: String?, headline: String?,
                                      alertId: String?, description: String?, topicTag: String?,
                                      isTopic: Boolean, category: String?): Intent =
            alertIntent(context, TARGET_CONTENT, notificationId, contentId, headline, alertId, isTopic)
                .putExtra(EXTRA_DESCRIPTION, description)
                .putExtra(EXTRA_TOPIC_TAG, topicTag)
                .putExtra(EXTRA_CATEGORY, category)

        /**
         * Builds a full content intent and then overwrites EXTRA_TARGET with the url target. The
         * content id and other details stay available for analytics, while onCreate follows the
         * DEEP_LINK URL.
         */
        @JvmStatic
        fun getPushAlertAssociatedUrlIntent(context: Context, notificationId: Int, contentId: String?, headline: String?,
                                            alertId: String?, description: String?, topicTag: String?,
                                            isTopic: Boolean, associatedUrl: String?, category: String?): Intent =
            getPushAlertContentIntent(context, notificationId, contentId, headline, alertId, description, topicTag, isTopic, category)
                .putExtra(EXTRA_TARGET, TARGET_URL)
                .putExtra(StringTags.DEEP_LINK, associatedUrl)

        /**
         * Topic pushes carry TOPIC_ALERT_ID as their notification id and no content id, and they
         * are always marked as topic alerts.
         */
        @JvmStatic
        fun getPushAlertTopicIntent(context: Context, alertId: String?, headline: String?,
                                    topicId: String?, topicName: String?): Intent =
            alertIntent(context, TARGET_TOPIC, TOPIC_ALERT_ID, null, headline, alertId, true)
                .putExtra(EXTRA_TOPIC_TAG, topicId)
                .putExtra(EXTRA_TOPIC_NAME, topicName)

        /**
         * isAction picks action tracking over tap tracking in onCreate. The manage-topics builder
         * below always counts as an action.
         */
        @JvmStatic
        fun getPushAlertMyTopicsIntent(context: Context, alertId: String?, contentId: String?, headline: String?,
                                       isAction: Boolean): Intent =
            alertIntent(context, TARGET_MY_TOPICS, TOPIC_ALERT_ID, contentId, headline, alertId, true)
                .putExtra(EXTRA_IS_ACTION, isAction)

        @JvmStatic
        fun getPushAlertManageTopicsIntent(context: Context, alertId: String?, contentId: String?, headline: String?): Intent =
            alertIntent(context, TARGET_MANAGE_TOPICS, TOPIC_ALERT_ID, contentId, headline, alertId, true)
                .putExtra(EXTRA_IS_ACTION, true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val contentId = intent.getStringExtra(StringTags.ARTICLE_ID)
        val headline = intent.getStringExtra(EXTRA_ALERT)
        val alertId = intent.getStringExtra(StringTags.ALERT_ID)
        val isTopic = intent.getBooleanExtra(StringTags.ALERT_IS_TOPICS_TYPE, false)
        val target = intent.getStringExtra(EXTRA_TARGET)

        // Actions are tracked with empty strings in place of missing values. Taps are tracked with
        // the values as read, plus the push category, which only content and url intents carry.
        if (intent.getBooleanExtra(EXTRA_IS_ACTION, false)) {
            AnalyticsUtility.trackPushAlertAction(alertId ?: "", contentId ?: "", headline ?: "", isTopic,
                target ?: "", applicationContext, "")
        } else {
            AnalyticsUtility.trackPushAlertTap(alertId, contentId, headline, isTopic, applicationContext,
                intent.getStringExtra(EXTRA_CATEGORY))
        }
        // The notification is dismissed before navigating, whatever the target; a missing
        // notification id reads as 0.
        NotificationView.notificationDismissed(this, intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0))

        when (target) {
            // A content push without a content id has nothing to load, so it goes home.
            TARGET_CONTENT -> if (contentId != null) openContent(contentId) else openHome()
            TARGET_URL -> openUrl(intent.getStringExtra(StringTags.DEEP_LINK))
            TARGET_TOPIC -> open(ActivityTopic.getTopicTagIntent(this,
                intent.getStringExtra(EXTRA_TOPIC_TAG), intent.getStringExtra(EXTRA_TOPIC_NAME)))
            // Opens the main navigation screen with FRONT_TARGET set to the same "mytopics" value
            // used as this target.
            TARGET_MY_TOPICS -> open(Intent(this, ActivityNavigation::class.java).putExtra("FRONT_TARGET", TARGET_MY_TOPICS))
            TARGET_MANAGE_TOPICS -> open(Intent(this, ManageFollowTopicsActivity::class.java))
            else -> openHome()
        }
    }

    /**
     * Fetches the content, preferring a fresh copy over the cache, only to take its URL and
     * resolve it like a url push; a failed load opens the home screen. This activity stays open
     * until a callback runs, since open is what finishes it.
     */
    private fun openContent(contentId: String) {
        loadContent(ApiEnvironmentManager.isProduction(applicationContext), contentId,
            caching = ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = object : ContentRetrievalListener<Content> {
                override fun onResponse(content: Content) = openUrl(content.url)
                override fun onError(e: Exception) = openHome()
            })
    }

    /**
     * A null URL is passed on as it is. Whether it resolves is up to DeepLinkUtilities, and its
     * error callback leads home.
     */
    private fun openUrl(url: String?) {
        DeepLinkUtilities.determineIntent(this, url, object : DeepLinkUtilities.ResponseListener {
            override fun onIntentDetermined(intent: Intent) = open(intent)
            override fun onError(ex: Exception) = openHome()
        })
    }

    private fun openHome() = open(Intent(this, ActivityNavigation::class.java))

    /**
     * FLAG_ACTIVITY_NEW_TASK is added to every target before it starts. Finishing right after
     * leaves this screen out of the back stack.
     */
    private fun open(target: Intent) {
        startActivity(target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }
}
