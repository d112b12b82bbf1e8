/*
 * Answers Tag Manager custom-variable lookups, where the map's "action" entry chooses between two
 * paths. One fetches a named app value: the build type, the device language or the local clock
 * time. The other checks a supplied current value against a default. Both paths end in the same
 * fallback, so an empty result becomes the default unless the caller sent "default_none" or no
 * default. No state is kept between calls, and the timestamp is formatted anew on each read.
 */
package com.alravik.android.news.utils

import com.google.android.gms.tagmanager.CustomVariableProvider
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class GoogleAnalyticsVariableProvider : CustomVariableProvider {

    // Supplies values for GTM custom variables, falling back to the given default value
    override fun getValue(map: Map<String, Any>): String? {

        // A missing action yields null. A present value that is not a String makes this cast throw
        // ClassCastException.
        val action = map["action"] as String?

        if (action.isNullOrEmpty()) {
            return null
        }

        var value: String? = null
        // "default_none" wins over "default_value". With both keys present the default is null, so
        // empty results come back as null rather than a fallback.
        val defaultValue = if (!map.containsKey(DEFAULT_VALUE) || map.containsKey(DEFAULT_NONE)) {
            null
        } else {
            map[DEFAULT_VALUE] as String?
        }

        when (action) {
            ACTION_FETCH_VARIABLE -> {
                val variableName = map[VARIABLE_NAME] as String?

                if (variableName.isNullOrEmpty()) {
                    return null
                }

                // Unknown names give null here and then fall to the default below. For example,
                // variable_name "foo" with default_value "x" returns "x".
                value = when (variableName) {
                    BUILD_TYPE -> "release"
                    LANGUAGE_CODE -> Locale.getDefault().language
                    TIMESTAMP -> timestamp
                    else -> null
                }
            }

            ACTION_ENFORCE_DEFAULT -> {
                // The literal strings "undefined" and "null" count as missing. For example,
                // current_value "null" with default_value "en" returns "en".
                val currentValue = map[CURRENT_VALUE] as String?
                value = if (currentValue.isNullOrEmpty() || currentValue == "undefined" || currentValue == "null") defaultValue else currentValue
            }

            else -> return null
        }

        // This fallback is shared by both actions. Because an empty string counts as missing, the
        // method never returns "": it returns the default, or null when there is none.
        if (value.isNullOrEmpty()) {
            value = defaultValue
        }
        return value
    }

    /**
     * Gives year-month-day and hours:minutes:seconds, then the numeric UTC offset and the short
     * zone name in parentheses. It uses the default locale and time zone at the moment of the
     * read.
     */
    private val timestamp: String
        get() {
            val dateFormatIso8601 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZZ (zzz)")
            dateFormatIso8601.timeZone = TimeZone.getDefault()
            val timestamp = System.currentTimeMillis()
            return dateFormatIso8601.format(Date(timestamp))
        }

    companion object {
        val TAG = GoogleAnalyticsVariableProvider::class.java.simpleName
        private const val ACTION = "action"
        private const val ACTION_FETCH_VARIABLE = "fetch_variable"
        private const val ACTION_ENFORCE_DEFAULT = "enforce_default"
        private const val CURRENT_VALUE = "current_value"
        private const val DEFAULT_VALUE = "default_value"
        private const val DEFAULT_NONE = "default_none"
        private const val VARIABLE_NAME = "variable_name"
        private const val BUILD_TYPE = "build_type"
        private const val LANGUAGE_CODE = "language_code"
        private const val TIMESTAMP = "client_time_of_day"
    }
}
