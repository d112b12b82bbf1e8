/*
 * Keeps the reader's per-section read counts and the set of already-suggested sections in one
 * private SharedPreferences file, and the section read last in memory only, so that value is empty
 * again after a restart. updateSectionsProfile feeds the counts, getReaderProfile reads counts and
 * suggested sections into a ReaderProfile, and setSuggested adds to the suggested set.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.data

import android.content.Context
import android.content.SharedPreferences
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ReaderProfile

/**
 * What the channel-suggest prompt knows of the reader: how many stories of each section they read
 * (kept across runs), the section read last (this run) and the sections already suggested.
 */
object ReaderProfileRepository {
    private const val PREFS_NAME = "channel_suggest_reader_profile"
    /**
     * Each section gets its own key, COUNT_PREFIX plus the section name, for example
     * "SECTION_COUNT_sports".
     */
    private const val COUNT_PREFIX = "SECTION_COUNT_"
    private const val SUGGESTED = "SUGGESTED_SECTIONS"

    /**
     * Empty until a story with a section is read.
     */
    @JvmStatic
    var lastSectionRead: String = ""
        private set

    /**
     * Counts one read of the story's section (its classification section); a story with none
     * changes nothing.
     */
    @JvmStatic
    fun updateSectionsProfile(content: Content, context: Context) {
        // A story with no classification, or with a blank section, returns here without touching
        // lastSectionRead or the counts.
        val section = content.classification?.section
        if (section.isNullOrBlank()) return
        lastSectionRead = section
        val prefs = prefs(context)
        // Reads the current count, zero when absent, and writes it plus one; for example 3 becomes
        // 4 under "SECTION_COUNT_sports".
        prefs.edit().putInt(COUNT_PREFIX + section, prefs.getInt(COUNT_PREFIX + section, 0) + 1).apply()
    }

    @JvmStatic
    fun getReaderProfile(context: Context): ReaderProfile {
        val prefs = prefs(context)
        // The count keys share the file with the suggested set, so the prefix filter keeps only
        // counts and removing the prefix gives back the section names.
        val counts = prefs.all
            .filterKeys { it.startsWith(COUNT_PREFIX) }
            .map { (key, value) -> key.removePrefix(COUNT_PREFIX) to (value as Int) }
            .toMap()
        // The stored set is copied, so the profile does not hold the instance SharedPreferences
        // returned.
        return ReaderProfile(counts, prefs.getStringSet(SUGGESTED, emptySet())!!.toSet())
    }

    /**
     * A section once suggested is never suggested again.
     */
    @JvmStatic
    fun setSuggested(context: Context, section: String) {
        val prefs = prefs(context)
        // The plus builds a new set, leaving the stored instance unchanged; adding a section
        // already present writes the same contents back.
        prefs.edit().putStringSet(SUGGESTED, prefs.getStringSet(SUGGESTED, emptySet())!! + section).apply()
    }

    /**
     * Uses the application context, so every caller shares the same file whatever context it
     * passes.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
