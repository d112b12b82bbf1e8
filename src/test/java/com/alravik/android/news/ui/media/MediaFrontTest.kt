/*
 * Opens the "videos" module of the navigation on the main screen and finds its
 * MediaNewsListFragment anywhere in the fragment tree. It then taps cards on its list. A video
 * card must start ActivityVideo on that video's stream. The playlist card must start
 * ActivityVideoPlaylist, which plays its first video and moves on to the second when the first
 * completes. Playback is checked through the VideoView shadow, comparing only the URI path against
 * /files/video/<id>.m3u8.
 */
package com.alravik.android.news.ui.media

import android.net.Uri
import android.widget.VideoView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityVideo
import com.alravik.android.news.ui.activity.ActivityVideoPlaylist
import com.alravik.android.news.adapter.weather.MediaNewsListAdapter
import com.alravik.android.news.ui.fragment.MediaNewsListFragment
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.NavigationTransformer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** The videos section of the navigation: a media front whose cards open the video screen. */
@RunWith(RobolectricTestRunner::class)
class MediaFrontTest {

    @get:Rule val started = FromStart.StartedServer()

    /**
     * Depth-first search through each fragment and then its child fragments. Returns the first
     * MediaNewsListFragment found, or null.
     */
    private fun find(fm: FragmentManager): MediaNewsListFragment? =
        fm.fragments.firstNotNullOfOrNull { it as? MediaNewsListFragment ?: find(it.childFragmentManager) }

    /** The main screen, then the videos section as the sections list opens it. */
    private fun videoFront(): RecyclerView {
        val main = FromStart.mainScreen().get()
        main.navigateToSection(NewsContent.getNavigation(main, R.raw.nav_config, NavigationTransformer()).getModuleByName("videos"))
        var front: MediaNewsListFragment? = null
        // The tree is searched again on every poll, because the fragment is added after
        // navigateToSection returns. Its view must exist before recyclerView is read.
        FromStart.idleUntil { front = find(main.supportFragmentManager); front?.view != null }
        val list = front!!.recyclerView
        // Requires both items and laid-out children, because the tests click child views directly.
        FromStart.idleUntil { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list
    }

    private fun stream(id: String) = "/files/video/$id.m3u8"

    /** The stream's path: content cached by an earlier test names that test's stand-in port. */
    private fun played(player: ShadowVideoView) = player.videoURIString?.let { Uri.parse(it).path }

    @Test
    fun videoFrontListsItsItemsAndAVideoOpensTheVideoScreen() {
        val list = videoFront()
        // the stand-in's videos front: three videos and a playlist
        val cards = (list.adapter as MediaNewsListAdapter).model.newsListItems
        assertEquals(4, cards.size)

        // Child 0 is the card for cards[0], whose id gives the expected stream below.
        list.getChildAt(0).performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityVideo::class.java.name, intent.component!!.className)
        val video = Robolectric.buildActivity(ActivityVideo::class.java, intent).setup().get()
        val first = (cards[0] as NewsListViewModel.NewsListContentItem).content.id
        assertEquals(stream(first), played(shadowOf(video.findViewById<VideoView>(R.id.video_view))))
    }

    @Test
    fun theFrontsPlaylistListsItsVideosAndPlaysThemInTurn() {
        val list = videoFront()
        // The playlist card is at adapter position 2. Its holder only exists once that position
        // has been scrolled into layout.
        list.scrollToPosition(2)
        FromStart.idleUntil { list.findViewHolderForAdapterPosition(2) != null }
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val intent = FromStart.nextStarted()
        assertEquals(ActivityVideoPlaylist::class.java.name, intent.component!!.className)
        val screen = Robolectric.buildActivity(ActivityVideoPlaylist::class.java, intent).setup().get()
        val videos = screen.findViewById<RecyclerView>(R.id.video_list)
        val player = shadowOf(screen.findViewById<VideoView>(R.id.video_view))
        // Both the list and the player fill in asynchronously. The wait ends only when both are
        // ready.
        FromStart.idleUntil { (videos?.adapter?.itemCount ?: 0) > 0 && player.videoURIString != null }
        assertEquals(3, videos.adapter!!.itemCount)
        assertEquals(stream("2000001"), played(player))

        // the first video ends: after the up-next countdown the second one plays
        player.onCompletionListener.onCompletion(null)
        // The wait must outlast the up-next countdown before the second video's URI is set.
        assertTrue(FromStart.idleUntil { played(player) == stream("2000002") })
    }
}
