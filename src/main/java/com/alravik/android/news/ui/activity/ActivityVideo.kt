/*
 * Either plays one video or passes straight through to the screen behind a preroll. The companion
 * builders store as extras either the video and its tracking details, or the next screen's class
 * with its section, module and URL. onCreate checks for a next screen first; otherwise it reads
 * the video, tracks it once and hands it to play. resumeAt carries the playback position from
 * onPause into the saved state and back through onCreate, so playback resumes where it stopped
 * after the activity is recreated. A missing video, a missing URL and a player error all end in
 * the same error dialog.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.exceptions.VideoPlaybackException
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * Plays one video with the platform player, or stands in front of a game as its preroll: then,
 * once the preroll is over (or cannot play), the game screen opens in its place.
 */
class ActivityVideo : BaseActivity() {

    private lateinit var videoView: VideoView
    private lateinit var progress: ProgressBar
    private var video: Video? = null
    /**
     * Playback position in milliseconds, where 0 means from the start.
     */
    private var resumeAt = 0

    override fun getActivityNavType(): ActivityUpBehavior = ActivityUpBehavior.BACK

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra(NEXT_SCREEN)) {
            // The app has no video ad player, so no preroll can play: the screen behind it opens.
            openNextScreen()
            return
        }
        setContentView(R.layout.activity_video)
        videoView = findViewById(R.id.video_view)
        progress = findViewById(R.id.video_progress)
        // A missing or wrongly typed VIDEO extra gives null, which is handled as a failed
        // playback.
        val video = intent.getSerializableExtra(VIDEO) as? Video
        this.video = video
        if (video == null) {
            onPlaybackFailed()
            return
        }
        findViewById<TextView>(R.id.video_title).text = video.headline
        findViewById<TextView>(R.id.video_description).text = video.shortDescription
        // A recreated screen gets back the position stored in onSaveInstanceState, so 42000
        // resumes 42 seconds in. A fresh screen starts at 0.
        resumeAt = savedInstanceState?.getInt(POSITION) ?: 0
        // Tracked only on a fresh start, so recreating the screen, as on rotation, does not count
        // the video again.
        if (savedInstanceState == null) {
            AnalyticsUtility.trackVideo(video, null, intent.getIntExtra(FRONT_POSITION, -1), intent.getStringExtra(PREFIX),
                intent.getStringExtra(ORIGINATING_SECTION), intent.getStringExtra(PUBLICATION), this,
                intent.getStringExtra(PERSONALIZE_POSITION))
        }
        play(video)
    }

    private fun play(video: Video) {
        // The stream URL is used when present, and the MP4 URL only when there is no stream URL. A
        // null or empty result fails.
        val url = video.streamUrl ?: video.mp4Url
        if (url.isNullOrEmpty()) {
            onPlaybackFailed()
            return
        }
        videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
        // Seeking waits for preparation, because the position applies only once the source is
        // loaded. The progress bar stays visible until then.
        videoView.setOnPreparedListener {
            progress.visibility = View.GONE
            if (resumeAt > 0) videoView.seekTo(resumeAt)
            videoView.start()
        }
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and no completion callback follows. This screen's dialog is shown instead.
        videoView.setOnErrorListener { _, _, _ ->
            onPlaybackFailed()
            true
        }
        // The progress bar shows until the player is prepared or fails.
        progress.visibility = View.VISIBLE
        videoView.setVideoURI(Uri.parse(url))
    }

    private fun onPlaybackFailed() {
        if (::progress.isInitialized) progress.visibility = View.GONE
        // The message names the video id, or "null" when no video was read.
        showErrorDialogWithException(VideoPlaybackException("video ${video?.id} could not be played"))
    }

    override fun onPause() {
        // The preroll path returns before the layout is set, so videoView may never be initialized
        // here.
        if (::videoView.isInitialized) {
            // Stored here so that onSaveInstanceState can keep the position the reader reached.
            resumeAt = videoView.currentPosition
            videoView.pause()
        }
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(POSITION, resumeAt)
    }

    private fun openNextScreen() {
        // NEXT_SCREEN should hold a Class. Anything else, or nothing, skips starting a screen, and
        // this one finishes either way.
        val next = intent.getSerializableExtra(NEXT_SCREEN) as? Class<*>
        if (next != null) {
            val nextIntent = Intent(this, next)
            nextIntent.putExtra(StringTags.SECTION, intent.getStringExtra(NEXT_SECTION))
            nextIntent.putExtra(StringTags.MODULE, intent.getStringExtra(NEXT_MODULE))
            // These are the keys ActivityPromo reads as ARTICLE_URL and HIDE_SHARE, so a promo
            // screen opens the URL with sharing hidden.
            intent.getStringExtra(NEXT_URL)?.let {
                nextIntent.putExtra("article_url", it)
                nextIntent.putExtra("hide_share", true)
            }
            startActivity(nextIntent)
        }
        finish()
    }

    companion object {
        private const val VIDEO = "VIDEO"
        private const val FRONT_POSITION = "FRONT_POSITION"
        private const val ORIGINATING_SECTION = "ORIGINATING_SECTION"
        private const val PUBLICATION = "PUBLICATION"
        private const val PREFIX = "PREFIX"
        private const val CST = "CST"
        private const val PERSONALIZE_POSITION = "PERSONALIZE_POSITION"
        private const val PLAYER_TYPE = "PLAYER_TYPE"
        private const val PREROLL_AD_PATH = "PREROLL_AD_PATH"
        private const val NEXT_SCREEN = "NEXT_SCREEN"
        private const val NEXT_SECTION = "NEXT_SECTION"
        private const val NEXT_MODULE = "NEXT_MODULE"
        private const val NEXT_URL = "NEXT_URL"
        private const val POSITION = "POSITION"

        /** An intent for this screen; without a context it only carries the extras. */
        private fun intentFor(context: Context?): Intent =
            if (context != null) Intent(context, ActivityVideo::class.java) else Intent()

        /**
         * Shared by the content, front, media index, personalize and deep link builders. Callers
         * without a front position pass -1, which onCreate also uses as its default.
         */
        private fun videoIntent(context: Context?, video: Video, frontPosition: Int, originatingSection: String?,
                                publication: String?, prefix: String?, cst: String?, personalizePosition: String?,
                                playerType: String?): Intent =
            intentFor(context)
                .putExtra(VIDEO, video)
                .putExtra(FRONT_POSITION, frontPosition)
                .putExtra(ORIGINATING_SECTION, originatingSection)
                .putExtra(PUBLICATION, publication)
                .putExtra(PREFIX, prefix)
                .putExtra(CST, cst)
                .putExtra(PERSONALIZE_POSITION, personalizePosition)
                .putExtra(PLAYER_TYPE, playerType)

        @JvmStatic
        fun getExternalIntentForContent(context: Context?, video: Video, frontPosition: Int?, originatingSection: String?,
                                        publication: String?, prefix: String?, cst: String?,
                                        personalizePosition: String?, playerType: String?): Intent =
            videoIntent(context, video, frontPosition ?: -1, originatingSection, publication, prefix, cst,
                personalizePosition, playerType)

        @JvmStatic
        fun getExternalIntentForFront(context: Context?, video: Video, originatingSection: String?, frontPosition: Int,
                                      publication: String?, cst: String?, playerType: String?): Intent =
            videoIntent(context, video, frontPosition, originatingSection, publication, null, cst, null, playerType)

        @JvmStatic
        fun getExternalIntentForMediaIndex(context: Context?, video: Video, originatingSection: String?,
                                           frontPosition: Int, playerType: String?): Intent =
            videoIntent(context, video, frontPosition, originatingSection, null, null, null, null, playerType)

        @JvmStatic
        fun getExternalIntentForPersonalizeModule(context: Context?, video: Video, originatingSection: String?,
                                                  frontPosition: Int, publication: String?, personalizePosition: String?,
                                                  playerType: String?): Intent =
            videoIntent(context, video, frontPosition, originatingSection, publication, null, null,
                personalizePosition, playerType)

        /**
         * Deep links carry only the video and its prefix.
         */
        @JvmStatic
        fun getExternalIntentForDeepLink(context: Context?, video: Video, prefix: String?): Intent =
            videoIntent(context, video, -1, null, null, prefix, null, null, null)

        /** The preroll in front of a game; the game screen gets the section and module. */
        @JvmStatic
        fun getExternalIntentForPreroll(context: Context?, adPath: String, section: String?, module: String?,
                                        next: Class<*>): Intent =
            intentFor(context)
                .putExtra(PREROLL_AD_PATH, adPath)
                .putExtra(NEXT_SCREEN, next)
                .putExtra(NEXT_SECTION, section)
                .putExtra(NEXT_MODULE, module)

        /** The preroll in front of a web game; the promo screen then opens its url. */
        @JvmStatic
        fun getIntentForPrerollPromo(context: Context?, adPath: String, section: String?, module: String?,
                                     next: Class<*>, url: String?): Intent =
            getExternalIntentForPreroll(context, adPath, section, module, next).putExtra(NEXT_URL, url)
    }
}
