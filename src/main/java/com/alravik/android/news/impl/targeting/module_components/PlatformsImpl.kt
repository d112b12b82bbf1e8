/*
 * Decides whether the Android device passes a per-platform segment. transform records which
 * platforms the map names and checks the optional Android min/max SDK bounds, and included reads
 * those flags. The flags only ever move one way, so calling transform again on the same instance
 * keeps earlier results.
 */
package com.alravik.android.news.impl.targeting.module_components

import android.os.Build
import com.alravik.android.news.entities.targeting.Audience

class PlatformsImpl : Audience.Segments.Platform {
    var iosIncluded = false
    var androidIncluded = false
    var withinVersionLimits = true

    override fun included(): Boolean {
        // A segment naming only iOS excludes this device, one naming no platform includes it, and
        // one naming Android depends on the version check.
        return if (iosIncluded && !androidIncluded) {
            false
        } else if (!iosIncluded && !androidIncluded) {
            true
        } else {
            withinVersionLimits
        }
    }

    override fun transform(input: Map<String, Any>?): Audience.Segments.Platform {
        with(input) {
            this?.run {
                if (this["android"] != null) {
                    @Suppress("UNCHECKED_CAST")
                    val androidPlatform = this["android"] as Map<String, String>
                    androidIncluded = true
                    val minVersion = androidPlatform["min"]
                    minVersion?.run {
                        // A bound that is not an integer gives null and is ignored. Example: min
                        // "24" on SDK 23 clears withinVersionLimits.
                        val min = minVersion.toIntOrNull()
                        println(Build.VERSION.SDK_INT)
                        min?.let { minVersion ->
                            if (minVersion > getVersion()) withinVersionLimits = false
                        }
                    }
                    val maxVersion = androidPlatform["max"]
                    maxVersion?.run {
                        val max = maxVersion.toIntOrNull()
                        max?.let { maxAppVersion ->
                            if (maxAppVersion < getVersion()) withinVersionLimits = false
                        }
                    }
                }
                if (this["ios"] != null) {
                    iosIncluded = true
                }
            }
        }

        return this
    }

    private fun getVersion(): Int{
        if (testSDKVersion != -1) return testSDKVersion
        return Build.VERSION.SDK_INT
    }

    companion object {
        // -1 means the device's own SDK level is used
        var testSDKVersion = -1
    }
}
