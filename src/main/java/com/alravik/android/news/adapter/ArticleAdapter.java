/*
 * Shared base for the article body lists: it holds the article, its view model and the ad, request
 * and listener state that the subclasses fill and use. View types are indexes into a snapshot of
 * the view model's items, so each item gets a holder of its own. The page drives the ad retrievers
 * through pauseAds, resumeAds and destroy. Destroy also cancels every request collected in
 * activeRequests, Taboola lookups included. requestTaboolaRecommendations hands its answer to the
 * abstract setRecommendedContentData or removeRecommendedContent. The nested holders and the
 * feedback listener rebuild or change their views when their items report changes or the reader
 * taps.
 */
package com.alravik.android.news.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.NewsContentSidecarKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.news.R;
import com.alravik.android.news.dig_deeper.view.DigDeeperModule;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.RecommendedContentTemplate;
import com.alravik.android.news.ui.view.model.ArticleViewModel;
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.TaboolaUtils;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the article body lists (phone and tablet): one view type per item, the article's
 * ad retrievers and requests, Taboola recommendations and the listeners the article page sets.
 */
public abstract class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int RECOMMENDED_WIDTH_PX = 400;
    public static final int RECOMMENDED_HEIGHT_PX = 300;

    protected Context context;
    protected Article article;
    /**
     * Assigned by a subclass, not here; getItemCount and getItemViewType read it, so it must be
     * set before the list asks for items.
     */
    protected ArticleViewModel viewModel;
    protected float articleTextSizeFromTheme;
    protected int relatedClickedPos = -1;
    protected String leadAssetId;
    /**
     * Requests still waiting for a reply; destroy cancels each non-null one and then empties the
     * list.
     */
    protected List<CancelableRequest> activeRequests = new ArrayList<>();
    protected boolean isBrandedContent;
    protected AdUtility.AdInteractionListener adInteractionListener;
    protected List<AdUtility.AdRequestListener> adRequestListeners = new ArrayList<>();
    /**
     * Walked by pauseAds, resumeAds and destroy; destroy cancels and clears them, so pause or
     * resume calls after it do nothing.
     */
    protected List<DfpAdRetriever> adRetrievers = new ArrayList<>();
    protected AdConfiguration adConfig;
    protected FireflyConfig fireflyConfig;
    protected PaywallView.InteractionHandler paywallInteractionListener;
    protected ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;
    /**
     * Stays empty when AdUtility has no device targeting id.
     */
    protected String adId = "";
    protected AdapterInlineGallery adapterInlineGallery;
    protected String originatingSection;
    protected String frontAssignment;
    protected ArticleViewListener articleViewListener;

    public ArticleAdapter(Context context, Article article, String originatingSection, String frontAssignment) {
        this.context = context;
        this.article = article;
        this.originatingSection = originatingSection;
        this.frontAssignment = frontAssignment;
        this.isBrandedContent = Utils.isBrandedContent(article);
        // leadAssetId is null when the article has no promo image.
        Image leadImage = article.getPromoImage();
        this.leadAssetId = leadImage != null ? leadImage.getId() : null;
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        this.adConfig = appConfig.getAdConfiguration();
        this.fireflyConfig = appConfig.getFireFlyConfig();
        String deviceId = AdUtility.getDeviceTargetingId();
        if (deviceId != null) {
            adId = deviceId;
        }
    }

    public ArticleViewModel getViewModel() {
        return viewModel;
    }

    public Article getArticle() {
        return article;
    }

    /**
     * The items as the view model first laid them out, taken when the list first asks for a view
     * type. An item's view type is its index here, so it keeps its own holder when items before it
     * are removed.
     */
    protected List<ArticleViewModel.ArticleItem> rows;

    @Override
    public int getItemViewType(int position) {
        // Taken once, on the first call, from the item list as it stands at that moment.
        if (rows == null) {
            rows = new ArrayList<>(viewModel.getArticleItems());
        }
        // With items A, B, C in the snapshot and B later removed, position 1 holds C and returns
        // view type 2, the same as before, so C keeps its holder.
        return rows.indexOf(viewModel.getArticleItems().get(position));
    }

    @Override
    public int getItemCount() {
        return viewModel.getArticleItems().size();
    }

    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
        this.onTopicFollowListener = onTopicFollowListener;
    }

    public void setArticleViewListener(ArticleViewListener articleViewListener) {
        this.articleViewListener = articleViewListener;
    }

    public void setPaywallInteractionListener(PaywallView.InteractionHandler paywallInteractionListener) {
        this.paywallInteractionListener = paywallInteractionListener;
    }

    public void pauseAds() {
        for (DfpAdRetriever retriever : adRetrievers) {
            retriever.pause();
        }
    }

    public void resumeAds() {
        for (DfpAdRetriever retriever : adRetrievers) {
            retriever.resume();
        }
    }

    /** Cancels what the page still waits for: ad requests and content requests. */
    public void destroy() {
        // Ad requests are cancelled before the lists are cleared, since clearing drops the only
        // references this adapter holds to them.
        for (DfpAdRetriever retriever : adRetrievers) {
            retriever.cancelAdRequest();
        }
        adRetrievers.clear();
        adRequestListeners.clear();
        for (CancelableRequest request : activeRequests) {
            // Entries may be null, as activeRequests takes whatever the loader returns; those are
            // skipped.
            if (request != null) {
                request.cancel();
            }
        }
        activeRequests.clear();
    }

    /**
     * Asks Taboola for stories to recommend below the article; the answer fills the placeholders
     * through setRecommendedContentData, no answer removes the block.
     */
    protected void requestTaboolaRecommendations(String width, String height, String type, String adId,
                                                 Context context, final RecommendedContentTemplate template) {
        // The address carries the article URL, the current Taboola session, the given id, and the
        // type and size strings as given.
        String url = UrlProducer.produceTaboolaArticleRequestUrl(context, article.getUrl(),
                TaboolaUtils.getCurrentSession(context), adId, type, width, height);
        // The reply callback keeps the application context rather than the one passed in, which
        // may be an activity that is gone by the time the reply arrives.
        final Context appContext = context.getApplicationContext();
        // The returned request is kept so that destroy can cancel a reply that has not come yet.
        activeRequests.add(NewsContentSidecarKt.loadTaboolaRecommendation(url, new ContentRetrievalListener<TaboolaRecommendation>() {
            @Override
            public void onResponse(TaboolaRecommendation recommendation) {
                // A null reply, or one with no assets, removes the block just as an error does.
                if (recommendation == null || recommendation.getAssets() == null || recommendation.getAssets().isEmpty()) {
                    removeRecommendedContent();
                    return;
                }
                // A reply without a session leaves the stored session as it was.
                if (recommendation.getSession() != null) {
                    TaboolaUtils.updateSession(recommendation.getSession(), appContext);
                }
                setRecommendedContentData(recommendation, template);
            }

            @Override
            public void onError(Exception e) {
                removeRecommendedContent();
            }
        }));
    }

    /**
     * Called only with a reply that has at least one asset; it fills the template passed to
     * requestTaboolaRecommendations.
     */
    public abstract void setRecommendedContentData(TaboolaRecommendation taboolaRecommendation, RecommendedContentTemplate tempRecommendedContent);

    /**
     * Called when Taboola returns nothing or the request fails.
     */
    public abstract void removeRecommendedContent();

    /** What a tap inside an article opens; the article page implements it. */
    public interface ArticleViewListener {
        void onVideoClicked(View view, Video video, Article article);

        void onVideoPlaylistClicked(View view, VideoPlaylist videoPlaylist, List<String> exclusions);

        void onImageClicked(View view, Image image);

        void onVrVideoClicked(View view, VrVideo vrVideo);

        void onShareClicked(View view, Article article);

        void onGalleryClicked(View view, AssetGallery gallery, String slideUrl, boolean adsEnabled, Content parent);

        void onNativeAdClicked(boolean useNative, String url, String title);

        void onAdCollapse();
    }

    public static class FeedbackTextViewHolder extends RecyclerView.ViewHolder {
        public final TextView shareFeedbackText;

        public FeedbackTextViewHolder(View itemView) {
            super(itemView);
            shareFeedbackText = itemView.findViewById(R.id.share_feedback_text);
        }
    }

    /**
     * The first tap opens the feedback form and, a second later, thanks the reader; after that a
     * tap opens the feedback settings.
     */
    public static class OnFeedbackClickListener implements View.OnClickListener {
        private final ArticleAdapter adapter;
        private final FeedbackTextViewHolder holder;
        private final String articleId;
        /**
         * Kept per listener instance: false until the first tap, so a new listener starts over
         * with the form.
         */
        private boolean sent;

        public OnFeedbackClickListener(ArticleAdapter adapter, FeedbackTextViewHolder holder, String articleId) {
            this.adapter = adapter;
            this.holder = holder;
            this.articleId = articleId;
        }

        @Override
        public void onClick(View view) {
            final Context context = view.getContext();
            // Once the form has been opened, a tap leads to the feedback settings instead.
            if (sent) {
                FrontUtils.launchSettingsFromAssetFeedback(context);
                return;
            }
            sent = true;
            context.startActivity(Utils.getFeedbackIntent(context, articleId));
            // The thank-you text is set one second later, on the text view's thread, after the
            // form activity has been started.
            holder.shareFeedbackText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.shareFeedbackText.setText(FrontUtils.getFeedbackSpannable(context, R.string.feedback_text_thank_you_text),
                            TextView.BufferType.SPANNABLE);
                }
            }, 1000);
        }
    }

    /**
     * Featured topics under an article: each topic the reader does not follow, with its latest
     * story once loaded. Tapping a topic opens its front, tapping a story opens it.
     */
    protected class FeaturedTopicsArticleViewHolder extends RecyclerView.ViewHolder
            implements PhoneArticleViewModel.FeaturedTopicsItem.FeaturedTopicsModuleInterface {
        private final PhoneArticleViewModel.FeaturedTopicsItem item;

        public FeaturedTopicsArticleViewHolder(View itemView, PhoneArticleViewModel.FeaturedTopicsItem item) {
            super(itemView);
            this.item = item;
            // Registering itself lets the item call update, which rebuilds the whole topic list.
            item.setTopicsModuleInterface(this);
        }

        public void updateView() {
            // itemView must be a LinearLayout; the rows are rebuilt from scratch on each call, so
            // repeated updates do not stack.
            LinearLayout list = (LinearLayout) itemView;
            list.removeAllViews();
            final Context context = itemView.getContext();
            for (int i = 0; i < item.topicList.size(); i++) {
                final SuggestedTopic topic = item.topicList.get(i);
                TextView topicView = new TextView(context);
                topicView.setText(topic.getDisplayName());
                topicView.setTextAppearance(android.R.style.TextAppearance_Medium);
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(ActivityTopic.getTopicTagIntent(context, topic.getId(), topic.getDisplayName()));
                    }
                });
                list.addView(topicView);
                // contentList runs parallel to topicList and needs at least as many entries; a
                // null entry, for a story not yet loaded, shows the topic alone.
                final Content story = item.contentList.get(i);
                if (story != null) {
                    TextView storyView = new TextView(context);
                    storyView.setText(story.getHeadline());
                    storyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            context.startActivity(ActivityStandaloneNews.getTopicArticleLaunchIntent(context, story.getId(),
                                    item.featuredTopicsConfig.getFeaturedTopicsTag()));
                        }
                    });
                    list.addView(storyView);
                }
            }
        }

        @Override
        public void update() {
            updateView();
        }
    }

    /** Stories of the same topic from a local publication; the module fills in when they arrive. */
    protected class LocalContentMatchViewHolder extends RecyclerView.ViewHolder {
        private final DigDeeperModule module;
        private final PhoneArticleViewModel.LocalContentMatchItem item;

        public LocalContentMatchViewHolder(DigDeeperModule module, PhoneArticleViewModel.LocalContentMatchItem item) {
            super(module);
            this.module = module;
            this.item = item;
        }

        public void bind() {
            // The listener is registered before the first setData, so the module shows the data
            // already present and redraws on each later onUpdate.
            item.onDataChangeListener(new PhoneArticleViewModel.LocalContentMatchItem.DataChangeListener() {
                @Override
                public void onUpdate() {
                    module.setData(item);
                }
            });
            module.setData(item);
        }
    }
}
