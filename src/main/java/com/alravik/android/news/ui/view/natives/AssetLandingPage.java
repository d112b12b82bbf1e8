/*
 * Shows one piece of content (a gallery, video, video playlist, augmented-reality content or
 * image) as a vertical list inside the collapsing header frame inherited from
 * FollowTopicContentView. Each setter can fill the headline, passes the content's primary tag and
 * site code to setTopic, and then replaces the RecyclerView adapter with a new
 * AssetLandingPageAdapter built around a view model of the content and the related content. The
 * click listener and related content are read when that adapter is built, so they must be set
 * before the content setter is called. A playlist whose assets are not loaded yet is fetched
 * first, and the list stays invisible until the fetch answers. Pause, resume and destroy calls go
 * on to whichever adapter is current.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.AssetLandingPageAdapter;
import com.alravik.android.news.ui.view.model.AssetLandingPageViewModel;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.MinimalLifecycleListener;

import java.util.Calendar;
import java.util.List;

/**
 * Version of Asset landing page for native app.   Handles landing page for Assets, Picture Galleries and Videos.
 *
 */

public class AssetLandingPage extends FollowTopicContentView implements MinimalLifecycleListener {

    public final static String AD_POSITION_TOP = "article_banner_top";

    private RecyclerView recyclerView;
    /**
     * Handed to each adapter when it is built; setting a new listener later does not reach an
     * adapter that is already attached.
     */
    private AssetLandingPageClickListener assetLandingPageClickListener;

    /**
     * Stays null until addRelatedArticles is called; until then every view model is built with
     * null related content.
     */
    private List<Content> relatedContent;

    public AssetLandingPage(Context context) {
        super(context);
        init();
    }

    public AssetLandingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AssetLandingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor has inflated its frame, so the content frame already
     * exists when the article layout is added into it.
     */
    private void init() {
        setContentView(R.layout.native_article);

        recyclerView = findViewById(R.id.recycler_article);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setHeadline(String headline, Calendar created, Calendar modified, Asset asset) {
        headlineView.setAssetInfo(headline, created, modified, asset);
    }

    /**
     * With an adapter already attached, the method edits that adapter's view model in place and
     * redraws it, and a null tagline keeps the old one. With no adapter, setTopic(null, null)
     * hides the topic row and a new adapter is built that shows only the description and tagline.
     */
    public void setPushAlertDescription(String pushAlertDescription, String tagline) {
        AssetLandingPageAdapter adapter = (AssetLandingPageAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            adapter.getViewModel().editDescription(pushAlertDescription);
            if (tagline != null) {
                adapter.getViewModel().editTagline(tagline);
            }
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            setTopic(null, null);
            AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(pushAlertDescription, tagline);
            recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
        }
    }

    /**
     * Only the gallery adapter receives the position string, which matches the position argument
     * of the gallery click callback.
     */
    public void setAssetGallery(AssetGallery assetGallery, boolean showHeadline, Context context, String position) {
        if (showHeadline) {
            setHeadline(assetGallery.getHeadline(), assetGallery.getDateCreated(), assetGallery.getDateModified(), assetGallery);
        }
        setTopic(assetGallery.getPrimaryTag(), assetGallery.getSiteCode());

        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(context, assetGallery, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener, position));
    }

    /**
     * Unlike the other setters, the view model here uses the caller's context rather than this
     * view's own context.
     */
    public void setVideo(Video video, boolean showHeadline, Context context) {
        if (showHeadline) {
            setHeadline(video.getHeadline(), video.getDateCreated(), video.getDateModified(), video);
        }
        setTopic(video.getPrimaryTag(), video.getSiteCode());

        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(context, video, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    public void setVideoPlaylist(VideoPlaylist videoPlaylist, boolean showHeadline) {
        setVideoPlaylist(videoPlaylist, showHeadline, false);
    }

    /**
     * Passing true for populated skips the areAssetsPopulated check; the fetch listener passes
     * true so that its callback draws the page instead of starting another fetch.
     */
    public void setVideoPlaylist(VideoPlaylist videoPlaylist, boolean showHeadline, boolean populated) {

        if (populated || videoPlaylist.areAssetsPopulated()) {
            if (showHeadline) {
                // Playlists show a headline with no created or modified dates.
                setHeadline(videoPlaylist.getHeadline(), null, null, videoPlaylist);
            }
            setTopic(videoPlaylist.getPrimaryTag(), videoPlaylist.getSiteCode());

            AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), videoPlaylist, relatedContent);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
        } else {
            // The list is made invisible rather than gone while the fetch runs. The listener calls
            // back with populated set to true on both success and error, so the list is shown
            // again in either case.
            recyclerView.setVisibility(View.INVISIBLE);
            ContentApiKt.populateContent(ApiEnvironmentManager.isProduction(getContext()), videoPlaylist, videoPlaylist.getSiteCode(),
                    ContentRetriever.CachePolicy.PREFER_FRESH, new VideoPlaylistPopulateListener(videoPlaylist, showHeadline));
        }
    }

    public void setAugmentedReality(Content augmentedReality, boolean showHeadline) {
        if (showHeadline) {
            // Only non-text content is cast to Asset for the headline; text content passes a null
            // asset.
            Asset asset = augmentedReality.getContentType() != Content.ContentType.TEXT ? (Asset) augmentedReality : null;
            setHeadline(augmentedReality.getHeadline(), augmentedReality.getDateCreated(), augmentedReality.getDateModified(), asset);
        }
        setTopic(augmentedReality.getPrimaryTag(), augmentedReality.getSiteCode());

        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), augmentedReality, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    public void setAssetLandingPageClickListener(AssetLandingPageClickListener assetLandingPageClickListener) {
        this.assetLandingPageClickListener = assetLandingPageClickListener;
    }

    public void setImage(Image image, boolean showHeadline) {
        if (showHeadline) {
            // Images show a headline with no dates and no asset.
            setHeadline(image.getHeadline(), null, null, null);
        }
        setTopic(image.getPrimaryTag(), image.getSiteCode());

        AssetLandingPageViewModel viewModel = new AssetLandingPageViewModel(getContext(), image, relatedContent);
        recyclerView.setAdapter(new AssetLandingPageAdapter(viewModel, assetLandingPageClickListener));
    }

    /**
     * Receives the taps that the adapter reports on the landing page's items.
     */
    public interface AssetLandingPageClickListener {
        void onLandingPagePromoClicked(Article article);

        void onLandingPageGalleryClicked(AssetGallery assetGallery, String position);

        void onLandingPageVideoClicked(Video video);

        void onLandingPageVideoPlaylistClicked(VideoPlaylist videoPlaylist);

        void onLandingPageAugmentedRealityClicked(Content content);

        void onLandingPageImageClicked(Image image);
    }

    /**
     * The adapter can still be null if no content setter has run yet, so each lifecycle call
     * checks for it first.
     */
    @Override
    public void onPause() {
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onPause();
        }
    }

    @Override
    public void onResume() {
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (recyclerView.getAdapter() != null) {
            ((AssetLandingPageAdapter) recyclerView.getAdapter()).onDestroy();
        }
    }

    /**
     * Keeps the arguments of the original setVideoPlaylist call so that the page can be drawn
     * again with them once the fetch finishes.
     */
    private class VideoPlaylistPopulateListener implements ContentRetrievalListener<Content> {

        private VideoPlaylist videoPlaylist;
        private boolean showHeadline;

        VideoPlaylistPopulateListener(VideoPlaylist videoPlaylist, boolean showHeadline) {
            this.videoPlaylist = videoPlaylist;
            this.showHeadline = showHeadline;
        }

        @Override
        public void onResponse(Content content) {
            setVideoPlaylist(videoPlaylist, showHeadline, true);
       }

        @Override
        public void onError(Exception e) {
            setVideoPlaylist(videoPlaylist, showHeadline, true);
        }
    }

    /**
     * Only adapters built after this call see the new list; an adapter that is already attached
     * keeps the list it was given.
     */
    public void addRelatedArticles(List<Content> related) {
        this.relatedContent = related;
    }

}
