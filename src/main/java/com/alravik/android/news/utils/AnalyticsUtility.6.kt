package com.alravik.android.news.utils

import android.content.Context
import android.util.Log
import com.alravik.android.analytics.OmnitureTracker
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.BodyElement
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.subscriptions.SubscriptionManager
import com.alravik.android.utils.GeneralUtilities
import java.util.Date
import java.util.Locale

@Suppress("KDocMissingDocumentation")
class AnalyticsUtility {

    @Suppress("KDocMissingDocumentation")
    companion object {
        /**
         * While this stays false, the Log.d calls guarded by it never run.
         */
        private  val enableLogging = false

        private val LOG_TAG = this::class.java.simpleName
        /**
         * This holds context queued for the next call that merges originating context data. It is
         * created lazily and emptied by addOriginatingContextData.
         */
        private var wormhole : MutableMap<String, Any>? = null
        /**
         * This stays null until a tab is selected; buildAppSpecificContextData reports it as
         * gnt.tab.
         */
        private var currentTab : String? = null

        /**
         * Some keys are added only when their condition holds. gnt.Location needs includeLatLong,
         * gnt.quietTime needs the quiet-time preference, and gnt.userStatus needs active access
         * control.
         */
        private fun buildAppSpecificContextData(context: Context?, includeLatLong : Boolean, isVideoPresent : Boolean) : MutableMap<String, Any?> {
            val data = HashMap<String, Any?>()
            if(includeLatLong) {
                data.put("gnt.Location", PreferencesManager.getLastKnownLatLongString(context))
            }
            // This passes a fresh two-element Date array; only the first quiet-time string is
            // reported below.
            val quitTimeInterval = PreferencesManager.getQuietTimeInterval(context, arrayOfNulls<Date>(2))
            val qtStrArr = OmnitureTracker.getQtStrings(quitTimeInterval)
            if(PreferencesManager.getQuietTimePref(context)) {
                data.put("gnt.quietTime", qtStrArr[0])

            }
            data.put("gnt.prefs.PushSegments", AlertsHelper.getAlertsString(context))
            data.put("gnt.zag.zip", PreferencesManager.getLastKnownZip(context))
            data.put("gnt.PresenceOfVideo", if(isVideoPresent) "yes" else "no")
            data.put("gnt.tab", currentTab)

            // isPaid stays false when access control is off or the context is null, so only the
            // ad_free feature can then mark the user as subscribed.
            var isPaid : Boolean = false
            if (SubscriptionManager.isAccessControlActive()) {
                if (context != null) {
                    isPaid = SubscriptionManager.hasSubscriptionAccess(context)
                }
                data.put("gnt.userStatus", SubscriptionManager.getCurrentUserLicenseType(context))
            }
            // Either the ad_free feature or paid access is enough for "Subscribed".
            data.put("gnt.subscriptionStatus", if (SubscriptionManager.hasFeatureAccess(context, "ad_free") || isPaid) "Subscribed" else "Not Subscribed")

            return data
        }

        private fun buildSmartEmbedContextData(article: Article?) : Map<String, Any> {
            val data = HashMap<String, Any>()
            // A null article or a null body list returns an empty map, so none of the smartEmbed
            // keys are present at all, not even as zero.
            if(article == null || article.bodyElements == null) {
                return data
            }
            val uniqueProviders = mutableSetOf<String>() //Stores unique provider names in this article
            for (be in article.bodyElements) {
                if (be.type == BodyElement.BodyElementType.ASSET_REFERENCE) {
                    // Asset references are not inspected, so no providers are collected.
                }
            }
            data["gnt.smartEmbedCt"] = 0
            data["gnt.smartEmbedInternalCt"] = 0
            data["gnt.smartEmbedExternalCt"] = 0
            val providersStr = OmnitureTracker.pipeDelimit(*(uniqueProviders.toTypedArray()))
            data["gnt.smartEmbedProvider"] = providersStr
            return data
        }

        /**
         * Set the originating front card context.
         *
         * @param isMedia boolean denoting if this is a media cell
         * @param isLarge boolean denoting if this is a large cell
         * @param isBoosted boolean denoting if this is a boosted cell
         */
        @JvmStatic fun setOriginatingFrontCardContext(isMedia: Boolean, isLarge: Boolean, isBoosted: Boolean) {
            // The map is created on first use so that either setter can run first; both write into
            // the same map.
            if (wormhole == null) {
                wormhole = HashMap<String, Any>()
            }

            val format: String
            val postfix = if (isBoosted) "boosted" else "standard"

            // Large takes priority over media. For example, isLarge=true, isMedia=true and
            // isBoosted=true give "largecell|boosted", and all flags false give "cell|standard".
            if (isLarge) {
                format = "largecell|%s"
            } else if (isMedia) {
                format = "mediacell|%s"
            } else {
                format = "cell|%s"
            }
            wormhole!!["gnt.FrontInfo"] =  String.format(format, postfix)
        }

        @JvmStatic fun setIsGetFlow() {
            if (wormhole == null) {
                wormhole = HashMap<String, Any>()
            }
            wormhole!!["gnt.getFlow"] = "true"
        }

        /**
         * Values queued by the set methods are one-shot: they are copied into info, overwriting
         * any keys of the same name, and then cleared, so a later call only sees values queued
         * after this one.
         */
        private fun addOriginatingContextData(info: MutableMap<String, Any>) : MutableMap<String, Any> {
            if (wormhole != null && !wormhole!!.isEmpty()) {
                info.putAll(wormhole!!)
                wormhole!!.clear()
            }
            // This runs after the merge, so a "true" queued by setIsGetFlow is kept and "false" is
            // only the fallback.
            return addDefaultGetFlowStatus(info)
        }

        private fun addDefaultGetFlowStatus(data: MutableMap<String, Any>) : MutableMap<String, Any> {
           // It adds the key only when absent, so an existing value is never replaced; for
           // example, "true" stays "true".
           if (!data.containsKey("gnt.getFlow")) {
                data.put("gnt.getFlow", "false")
           }
           return data
        }

        /**
         * Only the first colon-separated part is read and treated as minutes. For example, "3:15"
         * gives 3, so "2-4 min"; "1:05:00" gives 1, so "< 2 min"; and "abc" gives "".
         */
        @JvmStatic fun bucketVideoDuration(givenDuration: String): String {
            if (GeneralUtilities.isNull(givenDuration)) {
                return ""
            }

            //Split into the colon-delimited parts
            val colonDelimitedStringArr = givenDuration.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            //we want the minutes (the hours or seconds) don't tell us the duration bucket the video falls into.
            var minutes = -1
            try {
                // Only NumberFormatException is caught; on it, minutes stays at the -1 marker.
                minutes = Integer.parseInt(colonDelimitedStringArr[0])
            } catch (ignored: NumberFormatException) {
                //continue on if a valid integer cannot be made.
            }


            // An input of "-1" also returns "" here, while other negative numbers fall into "< 2
            // min".
            if (minutes == -1) {
                return ""
            } else if (minutes < 2) {
                return "< 2 min"
            } else if (minutes < 4) {
                return "2-4 min"
            } else {
                return "4+ min"
            }
        }

        @JvmStatic fun trackAction(action : String, context:Context, contextData: HashMap<String, String?>? = null) {
            // Krux
            val clientProperties = ApplicationConfiguration.getAppConfig(context)
            // The Krux action is sent only when the app configuration enables it for this context.
            if (clientProperties.isKruxEnabled(context)) {
                kruxAction(context, action)
            }

            RealmDb.trackPageView(action, null, null, "", null, null);

        }

        @JvmStatic fun trackAction(action : String, context:Context) {
            trackAction(action, context, null)
        }



        /** General Localytics Event tracking  */
        @JvmStatic fun trackGenericEvent(tag : String, context:Context?) {
            val omnitureTag = localyticsToOmnitureTag(tag)
            // A null context skips tracking, but the log line below still runs.
            context?.let { trackAction(omnitureTag, it) }

            if (enableLogging) Log.d(LOG_TAG, "Localytics Event " + tag)
        }

        /**
         * With useVarsForOmniture, the raw tag is sent with the attributes as key/value data.
         * Otherwise the converted tag and only the attribute values are joined into one lowercase
         * action string.
         */
        @JvmStatic fun trackGenericEvent(tag : String, attr: LinkedHashMap<String, String>, useVarsForOmniture: Boolean, context:Context?) {
            val omnitureTag = localyticsToOmnitureTag(tag)
            if (useVarsForOmniture) {
                trackGenericOmnitureEventVars(tag, attr, context)
            }
            else {
                trackGenericOmnitureEventPiped(omnitureTag, attr, context)
            }
            if (enableLogging) Log.d(LOG_TAG, "Localytics Event " + tag)
        }

        private fun trackGenericOmnitureEventPiped(tag : String, attr: Map<String, String>, context:Context?) {

            // Keys are dropped and values follow the map's iteration order, so the insertion order
            // of the LinkedHashMap callers build decides the order inside the action string.
            val secondaryTag = OmnitureTracker.pipeDelimit(*(attr.values).toTypedArray())
            val fullAction = OmnitureTracker.pipeDelimit(tag, secondaryTag)
            // Locale.US keeps lowercasing the same on every device locale.
            val action = fullAction.lowercase(Locale.US)
            context?.let { trackAction(action, it) }
        }

        private fun trackGenericOmnitureEventVars(tag: String, attr: Map<String, String>, context: Context?) {
            // Copy the attributes into a HashMap for trackAction.
            val lowercaseAttr : HashMap<String, String?> = HashMap()
            for(key : String in attr.keys) {
                lowercaseAttr[key] = attr[key]
            }

            context?.let { trackAction(tag, it, lowercaseAttr) }
        }

        @JvmStatic fun trackTabSelect(tab : String, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            val tabSection = tab.lowercase(Locale.US)
            contextData["tab"] = tabSection
            trackGenericEvent("tab select", contextData, true, context)
            // The event value is lowercased with Locale.US, but the stored tab and the navigation
            // call use the device locale, so the two can differ under locales with special case
            // rules, such as Turkish "I".
            setCurrentTab(tab.lowercase(Locale.getDefault()))
            context?.let { gaNavigationTab(it, tab.lowercase(Locale.getDefault())) }
        }

        @JvmStatic fun trackNearbyNewsMoreStoriesArticle(context: Context?) {
            trackGenericEvent("article|newsnearyou|download", LinkedHashMap<String, String>(), true, context)
            context?.let { gaModuleDownload(it, "newsnearyou") }
        }

        @JvmStatic fun trackNearbyNewsMoreStoriesDownload(context: Context) {
            trackGenericEvent("module|newsnearyou|download", LinkedHashMap<String, String>(), true, context)

        }

        @JvmStatic fun trackNearbyNewsMoreStoriesOpen(context: Context) {
            trackGenericEvent("module|newsnearyou|open", LinkedHashMap<String, String>(), true, context)
        }

        @JvmStatic fun trackSubsectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("subsections ribbon tap", contextData, true, context)
        }

        @JvmStatic fun trackRecentSectionsRibbonTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("recent sections ribbon tap", contextData, true, context)
        }

        @JvmStatic fun trackNavSectionTap(section: String?, subsection: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            if (subsection != null) {
                val lowercaseSubsection = subsection.lowercase(Locale.US)
                contextData["subsection"] = lowercaseSubsection
            }
            trackGenericEvent("nav section tap", contextData, true, context)
        }

        @JvmStatic fun trackViewMore(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            trackGenericEvent("view more", contextData, true, context)
        }

        @JvmStatic fun trackViewLess(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            if (section != null) {
                val lowercaseSection = section.lowercase(Locale.US)
                contextData["section"] = lowercaseSection
            }
            trackGenericEvent("view less", contextData, true, context)
        }

        @JvmStatic fun trackPushAlertTap(alertContentId: String?, assetContentId: String?, title: String?,
                                         isTopicNotification: Boolean?, context: Context?, category: String?) {
            // The event is sent only when assetContentId, isTopicNotification and category are all
            // non-null. A missing alert id or title is sent as "N/A" instead.
            if (!(assetContentId == null || isTopicNotification == null || category == null)) {
                trackGenericEvent("pushalert", getPushAlertAttributes(alertContentId ?: "N/A", assetContentId, title
                        ?: "N/A", isTopicNotification, context, category), true, context)
            }
        }

        @JvmStatic fun trackPushAlertAction(alertContentId: String,assetContentId: String, title: String,
                                            isTopicNotification: Boolean, actionName: String, context: Context?, category: String) {
            val attributes = getPushAlertAttributes(alertContentId, assetContentId, title, isTopicNotification, context, category)
            // This is added after the base attributes, so it comes last in iteration order.
            attributes.put("gnt.actionname", actionName)
            trackGenericEvent("notificationaction", attributes, true, context)
        }

        private fun getPushAlertAttributes(alertContentId: String, assetContentId: String, title: String,
                                           isTopicNotification: Boolean, context: Context?, category: String) : LinkedHashMap<String, String> {
            val attributes = LinkedHashMap<String, String>()
            attributes["gnt.prestopushid"] = alertContentId
            attributes["gnt.associatedpushid"] = assetContentId
            attributes["gnt.pushtitle"] = title
            attributes["gnt.pushcontentprotectionstate"] =  category
            val alertTopics = AlertsHelper.getAlertsString(context)
            attributes["gnt.prefs.PushSegments"] = alertTopics
            // A false isTopicNotification is reported as "editorial".
            attributes["gnt.notificationtype"] = if (isTopicNotification) "topic" else "editorial"
            return attributes;
        }

        @JvmStatic fun trackVideoCompletion(completionPercent: Int, title: String, id: Long, context: Context?) {
            val contextData = LinkedHashMap<String, String>()
            contextData["gnt.videocompletion"] = "$completionPercent"
            contextData["gnt.videotitle"] = title
            contextData["gnt.videocontentid"] = "$id"
            trackGenericEvent("videocompletion", contextData, true, context)
        }

        @JvmStatic fun trackLoginMenu(context: Context?) {
            trackGenericEvent("Login/Subscribe Menu Accessed", context)
        }

        @JvmStatic fun trackInAppBrowserEvent(section: String?, context: Context?) {
            val contextData = LinkedHashMap<String, String>(1)
            if (section != null) {
                contextData["section"] = section
            }
            // Passing false takes the piped path, so the section is not lowercased here; it is
            // lowercased as part of the joined action string.
            trackGenericEvent("In-app Browser", contextData, false, context)
        }

        @JvmStatic fun trackAdFreeModalAction(context: Context?, status : String) {
            val contextData = LinkedHashMap<String, String>(1)
            contextData["status"] = status
            trackGenericEvent("Ad Free Modal", contextData, true, context)
        }

        @JvmStatic fun trackAdFreeToastAction(context: Context?, status: String, contentType: String, count: Int) {
            val contextData = LinkedHashMap<String, String>(3)
            contextData["status"] = status
            contextData["contenttype"] = contentType
            contextData["count"] = count.toString()
            trackGenericEvent("Ad Free Toast", contextData, true, context)
        }

        @JvmStatic fun trackAdFreeDialogAction(context: Context?, status: String) {
            val contextData = LinkedHashMap<String, String>(1)
            contextData["status"] = status
            trackGenericEvent("Ad Free Prepurchase Dialog", contextData, true, context)
        }
    } // <-- End Companion object
}
