package com.alravik.android.news.utils

import android.content.Context
import android.os.Bundle
import com.android.billingclient.api.SkuDetails
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.subscriptions.SubscriptionManager
import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class AnalyticsUtility {

    companion object {
        /**
         * This is created on first use by whichever call needs it and is then reused by every
         * later call. It stays null until a call gets past the config check.
         */
        private var firebaseAnalytics: FirebaseAnalytics? = null
        /**
         * This value is read into every event as screen_name and may be null, in which case the
         * key holds a null value. Nothing shown here assigns it.
         */
        private var screenName: String? = null

        @JvmStatic
        fun gaVideoResize(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            // Every event method returns here before touching Firebase when analytics is switched
            // off in the app configuration. No Bundle is built and no instance is created in that
            // case.
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            // screen_name goes in first so video-specific params from setVideoParams can override
            // it.
            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                // setVideoParams may return a different Bundle, so the result is reassigned. The
                // content_video keys are written after it and win if the same keys are set there.
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)

            // The instance is created lazily from the caller's Context, so the first tracked event
            // decides which Context is used.
            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_resize", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoMute(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String, muteAction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)
            params.putString("video_mute_action", muteAction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_mute", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoTerminate(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String, completionPercent: String, secondsWatched: Long) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)
            // The seconds watched are sent as a Long, so the String truncation leaves them
            // unchanged.
            params.putLong("video_seconds_watched", secondsWatched)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_terminate", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaVideoAdSkip(context: Context, video: Video?, videoPlayStatus: String, videoAdName: String?,
                          videoType: String, videoSize: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            var params = Bundle()
            params.putString("screen_name", screenName)
            if (video != null) {
                params = setVideoParams(video, params)
            }

            // Set content video params ========
            params.putString("content_video_play_status", videoPlayStatus)
            params.putString("content_video_ad_name", videoAdName)
            params.putString("content_video_type", videoType)
            params.putString("content_video_size", videoSize)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("video_ad_skip", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaNightModeInteraction(context: Context, nightModeInteraction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("night_mode_interaction", nightModeInteraction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("night_mode", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaOfflineReadingInteraction(context: Context, interaction: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("offline_reading_interaction", interaction)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("offline_reading", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaDebug(context: Context, debug: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val params = Bundle()
            params.putString("screen_name", screenName)
            params.putString("debug", debug)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("debug", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun gaPromotionImpression(context: Context, sku: String?, creativeName: String, creativeSlot: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            // getSkuDetails accepts a null sku. A missing lookup result only drops the item name.
            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            // The item name comes from the billing library's SKU title and is left out when the
            // SKU is not found.
            if (skuDetails != null) paramsItem.putString("item_name", skuDetails.title)
            paramsItem.putString("creative_name", creativeName)
            paramsItem.putString("creative_slot", creativeSlot)
            val itemsArray = ArrayList<Bundle>()

            // The item Bundle is trimmed before it goes into the list, because the outer check
            // below does not look inside the list.
            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putParcelableArrayList("items", itemsArray)
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("view_item_list", gaParamMaxLengthCheck(params))

        }

        @JvmStatic
        fun gaPromotionClick(context: Context, sku: String?, creativeName: String, creativeSlot: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) paramsItem.putString("item_name", skuDetails.title)
            paramsItem.putString("creative_name", creativeName)
            paramsItem.putString("creative_slot", creativeSlot)
            val itemsArray = ArrayList<Bundle>()

            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putParcelableArrayList("items", itemsArray)
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("select_content", gaParamMaxLengthCheck(params))

        }

        @JvmStatic
        fun gaSubscriptionImpression(context: Context, sku: String?, name: String, brand: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            // Without SKU details only the id and brand are sent. The name argument is also held
            // back in that case, even though it does not depend on the details.
            if (skuDetails != null) {
                paramsItem.putString("item_name", name)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                // priceAmountMicros holds the price in millionths of the currency unit, so 4990000
                // micros is logged as 4.99.
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)

            val params = Bundle()
            // The item is trimmed here for the same reason: the outer check only sees the nested
            // Bundle as a non-String value.
            params.putBundle("items", gaParamMaxLengthCheck(paramsItem))
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("view_item_list", gaParamMaxLengthCheck(params))

        }

        @JvmStatic
        fun gaSubscriptionClick(context: Context, sku: String?, name: String, brand: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val skuDetails: SkuDetails? = SubscriptionManager.getSkuDetails(sku)
            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) {
                paramsItem.putString("item_name", name)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)

            val params = Bundle()
            params.putBundle("items", gaParamMaxLengthCheck(paramsItem))
            params.putString("screen_name", screenName)

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            // This event and the one below share one Bundle. Whatever is added between the two
            // calls reaches only the later event.
            firebaseAnalytics?.logEvent("add_to_cart", params)

            // This key is added after the first event is logged, so only the second event carries
            // it. Both events are built from the same Bundle.
            params.putString("event_purchase_payment_type", "google pay")
            firebaseAnalytics?.logEvent("select_content", gaParamMaxLengthCheck(params))

        }

        @JvmStatic
        fun gaTransaction(context: Context, orderId: String, sku: String, brand: String, skuDetails: SkuDetails?) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            val paramsItem = Bundle()
            paramsItem.putString("item_id", sku)
            if (skuDetails != null) {
                paramsItem.putString("item_name", skuDetails.title)
                paramsItem.putString("item_category", "digital")
                paramsItem.putString("item_variant", skuDetails.subscriptionPeriod)
                paramsItem.putDouble("price", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                paramsItem.putString("currency", skuDetails.priceCurrencyCode)
            }
            paramsItem.putString("item_brand", brand)
            // A subscription purchase is always counted as a single unit.
            paramsItem.putLong("quantity", 1)

            val itemsArray = ArrayList<Bundle>()
            itemsArray.add(gaParamMaxLengthCheck(paramsItem))

            val params = Bundle()
            params.putBundle("items", paramsItem)
            params.putString("screen_name", screenName)
            params.putString("transaction_id", orderId)
            params.putString("affiliation", brand)
            if(skuDetails != null) {
                // Value and currency are sent only when SKU details are present. Otherwise the
                // purchase event has no amount.
                params.putDouble("value", (skuDetails.priceAmountMicros).toDouble() / 1000000)
                params.putString("currency", skuDetails.priceCurrencyCode)
            }
            params.putString("payment_type", "google pay")

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            firebaseAnalytics?.logEvent("ecommerce_purchase", gaParamMaxLengthCheck(params))
        }

        @JvmStatic
        fun setGaLoggedIn(context: Context, loggedIn: String) {
            val appConfig: ApplicationConfiguration = ApplicationConfiguration.getAppConfig(context)
            if (!appConfig.isGoogleAnalyticsEnabled) {
                return
            }

            if (firebaseAnalytics == null) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            }
            // This sets a user property instead of logging an event, so it attaches to the events
            // that follow.
            firebaseAnalytics?.setUserProperty("user_logged_in", loggedIn)
        }

        /**
         * SOURCE retention means this annotation is not kept in bytecode and only marks values for
         * tools.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class Tabs

        /**
         * SOURCE retention means this annotation is not kept in bytecode and only marks values for
         * tools.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class AppratingPromptType

        // Truncates string values longer than 100 characters in place
        fun gaParamMaxLengthCheck(params: Bundle): Bundle {

            // Walks every top-level key and shortens only String values longer than 100 characters
            // to their first 100; numbers, Longs, Doubles, nested Bundles and lists pass through
            // unchanged. A nested item Bundle is therefore not trimmed here and has to be passed
            // through this function on its own.
            for (key in params.keySet()) {
                val value = params.get(key)
                if (value is String) {
                    val string = value
                    if (string.length > 100) {
                        params.remove(key)
                        // The value is replaced under the same key, so the key set keeps its size.
                        // For example, a 130-character title is stored as its first 100
                        // characters.
                        params.putString(key, string.substring(0, 100));
                    }
                }
            }

            // Returns the same Bundle it was given, so callers may use the result or the argument
            // interchangeably.
            return params
        }
    }
}
