/*
 * Checks channel suggestion against a reader profile built from story reads. Each read() parses a
 * minimal article JSON with a section path and passes it to
 * ReaderProfileRepository.updateSectionsProfile. prompt() then asks ChannelSuggestUtil with the
 * config, the stored profile and the repository's last section read. The repository keeps its
 * state between calls, so each assertion depends on the reads and the setSuggested call that came
 * before it.
 */
package com.alravik.android.news.feature_promotion.channel_suggest

import com.alravik.android.content.Parser
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository
import com.alravik.android.news.feature_promotion.channel_suggest.domain.ChannelSuggestUtil
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ChannelSuggestConfigImpl
import com.alravik.android.news.feature_promotion.channel_suggest.domain.impl.ShowPromptRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The stories a reader reads decide whether a channel is suggested: enough reads, mostly of the
 * channel's section, the last one of it, and never twice.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelSuggestTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The config sets a trigger of 3 reads and one channel tied to section "sports" with a 60
     * percent threshold, so a suggestion needs at least three reads with sports at 60 percent or
     * more.
     */
    private val config = ChannelSuggestConfigImpl.transform(mapOf(
        "enabled" to true, "consumptionTrigger" to 3,
        "channels" to listOf(mapOf(
            "title" to "Sports alerts", "body" to "Scores as they happen", "channelLabel" to "Sports",
            "percentThreshold" to 60, "internalName" to "sports-alerts", "backgroundColor" to "#003366",
            "ssts_section" to "sports", "prefKey" to "alert_sports"))))

    /**
     * Every read reuses id "1" and changes only the ssts path, so the section of that path is what
     * each read adds to the profile.
     */
    private fun read(path: String) = ReaderProfileRepository.updateSectionsProfile(
        Parser.getObjectMapper().readValue("""{"type":"text","id":"1","ssts":{"path":"$path"}}""", ArticleImpl::class.java), context)

    private fun prompt() = ChannelSuggestUtil.showPrompt(ShowPromptRequest(
        config, ReaderProfileRepository.getReaderProfile(context), ReaderProfileRepository.lastSectionRead))

    @Test
    fun suggestsTheChannelOfTheSectionMostReadOnceItIsReadAgain() {
        read("sports/nfl"); read("sports/nba")
        assertNull(prompt()) // fewer reads than the trigger
        read("news/politics")
        assertNull(prompt()) // sports is 66% but the last read is news
        // A fourth read makes sports 3 of 4 reads, 75 percent, and the last section read sports,
        // so the trigger, the threshold and the last-read rule all hold.
        read("sports")
        assertEquals("sports-alerts", prompt()!!.channelId)
        // Marking sports as suggested is what turns the next prompt to null, even though the reads
        // still qualify after another sports read.
        ReaderProfileRepository.setSuggested(context, "sports")
        read("sports")
        assertNull(prompt())
    }
}
