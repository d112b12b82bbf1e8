/*
 * Base class for attribute parsers that fill themselves from a map, with a shared height parser.
 */
package com.alravik.android.news.impl.targeting.templates.configurable_attrs

import com.alravik.android.content.Transformer

abstract class ConfigurableViewAttributes: Transformer<Map<String, Any>, ConfigurableViewAttributes> {
    fun heightParser(rawHeight: String): Int {
        // "12" gives 12, "12.7" gives 12, and "abc" throws IllegalArgumentException.
        return (rawHeight.toIntOrNull() ?: rawHeight.toDoubleOrNull()?.toInt()) ?: throw IllegalArgumentException("cant parse this $rawHeight")
    }
}
