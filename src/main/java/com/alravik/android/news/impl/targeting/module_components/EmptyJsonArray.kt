package com.alravik.android.news.impl.targeting.module_components

/**
 * A list read from the targeting JSON: an empty JSON array clears it, any other value (or an
 * absent key) leaves the list already read in place.
 */
fun emptyJsonArray(value: Any?, current: List<String>): List<String> =
    if (value is Collection<*> && value.isEmpty()) mutableListOf() else current
