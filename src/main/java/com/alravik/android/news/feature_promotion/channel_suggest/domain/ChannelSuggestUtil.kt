/*
 * Decides whether a channel suggestion prompt should appear and which channel it offers.
 * createRequest gathers the app config, the stored reader profile and the last-read section.
 * showPrompt then checks them against the enabled flag, a total-reads trigger and a per-section
 * share test, and returns null as soon as any check fails.
 */
package com.alravik.android.news.feature_promotion.channel_suggest.domain

import android.content.Context

import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.SingleChannelConfig
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ShowPromptRequest

object ChannelSuggestUtil {
    @JvmStatic
    fun showPrompt(request: ShowPromptRequest): SingleChannelConfig? {
        if (!request.config.isEnabled) {
            return null
        }

        // Total reads across all sections; an empty count map gives 0.
        val articlesRead = request.readerProfile.sectionConsumeCount.values.sum()
        if (articlesRead < request.config.consumptionTrigger) {
            return null
        }

        // Share of all reads per section, as a whole percentage
        val sectionWeight = request.readerProfile.sectionConsumeCount
            .mapValues { (it.value / articlesRead.toDouble() * 100).toInt() }
        // Example: counts news=3 and sport=1 give shares of 75 and 25. With a threshold of 50 and
        // news read last, only news passes. Shares truncate, so 1 read out of 3 counts as 33.
        val sectionsToShow = request.config.channels.filter { (section, channelConfig) ->
            val percentRead = sectionWeight[section]
            percentRead != null &&
                    percentRead >= channelConfig.percentThreshold &&
                    request.lastReadSection == section &&
                    !request.readerProfile.suggested.contains(section)
        }
        if (sectionsToShow.isEmpty()) {
            return null
        }

        // Only the key equal to the last-read section can pass the filter, so at most one entry
        // remains and first() returns that channel.
        return sectionsToShow.values.first()
    }

    @JvmStatic
    fun createRequest(context: Context): ShowPromptRequest {
        val appConfig = ApplicationConfiguration.getAppConfig(context)
        return ShowPromptRequest(
            appConfig.channelSuggestConfig,
            ReaderProfileRepository.getReaderProfile(context),
            ReaderProfileRepository.lastSectionRead
        )
    }
}
