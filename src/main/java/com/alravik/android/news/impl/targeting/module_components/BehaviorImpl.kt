/*
 * Builds behavior qualifiers from a targeting map and matches only when all of them accept the
 * context, so an empty list matches. Each recognised key adds one anonymous qualifier that keeps
 * the key's value and evaluates it only when qualifies runs, reading subscription state, support
 * flags and stored toast counts.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Behavior
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.supports
import com.alravik.android.subscriptions.SubscriptionManager

class BehaviorImpl: Behavior {
    /**
     * Calling transform again appends to this list rather than replacing it.
     */
    var qualifiers = mutableListOf<Behavior.Qualifier>()

    //region Qualifiable Impl
    override fun qualifies(context: Context): Boolean =
            qualifiers.all { it.qualifies(context) }
    // endregion

    // region transformable impl
    override fun transform(input: Map<String, Any>?): Behavior = this.apply {
        TransformUtil.transform({ data ->
            data["adFreeMode"]?.let {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        // Matches when the captured flag equals the inverse of
                        // supports("notAdFree"); a non-Boolean value throws here at qualify time,
                        // not during transform.
                        return (it as Boolean) == !supports("notAdFree")
                    }
                })
            }
            data["subscribed"]?.let {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        val qualifies = it as Boolean

                        // check test data
                        testSubscribed?.let { testSubscribed ->
                            return qualifies == testSubscribed
                        }

                        // With access control inactive this qualifier fails for both true and
                        // false, so subscribed set to false does not match non-subscribers then.
                        return if (SubscriptionManager.isAccessControlActive()) {
                            qualifies == SubscriptionManager.hasSubscriptionAccess(context)
                        } else {
                            false
                        }
                    }
                })
            }

            data["secondCadence"]?.let {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        // A test cadence config, when set, replaces the app configuration for this
                        // check.
                        val config = CapabilityImpl.testCadenceConfig
                            ?: ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.secondaryAdFreeToastConfig

                        val primaryToastComplete = PreferencesManager.isPrimaryAdFreeToastComplete(context)
                        val toastViewsBelowLimit = primaryToastComplete &&
                                PreferencesManager.getSecondaryAdFreeToastCount(context) < config.toastViewLimit
                        val toastDismissalBelowLimit = primaryToastComplete &&
                                PreferencesManager.getSecondaryAdFreeToastDismissalCount(context) < config.toastDismissalCount

                        // Both limits require the primary toast to be complete; with it complete,
                        // 2 of 3 views and 0 of 1 dismissals gives true, matching a value of true.
                        return it == (toastViewsBelowLimit && toastDismissalBelowLimit)
                    }
                })
            }

            data["recentSubscriptionCancellation"]?.let {
                qualifiers.add(object : Behavior.Qualifier {
                    override fun qualifies(context: Context): Boolean {
                        val adFreeUserSubscription = PreferencesManager.getAdFreeUserSubscription(context)
                        val eligibleForRetarget = SubscriptionManager.isEligibleForRetarget(context)

                        // All three conditions must hold, and the captured value is not compared
                        // against them.
                        return supports("notAdFree") &&
                                adFreeUserSubscription &&
                                eligibleForRetarget
                    }
                })
            }
        }, input, this::class.java.simpleName)
    }
    // endregion

    companion object {
        /**
         * When non-null, the subscribed qualifier compares against this and skips
         * SubscriptionManager.
         */
        var testSubscribed: Boolean? = null
    }
}
