/*
 * Tests two helpers. getRelatedAndFollowedTags orders a story's tags with followed topics first,
 * keeps one tag per name and marks tags excluded from following. launchBrandedContent opens a
 * branded story either in the app's story screen or in a web view, depending on its flag.
 */
package com.alravik.android.news.utils

import android.app.Activity
import com.alravik.android.content.Parser
import com.alravik.android.content.news.articles.impl.ArticleImpl
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityTopic
import com.alravik.android.news.ui.activity.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StoryTagsAndBrandedLaunchTest {

    @Test
    fun storyTagsFollowedFirstEachNameOnceUnfollowableUnlinked() {
        // The story is parsed with the app's Jackson mapper. Its four tags are: a primary tag, a
        // tag the reader follows, a tag whose name differs from the first only in case and
        // punctuation, and a tag excluded from following.
        val story = Parser.getObjectMapper().readValue("""{"type":"text","id":"1","tags":[
            {"id":"t1","displayName":"Politics","isPrimary":true},
            {"id":"t2","displayName":"Weather"},
            {"id":"t3","displayName":"POLITICS!"},
            {"id":"t4","displayName":"Lottery","excludedFromFollowing":true}]}""", ArticleImpl::class.java)

        val tags = UtilNews.getRelatedAndFollowedTags(story, listOf(FollowedTopic("t2", "Weather", 0)))

        // Trace: Weather is followed, so it goes first. Politics comes next. "POLITICS!" is
        // dropped as a repeat of Politics. Lottery is kept last.
        assertEquals(listOf("Weather", "Politics", "Lottery"), tags.map { it.displayText })
        assertEquals(listOf("t2", "t1", "t4"), tags.map { it.urlText })
        // The excluded tag is still listed, but with type UNKNOWN instead of TOPIC_TAG, which the
        // test name calls unlinked.
        assertEquals(listOf(ActivityTopic.Type.TOPIC_TAG, ActivityTopic.Type.TOPIC_TAG, ActivityTopic.Type.UNKNOWN),
                tags.map { it.tagType })
    }

    @Test
    fun brandedStoryOpensOnTheStoryPageOrItsUrlInTheBrowser() {
        // ad rows launch from their screen
        val screen: Activity = Robolectric.buildActivity(Activity::class.java).get()

        Utils.launchBrandedContent(screen, true, "b1", "https://example.com/b1")
        // nextStartedActivity takes the oldest recorded intent off the queue, so the second launch
        // below is read on its own.
        val native = shadowOf(screen).nextStartedActivity
        assertEquals(ActivityStandaloneNews::class.java.name, native.component?.className)
        assertEquals("b1", native.getStringExtra(StringTags.ARTICLE_ID))

        // With the flag false, the URL goes to WebViewActivity instead, in its URL extra.
        Utils.launchBrandedContent(screen, false, "b1", "https://example.com/b1")
        val web = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://example.com/b1", web.getStringExtra(WebViewActivity.URL))
    }
}
