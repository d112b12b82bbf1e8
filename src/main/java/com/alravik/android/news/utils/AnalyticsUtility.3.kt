package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.news.R
import com.alravik.android.news.entities.FireflyConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.subscriptions.SubscriptionTracker
import com.krux.androidsdk.aggregator.KruxEventAggregator
import java.net.URI
import java.net.URISyntaxException
import kotlin.jvm.JvmStatic

/**
 * An abstraction for calling analytics.
 */
class AnalyticsUtility {

    companion object {

        val subscriptionTracker: SubscriptionTracker = SubscriptionTracker()

        private var currentTab: String? = null

        /**
         * Keys with no case below are dropped. "gnt.PrestoTags" and "gnt.Tags" both write
         * "content-keywords", so when both are present the one iterated later wins, which depends
         * on the map's iteration order.
         */
        private fun mapPageToKruxNames(data: Map<String, Any>): Bundle {
            Log.d("krux", "all analytics fields: " + data.toString())
            val bundle = Bundle()
            for ((key, value) in data) {
                when (key) {
                    "gnt.Byline" -> bundle.putString("content-byline", value.toString())
                    "gnt.ContentId" -> bundle.putString("content-id", value.toString())
                    "gnt.PresenceOfVideo" -> bundle.putString("page-has-video", value.toString())
                    "gnt.PrestoTags" -> bundle.putString("content-keywords", value.toString())
                    "gnt.Tags" -> bundle.putString("content-keywords", value.toString())
                    "gnt.Title" -> bundle.putString("content-headline", value.toString())
                    "gnt.canonicalUrl" -> bundle.putString("page-full-url", value.toString())
                    "gnt.ssts.Section" -> bundle.putString("content-ssts-section", value.toString())
                    "gnt.ssts.Subsection" -> bundle.putString("content-ssts-subsection", value.toString())
                    "gnt.ssts.Subtopic" -> bundle.putString("content-ssts-subtopic", value.toString())
                    "gnt.ssts.Topic" -> bundle.putString("content-ssts-topic", value.toString())
                    "gnt.videoDuration" -> bundle.putString("content-video-duration", value.toString())
                }
            }

            return bundle
        }

        @JvmStatic
        fun kruxPageView(pageId: String?, data: Map<String, Any>, context: Context?, cst: String?, url: String?, contentType: String?) {
            // short-circuit all krux stuff if it's disabled
            if (!ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                return
            }

            //map data onto Krux's proprietary properties. To do: make it possible to pass custom values in here instead

            val event = Bundle()
            val user = Bundle()
            val attributes = mapPageToKruxNames(data)

            // The meter state is set only when a paywall is configured and Firefly is on;
            // otherwise every user reports "nothitpaywall". The context is required from here on,
            // so a null context throws here or at the market-name lookup below.
            if (ApplicationConfiguration.getAppConfig(context).fireFlyConfig != null && !ApplicationConfiguration.getAppConfig(context).fireFlyConfig.isFireflyDisabled && ApplicationConfiguration.getAppConfig(context).fireFlyConfig.paywallType != FireflyConfig.PayWallType.NONE) {
                if (SubscriptionManager.hasAccess(context!!)) {
                    user.putString("user-meter-state", "authorized")
                } else {
                    val viewRemaining = PreferencesManager.getRemainingMeteredContentViews(context, SubscriptionManager.isLoggedIn(context))
                    // A remaining count of zero or less reports "nofreearticlesremaining"; a
                    // positive count is sent as its number, e.g. "3".
                    user.putString("user-meter-state", if (viewRemaining <= 0) "nofreearticlesremaining" else viewRemaining.toString())
                }
            } else {
                user.putString("user-meter-state", "nothitpaywall")
            }


            if (cst != null) {
                if (cst.contains("/")) {
                    attributes.putString("content-cst-category", cst.substring(0, cst.indexOf('/')))

                    // Only a second slash gives a topic: for "news/politics/elections" the
                    // category is "news", the subcategory is "news/politics" (everything before
                    // the last slash) and the topic is the whole string. With a single slash, as
                    // in "news/politics", the whole string becomes the subcategory and no topic is
                    // set.
                    if (cst.substring(cst.indexOf('/') + 1).contains("/")) {
                        attributes.putString("content-cst-subcategory", cst.substring(0, cst.lastIndexOf('/')))

                        attributes.putString("content-cst-topic", cst)
                    } else {
                        attributes.putString("content-cst-subcategory", cst)
                    }
                } else {
                    attributes.putString("content-cst-category", cst)
                }
            }
            if (url != null) {
                // This overwrites any "page-full-url" taken from "gnt.canonicalUrl", so an
                // explicit url argument takes precedence.
                attributes.putString("page-full-url", url)

                // A malformed url keeps "page-full-url" but leaves "content-name" and
                // "page-domain" unset.
                try {
                    val uri = URI(url)
                    val path = uri.path
                    val domain = uri.host
                    attributes.putString("content-name", path)
                    attributes.putString("page-domain", domain)
                } catch (e: URISyntaxException) {
                    //if a malformed url is passed, just ignore it
                }


            }
            attributes.putString("page-experience-type", "android")
            user.putString("user-anonymous-id", Utils.getPersistentGuid(context))
            attributes.putString("page-market-name", context!!.resources.getString(R.string.omniture_prod_account))
            attributes.putString("content-type", contentType)

            // "user-status" is added only when access control is active; "user-ad-free" is always
            // sent.
            if (SubscriptionManager.isAccessControlActive()) {
                user.putString("user-status", SubscriptionManager.getCurrentUserLicenseType(context))
            }
            user.putBoolean("user-ad-free", SubscriptionManager.hasFeatureAccess(context, "ad_free"))


            //just append the user topic name
            val topicsString: (FollowedTopic) -> CharSequence = { topic -> topic.topic }
            // The names of the followed topics are joined with the default ", " separator; with no
            // followed topics an empty string is sent.
            user.putString("user-topics", PreferencesManager.getFollowedTopicsList(context).joinToString(transform = topicsString))
            KruxEventAggregator.trackPageView(pageId, attributes, user)
            Log.d("krux", "kruxPageView for $pageId: ${attributes.toString()}${user.toString()}")
        }

        @JvmStatic
        fun kruxAction(context: Context, action: String) {
            val bundle = Bundle()
            bundle.putString("client-action", action)
            // Actions are sent as page views under a fixed page name, with the action in
            // "client-action" and no user bundle.
            KruxEventAggregator.trackPageView("Client Action (Android Native App)", bundle, null)
        }

        @JvmStatic
        fun revokeKruxConsent() {
            // Every consent flag is set to "0"; grantKruxConsent sends the same keys set to "1",
            // so the two sets of keys have to be changed together.
            val consentSettings = Bundle()
            consentSettings.putString("dc", "0")
            consentSettings.putString("al", "0")
            consentSettings.putString("tg", "0")
            consentSettings.putString("cd", "0")
            consentSettings.putString("sh", "0")
            consentSettings.putString("re", "0")
            KruxEventAggregator.consentSetRequest(consentSettings)
        }

        @JvmStatic
        fun grantKruxConsent() {
            val consentSettings = Bundle()
            consentSettings.putString("dc", "1")
            consentSettings.putString("al", "1")
            consentSettings.putString("tg", "1")
            consentSettings.putString("cd", "1")
            consentSettings.putString("sh", "1")
            consentSettings.putString("re", "1")
            KruxEventAggregator.consentSetRequest(consentSettings)
        }

        @JvmStatic
        fun kruxShareEvent(context: Context?, packageName: String) {
            if (context != null && ApplicationConfiguration.getAppConfig(context).isKruxEnabled(context)) {
                //krux bundles have to be item/value
                val attributes = Bundle()
                var appId = ""
                attributes.putString("platform", "android")
                // Matching uses substring checks in this order, so the first matching branch wins;
                // a package name containing both "mail" and "facebook" takes the mail id. "Slack"
                // is matched case-sensitively.
                if (packageName.contains("mail") || packageName.contains("android.gm")) {
                    appId = "M7gwTAFk"
                } else if (packageName.contains("facebook")) {
                    appId = "M7guZTao"
                } else if (packageName.contains("twitter") || packageName.contains("tweet")) {
                    appId = "M7gvo7DG"
                } else if (packageName.contains("linkedin")) {
                    appId = "M7gvCrfc"
                } else if (packageName.contains("instagram")) {
                    appId = "M7gu6RzC"
                } else if (packageName.contains("Slack")) {
                    appId = "M7gvVU58"
                } else if (packageName.contains("whatsapp")) {
                    appId = "M7gwJumk"
                } else if (packageName.contains("messaging")) {
                    appId = "M7gvftYx"
                }

                // Unrecognised share targets leave appId empty and send no event.
                if (appId.length > 0) {
                    kruxEvent(appId, attributes)
                }
            }
        }

        @JvmStatic
        fun kruxEvent(eventId: String?, eventAttributes: Bundle) {
            KruxEventAggregator.fireEvent(eventId, eventAttributes)
        }

        @JvmStatic
        fun setCurrentTab(tabName: String) {
            AnalyticsUtility.currentTab = tabName
        }

        @JvmStatic
        fun trackFront(pageName: String?,
                       isVideoPresent: Boolean,
                       context: Context?,
                       cst: String?) {
            //Omniture
            val contextData = OmnitureTracker.buildFrontContextData(
                OmnitureCategory.FRONT.canonicalName, pageName, null)
            contextData.putAll(AnalyticsUtility.buildAppSpecificContextData(context, true, isVideoPresent))
            // Only the front named "top stories" carries the followed-topics field and is reported
            // to GA as the home front.
            if ("top stories" == pageName) {
                contextData.put("gnt.topicsfollowed", PreferencesManager.getTopicsFollowed(context))
            }

            //Krux
            AnalyticsUtility.kruxPageView(pageName, contextData, context, pageName, null, "front")

            //TQL
            RealmDb.trackPageView(pageName, null, null, "", null, null)

            //GA
            if (context != null) {
                val sectionType = if (pageName == "top stories") "home front" else "section front"
                AnalyticsUtility.gaScreenView(context, null, null, null, null, sectionType, cst, null)
            }
        }
    }

}
