package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.subscriptions.SubscriptionManager
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.TimeZone

// This file shows part 8 of 11 of the AnalyticsUtility class. This part holds the
// analytics helpers for front oembeds, subscribe and sign-in events, Adjust setup,
// Firebase user properties, and screen view logging.
// Members used here that are declared in other parts:
//   fun trackAction(action: String, context: Context, contextData: HashMap<String, String>)
//   fun trackAction(action: String, context: Context)
//   fun trackGenericEvent(tag: String, context: Context?)
//   fun trackGenericEvent(tag: String, attr: LinkedHashMap<String, String>, useVarsForOmniture: Boolean, context: Context?)
//   fun uaCustomEvent(context: Context, content: Content, contentId: String, eventName: String, alertMessage: String?, alertId: String?)
//   private fun trackLogin(context: Context?, userId: String?)
//   fun setContentParams(context: Context, content: Content, params: Bundle): Bundle
//   fun gaLogin(context: Context, validation: String, failureReason: String?)
//   fun gaPromotionClick(context: Context, sku: String?, creativeName: String, creativeSlot: String)
//   fun setGaLoggedIn(context: Context, loggedIn: String)
//   fun gaParamMaxLengthCheck(params: Bundle): Bundle
class AnalyticsUtility {

    companion object {

        private var firebaseAnalytics: FirebaseAnalytics? = null

        private var previousScreenViewbundle: Bundle = Bundle()

        private var screenName: String = ""

        private val loadMorePositionMap: MutableMap<String, Int> = HashMap()

        @JvmStatic
        fun trackFrontOembed(context: Context?, frontName: String, position: Int, oembedId: String) {
            // The capacity of 1 is only an initial size. The map grows to hold all three entries.
            val map = LinkedHashMap<String, String>(1)
            map["front"] = frontName
            map["position"] = position.toString()
            map["oembedId"] = oembedId
            trackGenericEvent("Front Oembed", map, false, context)
        }

        private fun getLandingPageOmnitureCategory(omnitureCategory: OmnitureCategory): String {
            return "landing|" + omnitureCategory.canonicalName
        }

        @JvmStatic
        fun trackSubscribeClickedEvent(location: String, context: Context?) {
            val map = LinkedHashMap<String, String>(1)
            map["location"] = location
            trackGenericEvent("subscribelink", map, false, context)
            // gaPromotionClick needs a non-null context. Without one, only the generic event is
            // sent.
            if (context != null) {
                gaPromotionClick(context, SubscriptionManager.getCurrentSku(context), "subscribelink", location)
            }
        }

        @JvmStatic
        fun trackSubscribePremiumClickedEvent(context: Context?) {
            trackGenericEvent("subscribelink|premium", context)
            if (context != null) {
                gaPromotionClick(context, SubscriptionManager.getCurrentSku(context), "subscribelink|premium", "premium")
            }
        }

        @JvmStatic
        fun trackSignInClickedEvent(location: String, context: Context?) {
            val map = LinkedHashMap<String, String>(1)
            map["location"] = location
            trackGenericEvent("signinlink", map, false, context)
        }

        @JvmStatic
        fun trackSignInSuccess(userId: String?, context: Context?) {
            // trackLogin runs before the null check, so it still gets called when context is null.
            trackLogin(context, userId)
            if (context != null) {
                setGaLoggedIn(context, "true")
                trackAction("signinsuccess", context)
                // The anonymous id is null when there is no GUP user. It is passed on to
                // setUserProperty as null.
                setGaGupId(context, SubscriptionManager.getGupUser(context)?.anonymousId)
                gaLogin(context, "success", null)
            }
        }

        @JvmStatic
        fun trackSignOut(context: Context) {
            setGaLoggedIn(context, "false")
        }

        @JvmStatic
        fun trackSignInFailed(context: Context?) {
            trackGenericEvent("signinfail", context)
        }

        @JvmStatic
        fun trackSubscribeSuccess(context: Context?) {
            // Adjust is tracked only when it is enabled in the app config. The subscribesuccess
            // action is sent either way whenever context is non-null.
            if (context != null && ApplicationConfiguration.getAppConfig(context).isAdjustEnabled(context)) {
                val appConfig = ApplicationConfiguration.getAppConfig(context)
                // Looks up the Adjust token for the subscription start key. The token is null when
                // that key is missing from adjustTokens.
                val token = appConfig.adjustTokens[context.resources.getString(R.string.adjustSubscriptionStartKey)]
                Adjust.trackEvent(AdjustEvent(token))
            }
            if (context != null) {
                trackAction("subscribesuccess", context)
            }
        }

        @JvmStatic
        fun trackSubscribeFailed(context: Context?) {
            trackGenericEvent("subscribefail", context)
        }

        // Reports how many metered articles remain; only filled in for metered paywalls
        private fun buildPaywallMeterCountData(context: Context?, key: String): Map<String, String> {
            val map = HashMap<String, String>()
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = appConfig.getFireFlyConfig()
            // Throws when the app config has no Firefly config. Non-metered paywalls return an
            // empty map.
            if (fireflyConfig!!.getPaywallType() == FireflyConfig.PayWallType.METER) {
                // Throws when context is null, and only on the metered path.
                val maxViews = PreferencesManager.getMaxMeteredContentViews(context!!, SubscriptionManager.isLoggedIn(context))
                // For example, max 10 and used 3 gives "7". Used 0 gives "nothitpaywall", and used
                // 10 or more gives "nofreearticlesremaining". A user with access is "authorized"
                // whatever the count is.
                val remaining = maxViews - PreferencesManager.getUsedMeteredContentViews(context)
                if (SubscriptionManager.hasAccess(context)) {
                    map[key] = "authorized"
                } else if (remaining == maxViews) {
                    map[key] = "nothitpaywall"
                } else if (remaining <= 0) {
                    map[key] = "nofreearticlesremaining"
                } else {
                    map[key] = remaining.toString()
                }
            }
            return map
        }

        private fun buildPaywallStatusData(context: Context?, content: Content?, key: String): Map<String, String> {
            val map = HashMap<String, String>()
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = appConfig.getFireFlyConfig()
            // Only non-promo text content can be gated. Every other item, and a null item, is
            // "free".
            if (content != null && content.contentType == Content.ContentType.TEXT && !content.isPromo) {
                if (!fireflyConfig!!.isFireflyDisabled()) {
                    // This cast depends on TEXT content always being an Article.
                    val article = content as Article
                    if (Utils.isArticleMetered(article)) {
                        if (!SubscriptionManager.hasAccess(context!!)) {
                            // A metered article shows a "snippet" only when neither the meter nor
                            // an earlier view of the article lets the user through.
                            if (!Utils.isPaywallDisabledByMeter(context, content) &&
                                !Utils.isPaywallDisabledByPreviousView(context, article)
                            ) {
                                map[key] = "snippet"
                            } else {
                                map[key] = "full"
                            }
                        } else {
                            map[key] = "full"
                        }
                    } else {
                        map[key] = "full"
                    }
                } else {
                    map[key] = "free"
                }
            } else {
                map[key] = "free"
            }
            return map
        }

        @JvmStatic
        fun initAdjust(context: Context) {
            val appToken = context.resources.getString(R.string.adjustAppTokenKey)
            // The environment is always "production".
            val config = AdjustConfig(context, appToken, "production")
            // An empty adjustInfo1 means no app secret is set. Otherwise all four adjustInfo
            // strings must parse as longs, or valueOf throws NumberFormatException.
            if (context.resources.getString(R.string.adjustInfo1) != "") {
                val info1 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo1))
                val info2 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo2))
                val info3 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo3))
                val info4 = java.lang.Long.valueOf(context.resources.getString(R.string.adjustInfo4))
                config.setAppSecret(1L, info1, info2, info3, info4)
            }
            Adjust.onCreate(config)
        }

        @JvmStatic
        fun getLoadMorePosition(id: String): Int {
            // Returns -1 when no position has been stored for the id.
            return loadMorePositionMap[id] ?: -1
        }

        fun setLoadMorePosition(id: String, position: Int) {
            loadMorePositionMap[id] = position
        }

        @JvmStatic
        fun initFirebaseAnalytics(context: Context) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context)
        }

        @JvmStatic
        fun setGaOffsetHours(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            // Whole hours only; integer division truncates toward zero. A +5:30 zone gives "5",
            // and -3:30 gives "-3".
            val offset = String.format("%d", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000)
            // The instance is created lazily in case initFirebaseAnalytics has not run yet.
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.setUserProperty("client_time_zone_offset", offset)
        }

        @JvmStatic
        fun setGaGupId(context: Context, gupId: String?) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.setUserProperty("user_anonymous_id", gupId)
        }

        @JvmStatic
        fun setGaSubscriberStatus(context: Context) {
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }
            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            var status: String? = SubscriptionManager.getCurrentSubscriptionStatus(context)
            // Having the ad_free feature overrides the stored subscription status, matching what
            // gaScreenView sends.
            if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                status = "Subscribed"
            }
            firebaseAnalytics?.setUserProperty("user_status", status)
        }

        private fun screenViewToPhotoGalleryType(screen: String): String? = when (screen) {
            "gallery" -> "standalone"
            "verticalgallery" -> "vertical"
            "inlinegallery", "gallerylandingpage" -> "inline"
            "image" -> "enlarged image"
            else -> null
        }

        @JvmStatic
        fun gaScreenView(
            context: Context,
            content: Content?,
            originatingSection: String?,
            singleUseScreenName: String?,
            galleryIndex: Int?,
            contentType: String?,
            cst: String?,
            galleryTitle: String?
        ) {

            val appConfig = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var bundle = Bundle()

            val resolvedScreenName: String?
            if (singleUseScreenName.isNullOrBlank()) {
                bundle.putString("screen_name", screenName)
                resolvedScreenName = screenViewToPhotoGalleryType(screenName)
            } else {
                bundle.putString("screen_name", singleUseScreenName)
                resolvedScreenName = screenViewToPhotoGalleryType(singleUseScreenName)
            }

            resolvedScreenName?.let {
                bundle.putString("content_photo_gallery_type", it)
            }

            originatingSection?.let {
                bundle.putString("content_originating_section", it)
            }

            content?.let {
                // setContentParams returns the bundle that is used from here on. It may not be the
                // same object.
                bundle = setContentParams(context, it, bundle)
            }

            contentType?.let {
                bundle.putString("content_type", it)
            }

            galleryIndex?.let {
                bundle.putInt("content_photo_gallery_index", it)
            }

            galleryTitle?.let {
                bundle.putString("content_photo_gallery_name", it)
            }

            bundle.putString("page_experience_version", context.getString(R.string.page_experience_version))

            // This is the same truncated whole-hour offset used for the user property.
            val offset = String.format("%d", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000)
            bundle.putString("client_time_zone_offset", offset)

            val currentConfig = ApplicationConfiguration.getAppConfig(context)
            bundle.putString("page_site_code", currentConfig.siteCode)

            // Section and subsection are filled in only for a section front that has no content.
            // This test uses the stored screenName even when singleUseScreenName overrode it in
            // the bundle.
            if (content == null && screenName == "section front") {
                val currentSection = ActivityNavigation.getCurrentSection()
                currentSection?.let {
                    val sectionToUse = it.analyticsTrackingName
                    sectionToUse?.let {
                        bundle.putString("content_ssts_section", it.toLowerCase())
                    }
                }
                val currentModule = ActivityNavigation.getCurrentModule()
                currentModule?.let {
                    val moduleToUse = it.displayName
                    moduleToUse?.let {
                        // The module name is lowercased and stripped of spaces, e.g. "Top Stories"
                        // becomes "topstories".
                        bundle.putString("content_ssts_subsection", it.toLowerCase().replace(" ", ""))
                    }
                }
            }

            val guppy = SubscriptionManager.getGupUser(context)
            val guppyId = guppy?.anonymousId
            guppyId?.let {
                bundle.putString("user_anonymous_id", it)
            }
            val status = SubscriptionManager.getCurrentSubscriptionStatus(context)
            val adFree = SubscriptionManager.hasFeatureAccess(context, "ad_free")
            // Having the ad_free feature reports "Subscribed", whatever the stored status is.
            val subscriberStatus = if (adFree) "Subscribed" else status
            bundle.putString("user_status", subscriberStatus)
            var appliedFireFlyConfig = "nothitpaywall"
            val config = ApplicationConfiguration.getAppConfig(context)
            val fireflyConfig = config.getFireFlyConfig()
            if (null != fireflyConfig) {
                val appConfig = ApplicationConfiguration.getAppConfig(context)
                val fireflyConfig = appConfig.getFireFlyConfig()
                // The paywall has to be enabled and of some type other than NONE. Otherwise the
                // meter state stays "nothitpaywall".
                if (!fireflyConfig!!.isFireflyDisabled() && fireflyConfig.getPaywallType() !== FireflyConfig.PayWallType.NONE) {
                    if (SubscriptionManager.hasAccess(context)) {
                        appliedFireFlyConfig = "authorized"
                    } else {
                        var remainingArticles: Int = PreferencesManager.getRemainingMeteredContentViews(context, SubscriptionManager.isLoggedIn(context))
                        // Zero or negative remaining views are reported as
                        // "nofreearticlesremaining". Any positive count is sent as its number.
                        if (remainingArticles <= 0) {
                            appliedFireFlyConfig = "nofreearticlesremaining"
                        } else {
                            appliedFireFlyConfig = remainingArticles.toString()
                        }
                    }
                }
            }
            bundle.putString("user_meter_state", appliedFireFlyConfig)

            cst?.let {
                // Slashes in the content type are sent as colons, e.g. "news/local" becomes
                // "news:local".
                bundle.putString("content_cst", it.replace('/', ':'))
            }

            if (null == firebaseAnalytics) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }

            // Skip the event when it repeats the previous screen view (the timestamp is ignored)
            previousScreenViewbundle.remove("client_time_of_day")
            // Compared by string form, so two screen views with the same keys and values count as
            // repeats. The stored bundle has its time stamp removed before the check. Because the
            // new bundle is stored before its time stamp is added, that time stamp still has to be
            // removed on the next call.
            if (previousScreenViewbundle.toString().equals(bundle.toString())) {
                return
            }

            // The same Bundle object is stored and then given a time stamp. The next call removes
            // that stamp from it, so only the other keys take part in the repeat check.
            previousScreenViewbundle = bundle
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ (zzz)")
            bundle.putString("client_time_of_day", df.format(Date()))

            // gaParamMaxLengthCheck is applied to the bundle at logging time. The stored bundle
            // used for the repeat check is the one built before that step.
            firebaseAnalytics?.logEvent("screen_view_g", gaParamMaxLengthCheck(bundle))

            if (content != null) {
                // A text item always sends content_view. A photo item sends it only when the
                // gallery index is 2, and a video item only when the stored screenName is "video".
                // uaCustomEvent still runs for every non-null content.
                if (content.contentType == Content.ContentType.TEXT || (content.contentType == Content.ContentType.PHOTOS && galleryIndex == 2) ||
                    (content.contentType == Content.ContentType.VIDEO && screenName == "video")
                ) {
                    firebaseAnalytics?.logEvent("content_view", gaParamMaxLengthCheck(bundle))
                }
                uaCustomEvent(context, content, content.id, "content_view", null, null)
            }
        }
    }
}
