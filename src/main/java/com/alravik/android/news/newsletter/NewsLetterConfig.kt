/*
 * Turns an untyped map, such as parsed JSON, into a list of newsletter configs. transform walks
 * the map's "list" entries and builds one config per non-null entry, in order. It checks each
 * color against a hex pattern, builds an image URL from a shared template and the entry's list
 * code, and parses optional start and end dates. Wrong types or missing required keys throw
 * ClassCastException, while a null input gives an empty list.
 */
package com.alravik.android.news.newsletter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic

data class NewsLetterConfig(
    val enabled: Boolean,
    val position: Int,
    val fronts: List<String>,
    val start: Date?,
    val listCode: String,
    val end: Date?,
    val color: String,
    var businessUnitCode: String,
    var title: String = "",
    var description: String = "",
    var imageUrl: String = "",
    var newsletter: String = ""
) {
    /**
     * Configs with the same listCode share one preference key.
     */
    fun prefKey(): String {
        return listCode
    }

    companion object {
        @JvmStatic
        fun transform(input: Any?) =
            mutableListOf<NewsLetterConfig>().apply {
                input?.let {
                    // The casts are unchecked, and a missing "list" key throws because null cannot
                    // be cast to a non-null List.
                    val inputMap = input as Map<String, Any>
                    val list: List<Map<String, Any>?> = inputMap["list"] as List<Map<String, Any>?>

                    list.filterNotNull().forEach { listItem ->
                        val color = (listItem["color"] as? String ?: "").let {color ->
                            if (color.isEmpty() || color.isValidHexColor().not()) {
                                // An absent, empty or non-matching color such as "blue" falls back
                                // to the default.
                                defaultColor
                            } else {
                                color
                            }
                        }

                        // businessUnitCode and thumbnailUrlTemplate are read from the top-level
                        // map, so every entry gets the same values.
                        add(
                            NewsLetterConfig(
                                businessUnitCode = inputMap["businessUnitCode"] as String,
                                enabled = listItem["enabled"] as Boolean,
                                position = listItem["position"] as Int,
                                fronts = listItem["fronts"].let { it as List<*> }.filterIsInstance<String>(),
                                listCode = listItem["listCode"] as String,
                                start = parseDate(listItem["start"] as? String),
                                end = parseDate(listItem["end"] as? String),
                                color = color,
                                imageUrl = createImageUrl(
                                    inputMap["thumbnailUrlTemplate"] as String, listItem["listCode"] as String
                                )
                            )
                        )
                    }
                }
            }

        const val defaultColor = "#1665CF"

        private fun String.isValidHexColor(): Boolean {
            // Regular expression to match hexadecimal color code
            val regex = "^#+([a-fA-F0-9]{6}|[a-fA-F0-9]{3})$".toRegex()
            return regex.matches(this)
        }

        private fun createImageUrl(
            thumbnailUrlTemplate: String, listCode: String
        ): String {
            // Both "img/" and "img" with list code "abc" give "img/abc.jpg".
            return if (thumbnailUrlTemplate.endsWith("/")) {
                "$thumbnailUrlTemplate$listCode.jpg"  // No slash needed
            } else {
                "$thumbnailUrlTemplate/$listCode.jpg" // Add slash before listCode
            }
        }

        private fun parseDate(dateString: String?): Date? {
            // A missing or non-string date gives null, meaning no bound.
            if (dateString == null) return null
            // A new formatter is created on each call because SimpleDateFormat holds mutable state
            // and must not be shared across threads.
            val dateFormat = SimpleDateFormat("MM/dd/yyyy", Locale.US)
            try {
                return dateFormat.parse(dateString)
            } catch (e: ParseException) {
                // Unparseable dates are treated as missing
            }
            return null
        }
    }
}
