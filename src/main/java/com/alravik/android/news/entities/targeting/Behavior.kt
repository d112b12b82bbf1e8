package com.alravik.android.news.entities.targeting

import android.content.Context
import com.alravik.android.content.Transformer

/**
 * User behavior criteria.
 */
interface Behavior : Transformer<Map<String, Any>?, Behavior> {

    /**
     * Decides if a user qualifies for this behavior.
     *
     * @return true if the user qualifies, false otherwise
     */
    fun qualifies(context: Context) : Boolean

    /**
     * Evaluates if user satisfies behaviour.
     */
    interface Qualifier {
        /**
         * Each qualifier decides one behavior on its own, using the Context.
         */
        fun qualifies(context: Context) : Boolean
    }

    companion object {
        /**
         * Map keys for behavior criteria; subscribed, adFreeMode and secondCadence are also listed
         * as deprecated capability keys.
         */
        const val SUBSCRIBED = "subscribed"
        const val AD_FREE_MODE = "adFreeMode"
        const val RECENT_SUBSCRIPTION_CANCELLATION = "recentSubscriptionCancellation"
        const val SECOND_CADENCE = "secondCadence"
    }
}
