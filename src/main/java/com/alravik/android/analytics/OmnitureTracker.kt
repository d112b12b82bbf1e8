/*
 * A singleton that keeps one client id and stamps it, with the content type, onto every context
 * map; each build function starts its map from baseContextData. Front, content and search pages
 * add their own gnt. keys on top. pipeDelimit joins page-name parts, and getQtStrings formats a
 * quiet-time interval. Values may be null, since the maps hold Any?.
 */
package com.alravik.android.analytics

import com.alravik.android.content.news.articles.entities.Classification
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Builds the page names and context data that go with each analytics page view. Every map it
 * returns is a new mutable map, so callers add their own keys to it.
 */
object OmnitureTracker {

    /** The persistent client id reported with every page; null until initializeClientId. */
    private var clientId: String? = null

    @JvmStatic
    fun initializeClientId(clientId: String?) {
        // Later calls replace the id and null clears it; maps built earlier keep the id they were
        // given.
        this.clientId = clientId
    }

    /**
     * Joins the parts with pipes, skipping null and empty parts: ("news", null, "index") gives
     * "news|index"; no parts give "".
     */
    @JvmStatic
    fun pipeDelimit(vararg parts: String?): String = parts.filter { !it.isNullOrEmpty() }.joinToString("|")

    @JvmStatic
    fun buildFrontContextData(category: String, section: String?, subsection: String?): MutableMap<String, Any?> {
        val data = baseContextData(category)
        // Section and subsection are always present as keys, even when null.
        data["gnt.ssts.Section"] = section
        data["gnt.ssts.Subsection"] = subsection
        return data
    }

    /**
     * Content keys; the section levels come from the classification, and a null classification
     * leaves them out.
     */
    @JvmStatic
    fun buildContentContextData(contentId: String?, category: String, classification: Classification?,
                                originatingSection: String?, tags: String?, title: String?,
                                canonicalUrl: String?): MutableMap<String, Any?> {
        val data = baseContextData(category)
        data["gnt.ContentId"] = contentId
        data["gnt.Title"] = title
        data["gnt.canonicalUrl"] = canonicalUrl
        // Unlike the content id, title and canonical URL, which are always put, these two keys are
        // added only when non-null.
        originatingSection?.let { data["gnt.OriginatingSection"] = it }
        tags?.let { data["gnt.Tags"] = it }
        classification?.let {
            data["gnt.ssts.Section"] = it.section
            data["gnt.ssts.Subsection"] = it.subsection
            data["gnt.ssts.Topic"] = it.topic
            data["gnt.ssts.Subtopic"] = it.subtopic
        }
        return data
    }

    @JvmStatic
    fun buildSearchContextData(): MutableMap<String, Any?> = baseContextData("search")

    /**
     * Quiet-time strings for an interval of two dates: [0] is "22:00|07:00" (start|end), [1] the
     * length in whole hours, counted over midnight. A missing date gives two empty strings.
     */
    @JvmStatic
    fun getQtStrings(interval: Array<Date?>?): Array<String> {
        val start = interval?.getOrNull(0)
        val end = interval?.getOrNull(1)
        if (start == null || end == null) {
            return arrayOf("", "")
        }
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII, and times use the device's default time zone.
        val format = SimpleDateFormat("HH:mm", Locale.US)
        val day = TimeUnit.DAYS.toMillis(1)
        // The double modulo keeps the length within one day. Start 22:00 with end 07:00 gives 9
        // hours whether the end falls on the next day or earlier on the same day, and equal times
        // give 0.
        val length = ((end.time - start.time) % day + day) % day
        // toHours truncates, so 8 h 59 min gives "8".
        return arrayOf(pipeDelimit(format.format(start), format.format(end)), TimeUnit.MILLISECONDS.toHours(length).toString())
    }

    private fun baseContextData(category: String): MutableMap<String, Any?> {
        val data = HashMap<String, Any?>()
        data["gnt.ContentType"] = category
        // Put even when null, so the key is always present.
        data["gnt.ClientId"] = clientId
        return data
    }
}
