package com.alravik.android.news.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.subscriptions.SubscriptionManager
import com.google.firebase.analytics.FirebaseAnalytics
import com.urbanairship.analytics.CustomEvent
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.Locale

class AnalyticsUtility {
    companion object {
        private var screenName: String? = null
        private var firebaseAnalytics: FirebaseAnalytics? = null

        @JvmStatic
        fun trackLocalFreeTrialModalAction(context: Context?, status: String, isEligibleForRetarget: Boolean) {
            // The event name depends on the flag, e.g. "localretargetmodal|<status>" or
            // "localfreetrialmodal|<status>".
            trackGenericEvent(
                (if (isEligibleForRetarget) "localretargetmodal" else "localfreetrialmodal") + "|" + status,
                LinkedHashMap(), true, context
            )
        }

        @JvmStatic
        fun trackShare(
            shareFrom: ActivityShare.ShareFrom?,
            type: String,
            packageName: String,
            assetId: String,
            context: Context?
        ) {
            var section = "article"
            // A null shareFrom keeps the default "article" section.
            if (shareFrom != null) {
                section = when (shareFrom) {
                    ActivityShare.ShareFrom.ARTICLE_BOTTOM -> "article|Bottom"
                    ActivityShare.ShareFrom.PUSH_ALERT -> "notification"
                    ActivityShare.ShareFrom.FRONT -> "sectionFront"
                    else -> "article"
                }
            }
            // The name is lowercased after joining. A FRONT share therefore yields
            // "share|sectionfront|<package>|<type>", all in lower case.
            val eventName = OmnitureTracker.pipeDelimit(
                localyticsToOmnitureTag("Share"),
                section,
                packageName,
                type
            ).lowercase(Locale.US)
            // With a null context no share event is sent.
            context?.let { trackAction(eventName, it) }
        }

        @JvmStatic
        fun trackGallerySwipe(direction: String, context: Context?) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap(1)
            attrs["direction"] = direction
            trackGenericEvent("Gallery Swipe", attrs, false, context)
            // The swipe count is updated even when the context is null and no event was tracked.
            RealmDb.updateGallerySwipeCount()
        }

        @JvmStatic
        fun trackTopCarouselSwipe(slot: Int, context: Context?) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap(1)
            attrs["slot"] = slot.toString()
            trackGenericEvent("Top Carousel Swipe", attrs, false, context)
        }

        @JvmStatic
        fun trackLocalPublicationSelected(context: Context?, vararg publicationNames: String) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            for (i in publicationNames.indices) {
                attr["publication" + (i + 1)] = publicationNames[i]
            }
            trackGenericEvent("Local Publication Selected", attr, false, context)
            if (context != null) {
                // GA receives only the last publication name, while the generic event carries all
                // of them numbered from 1, as publication1, publication2 and so on.
                gaPublicationInteraction(context, "add", publicationNames[publicationNames.size - 1])
            }
        }

        @JvmStatic
        fun trackLocalPublicationRemoved(context: Context?, publicationName: String) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["publication"] = publicationName
            trackGenericEvent("Local Publication Remove", attr, false, context)
            if (context != null) {
                gaPublicationInteraction(context, "remove", publicationName)
            }
        }

        @JvmStatic
        fun trackLocalPromoSelected(context: Context?) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["promo"] = "select"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackLocalPromoClosed(context: Context?) {
            val attr: LinkedHashMap<String, String> = LinkedHashMap(1)
            attr["promo"] = "close"
            trackGenericEvent("Local Publication Selection", attr, false, context)
        }

        @JvmStatic
        fun trackAppRatingPrompt(type: Int, context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            // An unlisted type adds no "action" attribute, but the event is still sent.
            when (type) {
                0 -> atts["action"] = "no"
                1 -> atts["action"] = "yes"
                2 -> atts["action"] = "rate"
                3 -> atts["action"] = "rate|remind"
                4 -> atts["action"] = "feedback"
                5 -> atts["action"] = "feedback|remind"
                6 -> atts["action"] = "noaction"
                7 -> atts["action"] = "dismiss"
            }
            trackGenericEvent("Ratingprompt", atts, false, context)
        }

        @JvmStatic
        fun trackBigStoryArticle(context: Context, position: Int) {
            // Positions below 1 send plain "bigStory", while position 3 sends "bigStory|tile3".
            trackGenericEvent(
                "bigStory"
                    + if (position >= 1) "|tile" + position
                    else "",
                context
            )
        }

        @JvmStatic
        fun trackLoadMore(context: Context, size: Int) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["count"] = size.toString()
            trackGenericEvent("Load More", atts, false, context)
        }

        @JvmStatic
        fun trackContinuousLoadMore(context: Context, size: Int) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["count"] = size.toString()
            trackGenericEvent("Continuous Load More", atts, false, context)
        }

        @JvmStatic
        fun trackSettingsNightmode(on: Boolean, context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = if (on) "on" else "off"
            trackGenericEvent("Settings | Nightmode", atts, false, context)

            // The action is read back from the map so GA gets exactly the value sent in the
            // generic event.
            val action = atts["action"]
            if (action != null && context != null) {
                gaNightModeInteraction(context, action)
            }
        }

        @JvmStatic
        fun trackOfflineReadingStart(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update all sections"
            trackGenericEvent("Offline", atts, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunch(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|download"
            trackGenericEvent("offline|updateonlaunch|download", atts, false, context)
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOn(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|on"
            trackGenericEvent("offline|updateonlaunch|on", atts, false, context)
            // The GA interaction is only reported when a context exists. The generic event is
            // attempted regardless.
            context?.let { gaOfflineReadingInteraction(it, "on") }
        }

        @JvmStatic
        fun trackOfflineReadingStartOnLaunchTurnedOff(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update on launch|off"
            trackGenericEvent("offline|updateonlaunch|off", atts, false, context)
            context?.let { gaOfflineReadingInteraction(it, "off") }
        }

        @JvmStatic
        fun trackOfflineReadingCancel(context: Context?) {
            val atts: LinkedHashMap<String, String> = LinkedHashMap()
            atts["action"] = "update all sections|cancel"
            trackGenericEvent("Offline", atts, false, context)
        }

        @JvmStatic
        fun trackArticleRecircClicked(context: Context?, assetId: String, position: Int) {
            val attrs: LinkedHashMap<String, String> = LinkedHashMap()
            attrs["Asset ID"] = assetId
            attrs["Position"] = position.toString()
            trackGenericEvent("Recirc", attrs, false, context)
        }

        /**
         * Strips all whitespace and lowercases, so "Load More" becomes "loadmore".
         */
        private fun localyticsToOmnitureTag(localyticsTag: String) =
            "\\s".toRegex().replace(localyticsTag, "").lowercase(Locale.US)

        @JvmStatic
        fun uaCustomEvent(
            context: Context,
            content: Content?,
            contentId: String?,
            eventName: String,
            alertMessage: String?,
            alertId: String?
        ) {
            val cibBuidler = CustomEvent.Builder(eventName)
            val bundle = Bundle()
            if (alertMessage != null) {
                cibBuidler.addProperty("notification_push_title", alertMessage)
                bundle.putString("notification_push_title", alertMessage)
            }
            if (alertId != null) {
                cibBuidler.addProperty("notification_push_id", alertId)
                bundle.putString("notification_push_id", alertId)
            }
            if (content != null) {
                cibBuidler.addProperty("content_type", content.contentType.canonicalName)
                cibBuidler.addProperty("ssts", content.classification.toString())
                cibBuidler.addProperty("ssts_section", content.classification.section)
                cibBuidler.addProperty("ssts_subsection", content.classification.subsection)
                cibBuidler.addProperty("ssts_topic", content.classification.topic)
                cibBuidler.addProperty("ssts_subtopic", content.classification.subtopic)

                bundle.putString("content_type", content.contentType.canonicalName)
                bundle.putString("ssts", content.classification.toString())
                bundle.putString("ssts_section", content.classification.section)
                bundle.putString("ssts_subsection", content.classification.subsection)
                bundle.putString("ssts_topic", content.classification.topic)
                bundle.putString("ssts_subtopic", content.classification.subtopic)
            }
            if(contentId != null) {
                cibBuidler.addProperty("content_id", contentId)
                bundle.putString("content_id", contentId)
            }
            val config = ApplicationConfiguration.getAppConfig(context)
            if(config.isFireflyConfigured()) {
                // This is the remaining metered views, not the used ones. For example, a max of 10
                // with 3 used gives 7. The max depends on the logged-in state, so the same usage
                // can yield different values.
                val lifeTimeViews : Int = PreferencesManager.getMaxMeteredContentViews(context, SubscriptionManager.isLoggedIn(context)) - PreferencesManager.getUsedMeteredContentViews(context)
                cibBuidler.addProperty("paywall_status", lifeTimeViews)
                bundle.putInt("paywall_status", lifeTimeViews )
            }

            val gupUser = SubscriptionManager.getGupUser(context)
            // credit_status is added only when both expiration month and year parse as integers. A
            // missing or non-numeric field leaves the property out entirely.
            gupUser?.creditCardExpirationMonth?.toIntOrNull()?.let { month ->
                gupUser.creditCardExpirationYear?.toIntOrNull()?.let { year ->
                        val today = Calendar.getInstance()
                        val expirationDateCal = Calendar.getInstance()
                        // Calendar months are zero-based, so the parsed month is shifted down by
                        // one. A stored "3" becomes index 2, which is March. The day is pinned to
                        // the 1st so the result measures up to the start of the expiry month.
                        expirationDateCal.set(year, month - 1, 1)
                        val expirationDateMilli =
                            expirationDateCal.timeInMillis
                        //Calculate the number of days before the month of CC expiration
                        val monthBuffer = (expirationDateMilli - today.timeInMillis) / 86400000
                        cibBuidler.addProperty("credit_status", monthBuffer)
                        bundle.putLong("credit_status", monthBuffer)
                }
            }

            var subscriptionStatus = SubscriptionManager.getCurrentSubscriptionStatus(context)

            // Access to the "ad_free" feature overrides whatever status the subscription manager
            // reported.
            if(SubscriptionManager.hasFeatureAccess(context, "ad_free"))
                subscriptionStatus = "Subscribed"

            cibBuidler.addProperty("subscription_status", subscriptionStatus)
            cibBuidler.addProperty("has_gup_subscription", SubscriptionManager.hasGupAccess(context))
            cibBuidler.addProperty("has_app_subscription", SubscriptionManager.hasSubscriptionAccess(context))
            cibBuidler.addProperty("app_launches", PreferencesManager.getAppLaunchCount(context))

            bundle.putString("subscription_status", subscriptionStatus)
            bundle.putBoolean("has_gup_subscription", SubscriptionManager.hasGupAccess(context))
            bundle.putBoolean("has_app_subscription", SubscriptionManager.hasSubscriptionAccess(context))
            bundle.putInt("app_launches", PreferencesManager.getAppLaunchCount(context))

            val referrer = PreferencesManager.getInstallReferrer(context)
            // The install referrer is treated as an "&"-separated query string. Each piece is
            // split at its first "=", so "a=b=c" gives key "a" and value "b=c". Pieces without "="
            // are skipped, and so is the single piece an empty referrer produces.
            referrer.split("&")
                .forEach {
                    if (it.contains("=")) {
                        cibBuidler.addProperty(it.substring(0, it.indexOf("=")), it.substring(it.indexOf("=") + 1))
                        bundle.putString(it.substring(0, it.indexOf("=")), it.substring(it.indexOf("=") + 1))
                    }
                }

            var alertTags = ""
            AlertTagsManager.getAllAlertTags(context).values.forEach{
                // Every alert tag is sent to Urban Airship as a boolean, whether on or off. Only
                // the enabled tags go into the GA segment string.
                tag -> cibBuidler.addProperty(tag.analyticsName, PreferencesSynchKeeper.getBooleanPreference(context, tag.prefKey))
                if(PreferencesSynchKeeper.getBooleanPreference(context, tag.prefKey)){
                    if(alertTags.length == 0) {
                        alertTags = tag.analyticsName
                    } else{
                        alertTags = "$alertTags|${tag.analyticsName}"
                    }
                }
            }
            // Enabled tags are pipe-joined in map iteration order, e.g. "breaking|sports".
            // "noalertselected" is used when none are on.
            bundle.putString("notification_push_segments", if(alertTags.length!=0)alertTags else "noalertselected")

            try {
                val pInfo: PackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val version = pInfo.versionName
                // app_version is added only to the Urban Airship event, never to the GA bundle. If
                // the package lookup fails, the property is left out.
                cibBuidler.addProperty("app_version", version)
            } catch (e: PackageManager.NameNotFoundException) {

            }
            // The Urban Airship event is always sent first. The GA branch below only mirrors it
            // when enabled.
            cibBuidler.build().track()
            //---- Send the analytics event to GA ----
            val appConfig = ApplicationConfiguration.getAppConfig(context)
            // "content_view" is never forwarded to GA from here. The screen name is whatever was
            // last stored in the companion and may be null.
            if (appConfig.isGoogleAnalyticsEnabled && eventName != "content_view") {
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
                // The FirebaseAnalytics instance is created lazily on first use and then reused
                // for later events.
                if(firebaseAnalytics == null) {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(context)
                }
                // The bundle goes through gaParamMaxLengthCheck before logging, so GA may receive
                // trimmed parameters.
                firebaseAnalytics?.logEvent(eventName, gaParamMaxLengthCheck(bundle))
            }
        }

        private fun trackLogin (context: Context?, userId: String){
            // The login state is sent to GA as the string "true". userId is not used here.
            context?.let { setGaLoggedIn(it, "true") }
        }
    }
}
