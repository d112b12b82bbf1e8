/*
 * Lists the videos of the tracker's current playlist and highlights the card whose id matches the
 * tracker's current video. The list is read from the tracker on every call, so the host must
 * notify the adapter after the playlist or current video changes for counts and highlights to
 * follow. A tap passes the card's video id to the click listener.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.utils.Utils
import com.alravik.android.news.utils.VideoPlaylistTracker

/**
 * The videos of the playlist being played, one card each; the card of the video playing now is
 * highlighted, and a tap on a card plays that video.
 */
class VideoPlaylistAdapter(
    context: Context,
    private val clickListener: VideoCardHolderClickListener,
    private val tracker: VideoPlaylistTracker
) : RecyclerView.Adapter<VideoPlaylistAdapter.PlaylistCardViewHolder>() {

    interface VideoCardHolderClickListener {
        fun onCardClick(assetId: String)
    }

    /**
     * Both colors are resolved once, from the constructor context.
     */
    private val highlightColor = ContextCompat.getColor(context, R.color.usat_blue)
    private val plainColor = ContextCompat.getColor(context, R.color.black)

    /**
     * Computed on each access and never cached; a missing playlist or video list reads as empty.
     */
    private val videos: List<Video>
        get() = tracker.getVideoPlaylist()?.assetVideos.orEmpty()

    override fun getItemCount(): Int = videos.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistCardViewHolder =
        PlaylistCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.video_playlist_card, parent, false))

    override fun onBindViewHolder(holder: PlaylistCardViewHolder, position: Int) {
        val video = videos[position]
        // Rewritten on every bind, so it always names the video this card currently shows.
        holder.currentId = video.id
        holder.title.text = video.headline
        holder.time.text = Utils.formatVideoLength(video.length)
        holder.thumbnail.setImageUrl(video.videostill)
        holder.itemView.setOnClickListener { clickListener.onCardClick(video.id) }
        // Every bind sets one state or the other, so a recycled card never keeps a stale
        // highlight; with no current video, every card is plain.
        if (video.id == tracker.getCurrentVideo()?.id) highlightView(holder) else deselectView(holder)
    }

    /**
     * Changes the background color and the selected flag together; deselectView undoes both.
     */
    fun highlightView(holder: PlaylistCardViewHolder) {
        holder.itemView.setBackgroundColor(highlightColor)
        holder.itemView.isSelected = true
    }

    fun deselectView(holder: PlaylistCardViewHolder) {
        holder.itemView.setBackgroundColor(plainColor)
        holder.itemView.isSelected = false
    }

    class PlaylistCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Exposes currentId as a plain field to Java callers.
         */
        @JvmField
        var currentId: String? = null
        /**
         * The child views are found once per holder, not on every bind.
         */
        val thumbnail: FlexGlideImageView = itemView.findViewById(R.id.video_thumbnail)
        val title: TextView = itemView.findViewById(R.id.video_title)
        val time: TextView = itemView.findViewById(R.id.video_time)
    }
}
