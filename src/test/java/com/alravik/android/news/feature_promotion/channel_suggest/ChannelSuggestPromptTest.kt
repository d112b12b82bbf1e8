/*
 * Records stories read through ReaderProfileRepository, starts the main screen through FromStart
 * and checks when the channel prompt appears. Three reads make sports the most read section but
 * leave news as the last one, so no prompt comes. One more sports read makes both conditions hold,
 * and a pause and resume of the main screen lets it show the prompt.
 */
package com.alravik.android.news.feature_promotion.channel_suggest

import android.view.ViewGroup
import android.widget.TextView
import com.alravik.android.content.Parser
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The main screen shows the stand-in app config's sports channel prompt once the reader has read
 * mostly sports, the last story read being sports, and not before.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelSuggestPromptTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    // as an article's view does when the story is shown
    private fun read(path: String) = ReaderProfileRepository.updateSectionsProfile(
        Parser.getObjectMapper().readValue("""{"type":"text","id":"1","ssts":{"path":"$path"}}""", ArticleImpl::class.java), app)

    @Test
    fun mainScreenPromptsForTheChannelOfTheSectionMostReadOnlyWhenItMatches() {
        // Only the ssts path matters to the profile; the test counts both sports/nfl and sports
        // toward the same section.
        read("sports/nfl"); read("sports/nba"); read("news/politics")
        val main = FromStart.mainScreen()
        // the reader answers the rating prompt over the front first: "Not really", then no survey
        val rating = main.get().findViewById<ViewGroup>(R.id.front_snackbar_container)
        // Two rounds: answering the first prompt brings a second one into the same container, and
        // it is answered the same way.
        repeat(2) {
            assertTrue(FromStart.idleUntil { rating.childCount > 0 })
            ((rating.getChildAt(0) as ViewGroup).getChildAt(2) as ViewGroup).getChildAt(0).performClick()
        }
        main.pause().resume()
        // Looked up afresh each time, since the prompt view exists only once it is shown.
        val prompt = { main.get().findViewById<TextView>(R.id.channel_suggest_title) }
        // idleUntil returning false after 2 s means no prompt appeared in that time.
        assertFalse(FromStart.idleUntil(2_000) { prompt() != null }) // last read is news

        read("sports")
        main.pause().resume()
        assertTrue(FromStart.idleUntil { prompt() != null })
        assertEquals("Sports alerts", prompt().text.toString())
    }
}
