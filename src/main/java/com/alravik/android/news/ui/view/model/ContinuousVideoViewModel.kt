/*
 * Holds the title, formatted length and still-image URL of the next video for the up-next card.
 */
package com.alravik.android.news.ui.view.model

import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.news.utils.Utils

/** What the up-next card shows of the video that plays after the current one. */
class ContinuousVideoViewModel(
    @JvmField val title: String?,
    @JvmField val time: String?,
    @JvmField val thumbnailUrl: String?
) {
    companion object {
        /**
         * Takes the headline, the length as formatted by Utils.formatVideoLength, and the video
         * still.
         */
        @JvmStatic
        fun from(video: Video): ContinuousVideoViewModel =
            ContinuousVideoViewModel(video.headline, Utils.formatVideoLength(video.length), video.videostill)
    }
}
