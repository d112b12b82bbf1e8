/*
 * Declares audience targeting as nested criteria, namely segments with markets, capabilities and
 * platforms, plus the string keys that name each part of the input map. Each level is a
 * Transformer from a string-keyed map to its own interface type, and each exposes its own include
 * or perform check.
 */
package com.alravik.android.news.entities.targeting

import android.content.Context
import com.alravik.android.content.Transformer

/**
 * Audience targeting criteria.
 */
interface Audience : Transformer<Map<String, Any>?, Audience> {

    /**
     * Evaluate to include or exclude all of the segments.
     *
     * @return Value of property 'include'. Otherwise, false
     */
    fun include(): Boolean

    /**
     * Contains audience segments.
     */
    interface Segments : Transformer<Map<String, *>, Segments> {

        /**
         * Tells whether the segments as a whole include or exclude the user.
         */
        fun include(): Boolean

        interface Market : Transformer<Map<String, Any>?, Market> {
            fun include(): Boolean

            /**
             * These are the key and word names for a market entry: TYPE, LIST, and the words
             * INCLUDE and EXCLUDE.
             */
            companion object {
                const val TYPE = "type"
                const val INCLUDE = "include"
                const val EXCLUDE = "exclude"
                const val LIST = "list"
            }
        }

        interface Capability : Transformer<Map<String, Any>?, Capability> {
            /**
             * The context is nullable, so implementations must cope with being called without one.
             */
            fun canPerform(context: Context?): Boolean

            companion object {
                const val NAME = "name"
                const val ENABLED = "enabled"
                /**
                 * SUBSCRIBED, SECOND_CADENCE and AD_FREE_MODE match the same strings declared in
                 * Behavior's companion.
                 */
                @Deprecated("Moved to Behavior in version 1.1")
                const val SUBSCRIBED = "subscribed"
                const val SUBSCRIPTION_TYPE = "subscriptionType"
                @Deprecated("Moved to Behavior in version 1.1")
                const val SECOND_CADENCE = "secondCadence"
                @Deprecated("Moved to Behavior in version 1.1")
                const val AD_FREE_MODE = "adFreeMode"
                const val AR_SUPPORTED = "arSupported"
                const val AD_FREE_SUPPORTED = "adFreeSupported"
            }
        }

        interface Platform : Transformer<Map<String, Any>?, Platform> {
            /**
             * Named included(), unlike the include() on its sibling interfaces.
             */
            fun included(): Boolean

            companion object {
                const val ANDROID = "android"
                const val IOS = "ios"
                const val MAX_VERSION = "max"
                const val MIN_VERSION = "min"
            }
        }

        /**
         * Keys for segment fields. Note that CAPABILITY maps to the plural "capabilities".
         */
        companion object {
            const val MIN_APP_VERSION = "minAppVersion"
            const val MAX_APP_VERSION = "maxAppVersion"
            const val DEVICES = "devices"
            const val PHONE = "phone"
            const val TABLET = "tablet"
            const val PLATFORMS = "platforms"
            const val MARKETS = "markets"
            const val CAPABILITY = "capabilities"
        }
    }

    companion object {
        const val SEGMENTS = "segments"
    }
}
