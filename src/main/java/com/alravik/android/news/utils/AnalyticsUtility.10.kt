package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat

// Firebase GA param keys
const val GA_PARAM_CONTENT_TYPE = "content_type"
const val GA_PARAM_PUB_CODE = "page_site_code"
const val GA_PARAM_ADD_OR_REM = "publication_add_or_remove"
const val GA_PARAM_PUB_NAME = "publication_name"
const val GA_PARAM_SCREEN_NAME = "screen_name"
const val GA_PARAM_MODULE = "module"
const val GA_PARAM_TAB_SECTION = "tab_section"
const val GA_PARAM_VIDEO_NAME = "content_video_name"
const val GA_PARAM_VIDEO_DURATION = "content_video_duration"
const val GA_PARAM_CONTENT_ID = "content_id"
const val GA_PARAM_VIDEO_MARKET_NAME = "content_video_market_name"
const val GA_PARAM_DATE_PUBLISHED = "content_date_published"
const val GA_PARAM_VIDEO_PLAYER_TYPE = "content_video_player_type"
const val GA_PARAM_VIDEO_PLAY_STATUS = "content_video_play_status"
const val GA_PARAM_VIDEO_AD_NAME = "content_video_ad_name"
const val GA_PARAM_VIDEO_TYPE = "content_video_type"
const val GA_PARAM_VIDEO_SIZE = "content_video_size"
const val GA_PARAM_VIDEO_PROVIDER = "content_video_provider"
const val GA_PARAM_VIDEO_MILESTONE = "video_milestone"

/**
 * Companion-only holder for Firebase Analytics event helpers. Every public helper first checks the
 * app configuration and returns early when Google Analytics is disabled, so no Bundle is built and
 * no FirebaseAnalytics instance is created in that case.
 */
class AnalyticsUtility {
    companion object {

        /**
         * Created lazily by the first helper that logs an event, then reused by every later call.
         * It is obtained from the context passed to that first call.
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null
        /**
         * Attached to almost every event under GA_PARAM_SCREEN_NAME. It is private and read here
         * as-is, so the key may carry null; Bundle.putString stores a null value rather than
         * skipping the key.
         */
        private var screenName: String? = null

        @JvmStatic
        fun gaModuleDownload(context: Context, module: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_MODULE, module)

            // The config check above runs first, so an app with analytics disabled never touches
            // FirebaseAnalytics.getInstance.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_download", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaModuleArticleTap(context: Context, module: String, content: Content?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_MODULE, module)

            // A second configuration lookup supplies the site code for this event.
            val appConfiguration = ApplicationConfiguration.getAppConfig(context)
            params.putString(GA_PARAM_PUB_CODE, appConfiguration.siteCode)

            // With null content, only the screen, module and site-code keys are sent.
            if (content != null) {
                params = setContentParams(context, content, params)
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_articletap", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaCatchUpModule(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            // This event ignores the stored screenName and always reports the fixed value
            // "caughtup" for both the screen and the content type.
            params.putString(GA_PARAM_SCREEN_NAME, "caughtup")
            params.putString(GA_PARAM_CONTENT_TYPE, "caughtup")

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("module_catch_up", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaWeatherLocationModule(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("weather_location_tap", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaScoreOptions(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("score_options", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaPublicationInteraction(context: Context, publicationAddOrRemove: String, publicationName: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_ADD_OR_REM, publicationAddOrRemove)
            params.putString(GA_PARAM_PUB_NAME, publicationName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("publication_interaction", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNavigateToSection(context: Context, section: String, subsection: String?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString("section", section)

            // The subsection key is omitted entirely when null. The section key is always present.
            if (subsection != null) {
                params.putString("subsection", subsection)
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("navigation_section", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNavigationTab(context: Context, tabSection: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            val params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)
            params.putString(GA_PARAM_TAB_SECTION, tabSection)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("navigation_tab", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoPlay(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            // With a null video, none of the video metadata keys are sent. The status, ad, type
            // and size keys below are still written.
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // These keys are written after setVideoParams and do not overlap with its keys, so
            // neither set overwrites the other.
            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            // A null ad name is stored as a null value under the key, not left out.
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_play", gaParamMaxLengthCheck(params))
        }

        /**
         * Writes video metadata into the given Bundle and returns that same Bundle, so callers'
         * reassignment keeps the same object. Used by every video event helper so they share one
         * key set.
         */
        @JvmStatic
        fun setVideoParams(video: Video, params: Bundle): Bundle {
            params.putString(GA_PARAM_VIDEO_NAME, video.title)
            // Stored as a Long in milliseconds, unlike the other params, which are strings.
            params.putLong(GA_PARAM_VIDEO_DURATION, video.lengthInMs)
            params.putString(GA_PARAM_CONTENT_ID, video.id)
            params.putString(GA_PARAM_VIDEO_MARKET_NAME, video.publicationName)

            // A new formatter is built per call. Month and day are two digits and the year four:
            // the seventh of March gives "03/07/" followed by the year.
            val formatDate = SimpleDateFormat("MM/dd/yyyy")
            // Uses a 12-hour clock with an AM/PM marker. A time of 15:05 gives "03:05 PM". Both
            // formatters use the device's default locale and time zone.
            val formatTime = SimpleDateFormat("hh:mm a")
            params.putString(GA_PARAM_DATE_PUBLISHED, formatDate.format(video.dateCreated.time))
            // This key is a literal rather than a GA_PARAM_ constant.
            params.putString("content_time_published", formatTime.format(video.dateCreated.time))

            params.putString(GA_PARAM_VIDEO_PROVIDER, video.source)
            // No-argument toLowerCase uses the default locale, so the player type string can vary
            // with the device language.
            params.putString(GA_PARAM_VIDEO_PLAYER_TYPE, video.contentType.canonicalName.toLowerCase())

            return params
        }

        @JvmStatic
        fun gaVideoAdStart(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_ad_start", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoPause(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_pause", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoResume(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_resume", gaParamMaxLengthCheck(params))
        }

        /**
         * Same parameter set as the other video events, plus GA_PARAM_VIDEO_MILESTONE.
         */
        @JvmStatic
        fun gaVideoComplete(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String, videoMilestone: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)
            params.putString(GA_PARAM_VIDEO_MILESTONE, videoMilestone)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_complete", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoSeek(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?, videoType: String, videoSize: String) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) return

            var params = Bundle()
            params.putString(GA_PARAM_SCREEN_NAME, screenName)

            if (video != null) {
                params = setVideoParams(video, params)
            }

            params.putString(GA_PARAM_VIDEO_PLAY_STATUS, videoPlayStatus)
            params.putString(GA_PARAM_VIDEO_AD_NAME, videoAdName)
            params.putString(GA_PARAM_VIDEO_TYPE, videoType)
            params.putString(GA_PARAM_VIDEO_SIZE, videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            firebaseAnalytics?.logEvent("video_seek", gaParamMaxLengthCheck(params))
        }
    }
}
