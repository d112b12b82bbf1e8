/*
 * Sets up the player listeners in onCreate, then reads the playlist from the intent. If the
 * playlist's videos are not loaded yet, they are fetched and PlaylistListener passes them on.
 * Either way onPlaylistReady adds the list fragment and plays the restored video or the first one.
 * Every switch of video goes through play, which loads a stream; the prepared listener then seeks
 * and starts it. When a video ends, announceNext posts playNext after the configured delay.
 * playNext, a tap on the announcement and setCurrentVideo all end in play. The video id, playback
 * position and list scroll survive recreation through the saved state.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.populateContent
import com.alravik.android.exceptions.VideoPlaybackException
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.fragment.FragmentVideoPlaylist
import com.alravik.android.news.ui.view.UpNextVideoView
import com.alravik.android.news.ui.view.model.ContinuousVideoViewModel
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ApiEnvironmentManager
import com.alravik.android.news.utils.OmnitureCategory
import com.alravik.android.news.utils.VideoPlaylistTracker
import java.lang.ref.WeakReference

/**
 * Plays a playlist's videos in turn with the platform player, the list of them below. When a
 * video ends, the next one is announced with a countdown and then plays; a tap on a card or on
 * the announcement plays that video at once.
 */
class ActivityVideoPlaylist : BaseActivity(), VideoPlaylistTracker {

    private lateinit var videoView: VideoView
    private lateinit var progress: ProgressBar
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var upNext: UpNextVideoView
    private var playlistFragment: FragmentVideoPlaylist? = null

    private var playlist: VideoPlaylist? = null
    private var currentVideo: Video? = null
    /**
     * Milliseconds to seek to when the next prepared video starts, such as 42000 after a pause at
     * 42 s. It is set on pause and from saved state, and zeroed by resetCurrentPosition; play does
     * not clear it, so it applies to whichever video prepares next.
     */
    private var currentPosition = 0
    /**
     * Held here for the list fragment through getScrollPosition and setScrollPosition and saved
     * with the state; the activity itself only stores it.
     */
    private var scrollPosition = 0
    /**
     * True only on a fresh start, so the playlist page view is tracked once and not again after
     * the screen is recreated; it is cleared once that tracking is done.
     */
    private var trackOnReady = false
    /**
     * Bound to the main looper, so playNext runs on the UI thread where the views are touched.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance, so removeCallbacks(playNext) in play, onDestroy and the announcement
     * tap can drop a pending countdown; it does nothing after the last video.
     */
    private val playNext = Runnable { nextVideo()?.let { setCurrentVideo(it.id) } }

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        videoView = findViewById(R.id.video_view)
        progress = findViewById(R.id.video_progress)
        title = findViewById(R.id.video_title)
        description = findViewById(R.id.video_description)
        upNext = findViewById(R.id.up_next)
        // The pending countdown is removed first, so the next video is not started a second time
        // when the delay ends.
        upNext.setOnClickListener {
            handler.removeCallbacks(playNext)
            playNext.run()
        }
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        // Runs after each setVideoURI finishes preparing; a kept position above 0 resumes there,
        // otherwise playback starts from the beginning.
        videoView.setOnPreparedListener {
            progress.visibility = View.GONE
            if (currentPosition > 0) videoView.seekTo(currentPosition)
            videoView.start()
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own.
        videoView.setOnErrorListener { _, _, _ ->
            progress.visibility = View.GONE
            showErrorDialogWithException(VideoPlaybackException("video ${currentVideo?.id} could not be played"))
            true
        }
        videoView.setOnCompletionListener { announceNext() }

        // A missing or wrongly typed extra stops setup here with an error dialog; the player
        // listeners are already set, but no video is loaded.
        val playlist = intent.getSerializableExtra(PLAYLIST) as? VideoPlaylist ?: run {
            showErrorDialogWithException(VideoPlaybackException("no playlist"))
            return
        }
        savedInstanceState?.let {
            currentPosition = it.getInt(POSITION)
            scrollPosition = it.getInt(SCROLL)
        }
        // The id of the video to resume after recreation; on a fresh start it is null, and the
        // first video plays.
        val startId = savedInstanceState?.getString(VIDEO_ID)
        trackOnReady = savedInstanceState == null
        // Loaded videos play at once; otherwise the progress shows while they are fetched,
        // preferring fresh data, and PlaylistListener continues in onPlaylistReady.
        if (playlist.areAssetsPopulated()) {
            onPlaylistReady(playlist, startId)
        } else {
            progress.visibility = View.VISIBLE
            populateContent(ApiEnvironmentManager.isProduction(this), playlist, playlist.siteCode,
                ContentRetriever.CachePolicy.PREFER_FRESH, listener = PlaylistListener(this, startId))
        }
    }

    /**
     * Reached from onCreate or from PlaylistListener. The playlist is stored before the fragment
     * is committed, so from then on getVideoPlaylist returns it.
     */
    private fun onPlaylistReady(playlist: VideoPlaylist, startId: String?) {
        this.playlist = playlist
        // the page view names the playlist's first video: tracked once its videos are known
        if (trackOnReady && playlist.assetVideos.isNotEmpty()) {
            trackOnReady = false
            AnalyticsUtility.trackVideoPlaylist(this, playlist, OmnitureCategory.VIDEOPLAYLIST,
                intent.getStringExtra(ORIGINATING_SECTION), intent.getIntExtra(FRONT_POSITION, -1),
                intent.getStringExtra(PUBLICATION))
        }
        val fragment = FragmentVideoPlaylist.newInstance()
        playlistFragment = fragment
        // Committed at once, so the fragment is in place before play below highlights a card in
        // it; allowing state loss lets a late fetch still attach it.
        supportFragmentManager.beginTransaction().replace(R.id.video_playlist_container, fragment).commitNowAllowingStateLoss()
        // The saved video if it is still in the list, else the first; a saved id that is no longer
        // there plays video one.
        val first = playlist.assetVideos.firstOrNull { it.id == startId } ?: playlist.assetVideos.firstOrNull()
        if (first == null) {
            progress.visibility = View.GONE
            showErrorDialogWithException(VideoPlaybackException("empty playlist ${playlist.id}"))
            return
        }
        play(first)
    }

    /**
     * Clears any pending countdown and announcement, so they cannot switch away from the video
     * chosen now. It then shows the video's text, highlights and tracks it, and loads the stream;
     * playback begins in the prepared listener.
     */
    private fun play(video: Video) {
        handler.removeCallbacks(playNext)
        upNext.cancel()
        upNext.visibility = View.GONE
        currentVideo = video
        title.text = video.headline
        description.text = video.shortDescription
        playlistFragment?.highlightVideo(video)
        playlist?.let { AnalyticsUtility.trackVideoFromPlaylist(this, it, video) }
        // streamUrl is used whenever it is non-null; mp4Url only when it is null.
        val url = video.streamUrl ?: video.mp4Url
        if (url.isNullOrEmpty()) {
            showErrorDialogWithException(VideoPlaybackException("video ${video.id} has no stream"))
            return
        }
        progress.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(url))
    }

    /**
     * Finds the current video by id and returns the one after it. It returns null after the last
     * video or without a playlist; if the current video is not in the list, indexOfFirst gives -1
     * and the video at index 0 is returned.
     */
    private fun nextVideo(): Video? {
        val videos = playlist?.assetVideos ?: return null
        val index = videos.indexOfFirst { it.id == currentVideo?.id }
        return videos.getOrNull(index + 1)
    }

    /** After the last video nothing follows. */
    private fun announceNext() {
        // Zeroes the kept position so the next video starts at 0, shows the next video's card with
        // its countdown, and posts playNext; a duration of 5 gives a 5000 ms delay.
        val next = nextVideo() ?: return
        resetCurrentPosition()
        upNext.setData(ContinuousVideoViewModel.from(next))
        upNext.resetProgress()
        upNext.visibility = View.VISIBLE
        upNext.startCountDown()
        val seconds = ApplicationConfiguration.getAppConfig(this).nextVideoRoadblockDuration
        handler.postDelayed(playNext, seconds * 1000L)
    }

    override fun getVideoPlaylist(): VideoPlaylist? = playlist

    override fun getCurrentVideo(): Video? = currentVideo

    /**
     * A card tap arrives here; an id that is not in the playlist is ignored.
     */
    override fun setCurrentVideo(assetId: String) {
        playlist?.assetVideos?.firstOrNull { it.id == assetId }?.let { play(it) }
    }

    override fun resetCurrentPosition() {
        currentPosition = 0
    }

    override fun getScrollPosition(): Int = scrollPosition

    override fun setScrollPosition(position: Int) {
        scrollPosition = position
    }

    override fun onPause() {
        // The position is kept only while playing; a paused or finished player leaves the earlier
        // value in place.
        if (::videoView.isInitialized && videoView.isPlaying) {
            currentPosition = videoView.currentPosition
            videoView.pause()
        }
        super.onPause()
    }

    override fun onDestroy() {
        // Both the posted playNext and the announcement's own countdown are stopped, so neither
        // fires after the screen is gone.
        handler.removeCallbacks(playNext)
        if (::upNext.isInitialized) upNext.cancel()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(VIDEO_ID, currentVideo?.id)
        outState.putInt(POSITION, currentPosition)
        outState.putInt(SCROLL, scrollPosition)
    }

    /**
     * Holds the activity weakly, so a slow fetch does not keep a closed screen in memory. A
     * response for a destroyed or collected activity is dropped, and content that is not a
     * VideoPlaylist goes to onError.
     */
    private class PlaylistListener(activity: ActivityVideoPlaylist, val startId: String?) : ContentRetrievalListener<Content> {
        private val ref = WeakReference(activity)

        override fun onResponse(data: Content?) {
            val activity = ref.get()?.takeUnless { it.isDestroyed } ?: return
            val playlist = data as? VideoPlaylist
            if (playlist == null) {
                onError(VideoPlaybackException("not a playlist"))
            } else {
                activity.onPlaylistReady(playlist, startId)
            }
        }

        override fun onError(e: Exception?) {
            ref.get()?.apply {
                progress.visibility = View.GONE
                showErrorDialogWithException(VideoPlaybackException(e?.message))
            }
        }
    }

    /**
     * PLAYLIST, FRONT_POSITION, ORIGINATING_SECTION, PUBLICATION and CST are intent extras;
     * VIDEO_ID, POSITION and SCROLL are saved-state keys.
     */
    companion object {
        private const val PLAYLIST = "PLAYLIST"
        private const val FRONT_POSITION = "FRONT_POSITION"
        private const val ORIGINATING_SECTION = "ORIGINATING_SECTION"
        private const val PUBLICATION = "PUBLICATION"
        private const val CST = "CST"
        private const val VIDEO_ID = "VIDEO_ID"
        private const val POSITION = "POSITION"
        private const val SCROLL = "SCROLL"

        /**
         * With a null context, the intent names no target activity.
         */
        private fun intentFor(context: Context?): Intent =
            if (context != null) Intent(context, ActivityVideoPlaylist::class.java) else Intent()

        /**
         * frontPosition is passed to page-view tracking; -1 is also what onCreate reads when the
         * extra is absent.
         */
        @JvmStatic
        fun getExternalIntentForFront(context: Context?, playlist: VideoPlaylist, originatingSection: String?,
                                      frontPosition: Int, publication: String?, cst: String?): Intent =
            intentFor(context)
                .putExtra(PLAYLIST, playlist)
                .putExtra(ORIGINATING_SECTION, originatingSection)
                .putExtra(FRONT_POSITION, frontPosition)
                .putExtra(PUBLICATION, publication)
                .putExtra(CST, cst)

        /**
         * Tracked under the section "appindexing", with position -1, no publication and no CST.
         */
        @JvmStatic
        fun getExternalIntentForDeepLink(context: Context?, playlist: VideoPlaylist): Intent =
            getExternalIntentForFront(context, playlist, "appindexing", -1, null, null)
    }
}
