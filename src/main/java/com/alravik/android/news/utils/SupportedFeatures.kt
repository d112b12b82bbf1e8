/*
 * Keeps one process-wide set of feature names that any thread may add to, remove from or query. A
 * list of requirements passes only when every name in it is in the set.
 */
package com.alravik.android.news.utils

import java.util.Collections

/**
 * Features this device and user have at the moment ("AR", "notAdFree", "generalSubscription", ...),
 * added and removed as they are found out while the app runs.
 */
private val supportedFeatures: MutableSet<String> = Collections.synchronizedSet(HashSet())

fun supports(feature: String): Boolean = supportedFeatures.contains(feature)

fun addFeatureSupport(feature: String) {
    supportedFeatures.add(feature)
}

fun removeFeatureSupport(feature: String) {
    supportedFeatures.remove(feature)
}

/** True when every requirement is a supported feature (no requirements: always). */
fun supports(requirements: Collection<String>?): Boolean = requirements == null || requirements.all { supports(it) }

/**
 * This extension compiles to the same JVM signature as supports(Collection), a static method
 * taking one Collection, so it needs its own JVM name.
 */
@JvmName("supportsAll")
fun Collection<String>?.supports(): Boolean = supports(this)
