/*
 * Interface only: the playlist fragment reads the playlist and the current video, selects another
 * video by asset id, and saves and reads back an Int scroll position, while the implementer holds
 * all of this state.
 */
package com.alravik.android.news.utils

import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist

/**
 * Kept by the screen that plays a playlist (the host of FragmentVideoPlaylist): the playlist, the
 * video playing now, where in it playback stands, and where the list is scrolled.
 */
interface VideoPlaylistTracker {
    fun getVideoPlaylist(): VideoPlaylist?

    fun getCurrentVideo(): Video?

    /** Plays the playlist video with this id. */
    fun setCurrentVideo(assetId: String)

    /** The next video starts from its beginning. */
    fun resetCurrentPosition()

    fun getScrollPosition(): Int

    fun setScrollPosition(position: Int)
}
