package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.topics.FollowedTopic
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import kotlin.jvm.JvmStatic

/**
 * Shared analytics entry points. Each ga* call returns early when analytics is disabled in the app
 * configuration, so no bundle is built and no FirebaseAnalytics instance is created.
 */
class AnalyticsUtility {
    companion object {

        /**
         * Created on the first enabled ga* call and reused after that. It stays null while
         * analytics is disabled.
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null
        /**
         * Last value passed to setScreenName, shared by every event. It is null until the first
         * call, and each event then carries a null "screen_name".
         */
        private var screenName: String? = null

        /**
         * Copies content metadata into params and returns that same Bundle, so keys the caller
         * already put (such as "screen_name") are kept. Optional fields that are null or blank are
         * left out rather than stored empty.
         */
        @JvmStatic
        fun setContentParams(context: Context,
                             content: Content,
                             params: Bundle): Bundle {
            params.putString("content_headline", content.headline)
            params.putString("content_byline", content.author)
            params.putString("content_type", content.contentType.canonicalName)
            params.putString("content_id", content.id)
            content.canonicalUrl?.run {
                params.putString("page_canonical_url", this)
            }
            content.dateCreated?.run {
                // A new formatter on each call, because SimpleDateFormat is not thread-safe. It
                // uses the default locale and time zone. For example, 14:05 on 3 March 2021 gives
                // "03/04/2021"-style "MM/dd/yyyy" output, here "03/03/2021", and "02:05 PM".
                val dateFormat = SimpleDateFormat("MM/dd/yyyy")
                val timeFormat = SimpleDateFormat("hh:mm a")
                params.putString("content_date_published", dateFormat.format(this.time))
                params.putString("content_time_published", timeFormat.format(this.time))
            }
            content.primaryTag?.run {
                // The topic name is sent only when the user follows the primary tag, so unfollowed
                // tags add no "topic_name" key.
                if (FollowedTopic.isTopicFollowed(context, this.id)) {
                    params.putString("topic_name", this.name)
                }
            }
            content.classification.section?.run {
                // Blank strings count as absent, so a whitespace-only section never reaches
                // analytics.
                if (!this.isBlank()) {
                    params.putString("content_ssts_section", this)
                }
            }
            content.classification.subsection?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_subsection", this)
                }
            }
            content.classification.topic?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_topic", this)
                }
            }
            content.classification.subtopic?.run {
                if (!this.isBlank()) {
                    params.putString("content_ssts_subtopic", this)
                }
            }
            // Always put, even when the state is null.
            content.getContentProtectionState().let {
                params.putString("content_protection_state", it)
            }
            // Only photo galleries report their title. For other types the key is absent.
            if (content.contentType == Content.ContentType.PHOTOS)  {
                params.putString("content_photo_gallery_name", content.title)
            }
            return params
        }

        /**
         * "failure_reason" is added only when non-null, so successful results carry just the
         * validation value.
         */
        @JvmStatic
        fun gaRegistration(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            // Lazy init, so FirebaseAnalytics is never requested while analytics is disabled.
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("registration_result", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaLogin(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("login_result", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaSearch(context: Context, searchTerm: String?, label: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("page_on_site_search", searchTerm)
                putString("page_num_search_results", label)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("app_search", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaArticleSave(context: Context, content: Content) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            // "screen_name" is put first, then setContentParams fills the same Bundle, and the
            // site code is added last.
            val params = Bundle()
                    .apply {
                        putString("screen_name", screenName)
                    }.let {
                        setContentParams(context, content, it).apply {
                            // Reads the configuration again instead of reusing
                            // applicationConfiguration. The result is the same source.
                            val siteCode = ApplicationConfiguration.getAppConfig(context).siteCode
                            putString("page_site_code", siteCode)
                        }
                    }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("article_save", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaTopicInteraction(context: Context, topicButtonLocation: String, topicFollowOrUnfollow: String, topicName: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("topic_button_location", topicButtonLocation)
                putString("topic_follow_or_unfollow", topicFollowOrUnfollow)
                putString("content_primary_tag_follow", topicName)
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("topic_interaction", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaSuggestedTopics(context: Context) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            val params = Bundle().apply {
                putString("screen_name", screenName)
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("suggested_topics", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNewsletterSignup(context: Context, validation: String, failureReason: String?) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("validation", validation)
                failureReason?.let {
                    putString("failure_reason", failureReason)
                }
            }
            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("newsletter_signup_result", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNewsletterSeeMore(context: Context, clickUrl: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("click_url", clickUrl)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("newsletter_see_more", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNotificationTopic(context: Context, status: String, category: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                // Editorial and topic notifications send the same keys and differ only in event
                // name.
                putString("notifications_topic_interaction", status)
                putString("topic_category", category)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_topic", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNotificationEditorial(context: Context, status: String, category: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("notifications_topic_interaction", status)
                putString("topic_category", category)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_editorial", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun setScreenName(screenName: String) {
            this.screenName = screenName
        }

        @JvmStatic
        fun gaInAppMessage(context: Context, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("notifications_message_text", messageText)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("notifications_message", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNotificationRecomendationImpression(context: Context, channel: String, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return

            // Inside this initializer the local val is not yet in scope. So `firebaseAnalytics =
            // this` assigns the companion property and caches the new instance for other methods.
            val firebaseAnalytics = firebaseAnalytics ?: FirebaseAnalytics.getInstance(context)
                    .apply {
                        firebaseAnalytics = this
                    }

            Bundle()
                .apply {
                    putString("screen_name", screenName)
                    putString("notifications_message_text", messageText)
                    // Fixed category and action. Only the channel label and message text vary
                    // between calls.
                    putString("category", "notification")
                    putString("action", "in-app message")
                    putString("label", channel)
                }.run {
                    // The event logs the Bundle returned by gaParamMaxLengthCheck, not the one
                    // built above.
                    gaParamMaxLengthCheck(this)
                }.run {
                    firebaseAnalytics.logEvent("channel_recommendation_impression", this)
                }

        }

        @JvmStatic
        fun gaNotificationRecomendationOptIn(context: Context, channel: String, messageText: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            // As in the impression method, this assignment targets the companion property, because
            // the local val is not in scope inside its own initializer.
            val firebaseAnalytics = firebaseAnalytics ?: FirebaseAnalytics.getInstance(context).apply {
                firebaseAnalytics = this
            }

            Bundle()
                .apply {
                    putString("screen_name", screenName)
                    putString("notifications_message_text", messageText)
                    putString("category", "notification")
                    putString("action", "in-app message")
                    putString("label", channel)
                }.run {
                    gaParamMaxLengthCheck(this)
                }.run {
                    firebaseAnalytics.logEvent("channel_recommendation_enabled", this)
                }
        }

        @JvmStatic
        fun gaModuleImpression(context: Context, module: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("module", module)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("module_impression", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaModuleDismiss(context: Context, module: String) {
            val applicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!applicationConfiguration.isGoogleAnalyticsEnabled) return
            val params = Bundle().apply {
                putString("screen_name", screenName)
                putString("module", module)
            }

            if (firebaseAnalytics == null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            firebaseAnalytics?.logEvent("module_dismiss", gaParamMaxLengthCheck(params))
        }
    }
}
