package com.alravik.android.news.feature_promotion.channel_suggest.data

import android.content.Context
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ReaderProfile
import org.json.JSONObject

/**
 * The reader's profile for channel suggestions: how many articles were read per section (kept in
 * the preferences) and the section of the last one. A section counts as suggested once the prompt
 * for its channel was answered, i.e. the channel's preference key is set.
 */
object ReaderProfileRepository {
    private const val SECTIONS_PROFILE = "ReaderProfile.SECTIONS_CONSUME_COUNT"

    /** Section of the last article read in this session; empty until one is read. */
    @JvmStatic
    var lastSectionRead: String = ""

    @JvmStatic
    fun getReaderProfile(context: Context): ReaderProfile {
        val counts = readCounts(context)
        val suggested = ApplicationConfiguration.getAppConfig(context).channelSuggestConfig.channels
            .filter { (_, channel) -> PreferencesSynchKeeper.sharedPreferencesContains(context, channel.prefKey) }
            .keys
        return ReaderProfile(counts, suggested)
    }

    /** Counts one read of the article's section and remembers it as the last section read. */
    @JvmStatic
    fun updateSectionsProfile(article: Content?, context: Context?) {
        val section = article?.classification?.section
        if (context == null || section.isNullOrEmpty()) return
        val counts = readCounts(context).toMutableMap()
        counts[section] = (counts[section] ?: 0) + 1
        PreferencesSynchKeeper.setStringPreference(context, SECTIONS_PROFILE, JSONObject(counts as Map<*, *>).toString())
        lastSectionRead = section
    }

    private fun readCounts(context: Context): Map<String, Int> {
        val stored = PreferencesSynchKeeper.getStringPreference(context, SECTIONS_PROFILE, null) ?: return emptyMap()
        val json = JSONObject(stored)
        return json.keys().asSequence().associateWith { json.getInt(it) }
    }
}
