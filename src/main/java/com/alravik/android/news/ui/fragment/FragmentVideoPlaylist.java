/*
 * Shows the video playlist as a one- or two-column RecyclerView grid and keeps the host activity,
 * which must implement VideoPlaylistTracker, in step with scrolling and selection. onAttach stores
 * the activity as the tracker before onCreateView runs, and the view reads the playlist and saved
 * scroll position from it. Scrolling writes the top card's adapter position back to the tracker. A
 * card click sets the tracker's current video, and highlightVideo marks the matching visible card
 * and scrolls to it. State that must outlive the view is kept in the tracker.
 */
package com.alravik.android.news.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.VideoPlaylistAdapter;
import com.alravik.android.news.utils.VideoPlaylistTracker;

public class FragmentVideoPlaylist extends Fragment {
    /**
     * Host activity, cast in onAttach. It is shared with the adapter and the click listener and is
     * written on every scroll.
     */
    private VideoPlaylistTracker videoPlaylistTracker;
    private VideoPlaylistAdapter rvAdapter;

    private RecyclerView rv;


    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment FragmentVideoPlaylist.
     */
    public static FragmentVideoPlaylist newInstance() {
        return new FragmentVideoPlaylist();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_video_playlist, container, false);
        rv = (RecyclerView) view.findViewById(R.id.video_list);


        // A true two-pane resource gives a two-column grid; otherwise the grid has one column.
        final boolean isTabletLayout = getResources().getBoolean(R.bool.isVideoTwoPane);
        final int spanCount = (isTabletLayout) ? 2 : 1;
        final GridLayoutManager layoutManager =
                new GridLayoutManager(getActivity().getApplicationContext(), spanCount);
        rv.setLayoutManager(layoutManager);
        // Tells RecyclerView that its own size does not depend on the adapter's contents, so item
        // changes need not trigger a relayout of the list itself.
        rv.setHasFixedSize(true);
        rv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                try{
                    // Records the adapter position of the topmost attached child. The tracker
                    // keeps it, and scrollToPosition below restores it when the view is rebuilt.
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(0));
                    videoPlaylistTracker.setScrollPosition(viewHolder.getPosition());
                }
                catch (NullPointerException e){
                    // No child to read the position from
                }
            }
        });
        // Scroll to the saved position
        rv.scrollToPosition(videoPlaylistTracker.getScrollPosition());
        // Without a playlist no adapter is attached, rvAdapter stays null and the list shows
        // nothing.
        if(videoPlaylistTracker.getVideoPlaylist() != null){
            rvAdapter = new VideoPlaylistAdapter(getActivity().getApplicationContext(),
                        new VideoItemOnClickListener(videoPlaylistTracker),
                        videoPlaylistTracker);
            rvAdapter.notifyDataSetChanged();
            rv.setAdapter(rvAdapter);
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // VideoPlaylistTracker. onAttach runs before onCreateView, so the tracker is set by the
        // time the view is built.
        videoPlaylistTracker = (VideoPlaylistTracker) activity;
    }

    private static class VideoItemOnClickListener implements
            VideoPlaylistAdapter.VideoCardHolderClickListener
    {
        private VideoPlaylistTracker videoTracker;

        public VideoItemOnClickListener(VideoPlaylistTracker tracker){
            videoTracker = tracker;
        }
        @Override
        public void onCardClick(final String assetId)
        {
            // The tracker's position is reset before the current video is switched to the clicked
            // asset id.
            videoTracker.resetCurrentPosition();
            videoTracker.setCurrentVideo(assetId);
        }
    }

    public void highlightVideo(Video video){
        // A null argument means the tracker's current video. The whole method does nothing until
        // onCreateView has set rv.
        if(video == null){video = videoPlaylistTracker.getCurrentVideo();}
        if(rv != null) {
            int numChildren = rv.getChildCount();
            // Index of the video in the playlist's asset list, found with equals. It serves as the
            // scroll target and is the value saved to the tracker.
            final int videoPosition = videoPlaylistTracker.getVideoPlaylist().getAssetVideos().indexOf(video);
            Boolean shouldAnimate = true;
            // Only attached children are visited, so cards off screen keep whatever state the
            // adapter binds them with.
            for (int position = 0; position < numChildren; position++) {
                VideoPlaylistAdapter.PlaylistCardViewHolder holder =
                        (VideoPlaylistAdapter.PlaylistCardViewHolder)
                                rv.getChildViewHolder(rv.getChildAt(position));
                final String videoId = video.getId();
                String holderId = holder.currentId;
                // True when the target card's translationY pushes it past the list's bottom edge.
                // For example, list height 1000, translationY 900 and card height 200 give 100 <
                // 200, so smooth scrolling is skipped.
                Boolean invisible = holder.getPosition() == videoPosition &&
                        rv.getHeight() - rv.getChildAt(position).getTranslationY() < rv.getChildAt(position).getHeight() ;
                if(invisible){
                    shouldAnimate = false;
                }
                // Cards whose currentId equals the video's id are highlighted and the rest
                // deselected. TextUtils.equals also treats two null ids as equal.
                if (TextUtils.equals(videoId, holderId)) {
                    rvAdapter.highlightView(holder);
                } else {
                    rvAdapter.deselectView(holder);
                }
            }
            if(shouldAnimate){
                rv.smoothScrollToPosition(videoPosition);
            }
            // Saved even when the scroll animation is skipped, so a rebuilt view starts at the
            // highlighted video.
            videoPlaylistTracker.setScrollPosition(videoPosition);
        }
    }
}
