/*
 * Decides whether the device or user has one named capability and matches when that result equals
 * the configured enabled flag. transform sets the flag, name and subscription type from a map, and
 * transformList builds one instance per map in a list. An unrecognised name evaluates to false, so
 * it matches only when enabled is false.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.content.Context

import com.alravik.android.news.entities.AdFreeToastConfig
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.entities.targeting.Audience
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.supports
import com.alravik.android.subscriptions.SubscriptionManager

/**
 * The capability component, added as a segment to Audience, to match on supported device capability.
 */
class CapabilityImpl : Audience.Segments.Capability {
    /**
     * Expected capability result; a missing enabled key keeps false.
     */
    var isCapable = false
    var name: String = ""
    var subType: String = ""

    // region Qualifiable Impl
    override fun canPerform(context: Context?): Boolean =
        when (name) {
            "adFreeSupported" -> supports("Device capable of subscribing to Ad-Free")
            "arSupported" -> supports("AR")
            "subscribed" -> if (context != null) SubscriptionManager.hasSubscriptionAccess(context) else true
            "adFreeMode" -> !supports("notAdFree") && supports("Device capable of subscribing to Ad-Free")
            "secondCadence" -> {
                // This is the same cadence rule as in BehaviorImpl, where a set testCadenceConfig
                // replaces the app configuration.
                val config = testCadenceConfig
                    ?: ApplicationConfiguration.getAppConfig(context).adFreePromptConfig.secondaryAdFreeToastConfig

                val primaryToastComplete = PreferencesManager.isPrimaryAdFreeToastComplete(context)
                val toastViewsBelowLimit = primaryToastComplete &&
                        PreferencesManager.getSecondaryAdFreeToastCount(context) < config.toastViewLimit
                val toastDismissalBelowLimit = primaryToastComplete &&
                        PreferencesManager.getSecondaryAdFreeToastDismissalCount(context) < config.toastDismissalCount

                // With the primary toast complete, 1 view against a limit of 2 and 1 dismissal
                // against a limit of 1 gives false, because the dismissal count is not below its
                // limit.
                toastViewsBelowLimit && toastDismissalBelowLimit
            }
            else -> false
        }.let { isCapable == it }
    // endregion

    // region transformable impl
    override fun transform(input: Map<String, Any>?): Audience.Segments.Capability = this.apply {
        input?.let { map ->
            map["enabled"]?.let { isCapable = it as Boolean }
            map["name"]?.let { name = it as String }
            map["subscriptionType"]?.let { subType = it as String }
        }
    }
    // endregion

    companion object {
        var testCadenceConfig: AdFreeToastConfig? = null

        /**
         * Each list element must be a map, otherwise the cast throws, and the result is a new
         * list.
         */
        fun transformList(data: List<Any>): List<Audience.Segments.Capability> =
            data.map { raw -> CapabilityImpl().transform(raw as Map<String, Any>) }.toMutableList()
    }

}
