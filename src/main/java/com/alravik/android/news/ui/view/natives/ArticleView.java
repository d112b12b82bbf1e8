/*
 * Displays one article as a headline, a paywall blocker modal and a RecyclerView whose adapter is
 * chosen for phone or tablet. The public setArticleInfo builds an in-read ad and then calls the
 * private overload with assetRetrievalAttempted set to false. If the article's assets are not yet
 * populated, that pass shows the progress bar and asks the content API for them. The nested
 * listener then re-enters with the flag set to true on success or error, so the second pass always
 * renders. Listeners given before an adapter exists are kept in fields and handed to each new
 * adapter. Pause, resume and destroy are forwarded to the adapter and to attached child views that
 * implement MinimalLifecycleListener.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.ArticleAdapter;
import com.alravik.android.news.adapter.PhoneArticleAdapter;
import com.alravik.android.news.adapter.TabletArticleAdapter;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.feature_promotion.channel_suggest.data.ReaderProfileRepository;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.PaywallBlockerModal;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.MinimalLifecycleListener;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TeadsUtility;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class ArticleView extends FollowTopicContentView implements MinimalLifecycleListener {

    private RecyclerView recyclerView;
    private ArticleAdapter adapter;
    /**
     * Kept in a field so a listener set before setArticleInfo runs is still applied to the adapter
     * built there, and to every later replacement adapter.
     */
    private ArticleAdapter.ArticleViewListener articleViewListener;
    private PaywallView.InteractionHandler paywallInteractionListener;

    public ArticleView(Context context) {
        super(context);
        init();
    }

    public ArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArticleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Binds the layout's views. headlineView, paywallBlockerModal and progressBar are inherited
     * fields, so every constructor runs this before any setArticleInfo call can touch them.
     */
    private void init() {
        setContentView(R.layout.native_article);

        recyclerView = findViewById(R.id.recycler_article);
        // getRecyclerViewState and restoreRecyclerViewState cast this manager to
        // LinearLayoutManager, so it has to stay one.
        recyclerView.setLayoutManager(new PreCachingLayoutManager(getContext()));
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

        headlineView = findViewById(R.id.article_headline_view);

        paywallBlockerModal = findViewById(R.id.paywall_blocker_modal);
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener listener) {
        super.setOnTopicFollowListener(listener);
    }

    /**
     * The in-read ad is built only here, not in the private overload, so the second pass after
     * asset retrieval does not build it again.
     */
    public void setArticleInfo(Article article, List<Content> relatedContent, String originatingSection, boolean paywallDisabledByMeterOrPreviousView,
                               boolean loadedViaFlowAd, String frontAssignment, ManageFollowTopicsActivity.OnTopicFollowListener listener) {

        TeadsUtility.buildInReadAd(ApplicationConfiguration.getAppConfig(getContext()).getTeadsConfig(), getContext(), article,
                PreferencesManager.getNightModeEnabled(getContext()));

        setArticleInfo(article, relatedContent, originatingSection, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd,
                frontAssignment, listener, false);
    }

    /**
     * assetRetrievalAttempted ends the fetch loop: when it is true, the article renders even if
     * its assets are still not populated, for example after a failed fetch.
     */
    private void setArticleInfo(Article article, List<Content> relatedContent, String originatingSection, boolean paywallDisabledByMeterOrPreviousView,
                                boolean loadedViaFlowAd, String frontAssignment, ManageFollowTopicsActivity.OnTopicFollowListener listener,
                                boolean assetRetrievalAttempted) {

        // Trace: the first call with unpopulated assets takes the else branch and fetches. The
        // listener's callback passes true, so the second call takes this branch.
        if (article.areAssetsPopulated() || assetRetrievalAttempted) {
            headlineView.setArticle(article);
            setTopic(article.getPrimaryTag(), article.getSiteCode());

            FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(getContext()).getFireFlyConfig();
            boolean paywallBlockerModalEnabled = fireflyConfig.isPremiumPaywallBlockerModalEnabled();
            boolean isPaywallBlocked = Utils.isPaywallBlock(getContext(),
                    fireflyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
            boolean isPremiumPaywallBlocked = Utils.isPremiumPaywallBlock(getContext(), article);

            // The modal appears only when the feature flag is on and at least one block check
            // holds. With the flag off it stays GONE even for a blocked article.
            if (paywallBlockerModalEnabled && (isPaywallBlocked || isPremiumPaywallBlocked)) {
                paywallBlockerModal.setVisibility(View.VISIBLE);
                paywallBlockerModal.setData(PaywallBlockerModal.ViewModel.Mapper.map(fireflyConfig,
                        article.isPremiumContent(),
                        article.isMeteredContent(),
                        getContext()));
            } else {
                paywallBlockerModal.setVisibility(View.GONE);
            }

            // A new adapter is built on every call, so the stored listeners below have to be
            // reapplied each time.
            if (getResources().getBoolean(R.bool.isTablet)) {
                adapter = new TabletArticleAdapter(getContext(), article, relatedContent, paywallDisabledByMeterOrPreviousView,
                        loadedViaFlowAd, originatingSection, frontAssignment);
            } else {
                adapter = new PhoneArticleAdapter(getContext(), article, relatedContent, paywallDisabledByMeterOrPreviousView,
                        loadedViaFlowAd, originatingSection, frontAssignment);
            }
            adapter.setOnTopicFollowListener(listener);

            if (articleViewListener != null) {
                adapter.setArticleViewListener(articleViewListener);
            }

            if (paywallInteractionListener != null) {
                adapter.setPaywallInteractionListener(paywallInteractionListener);
            }

            recyclerView.setVisibility(View.VISIBLE);
            headlineView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

            recyclerView.setAdapter(adapter);

            // Fires on the first scroll-state change, records the article as viewed, updates the
            // reader profile, then removes itself so this happens once. It reads the adapter field
            // when it fires, so it reports whichever article is current at that moment.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                    RealmDb.trackViewedContent(adapter.getArticle().getId());
                    ReaderProfileRepository.updateSectionsProfile(adapter.getArticle(), getContext());
                    rv.removeOnScrollListener(this);
                }
            });
        } else {
            // INVISIBLE keeps the list and headline in the layout while the progress bar shows in
            // their place.
            recyclerView.setVisibility(View.INVISIBLE);
            headlineView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            // Captures every argument so the callback can repeat the call exactly, with only the
            // flag changed.
            AssetPopulateListener listener1 = new AssetPopulateListener(article, relatedContent,
                    originatingSection, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd, frontAssignment, listener);

            boolean isProduction = ApiEnvironmentManager.isProduction(getContext());
            ContentApiKt.populateContent(isProduction, article, article.getSiteCode(), ContentRetriever.CachePolicy.PREFER_FRESH, listener1);
        }

    }

    public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * Adds the listeners in list order. An empty list adds nothing.
     */
    public void addAllOnScrollListeners(List<RecyclerView.OnScrollListener> list) {
        for(RecyclerView.OnScrollListener listener : list) {
            recyclerView.addOnScrollListener(listener);
        }
    }

    /**
     * Applies the listener at once if an adapter exists. Otherwise the next setArticleInfo picks
     * it up from the field.
     */
    public void setArticleViewListener(ArticleAdapter.ArticleViewListener listener) {
        this.articleViewListener = listener;
        if (adapter != null) {
            adapter.setArticleViewListener(listener);
        }
    }

    /**
     * The modal is bound in init, so it gets the handler directly. The adapter gets it now, or
     * from the field when it is built.
     */
    public void setPaywallInteractionListener(PaywallView.InteractionHandler paywallInteractionListener) {
        this.paywallInteractionListener = paywallInteractionListener;
        paywallBlockerModal.setInteractionHandler(paywallInteractionListener);
        if (adapter != null) {
            adapter.setPaywallInteractionListener(paywallInteractionListener);
        }
    }

    /**
     * The returned state is meant for restoreRecyclerViewState, which hands it back to the same
     * layout manager.
     */
    public Parcelable getRecyclerViewState() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).onSaveInstanceState();
    }

    public void restoreRecyclerViewState(Parcelable state) {
        ((LinearLayoutManager) recyclerView.getLayoutManager()).onRestoreInstanceState(state);
    }

    /**
     * Does nothing until setArticleInfo has built an adapter. Only children currently attached to
     * the RecyclerView are notified, not recycled ones.
     */
    @Override
    public void onPause() {
        if (adapter == null) return;
        adapter.pauseAds();
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof  MinimalLifecycleListener) {
                    ((MinimalLifecycleListener) view).onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (adapter == null) return;
        adapter.resumeAds();
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof  MinimalLifecycleListener) {
                    ((MinimalLifecycleListener) view).onResume();
                }
            }
        }
    }

    /**
     * TeadsUtility.destroy runs even when no adapter was ever built, because the ad is created
     * before the asset check.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            try {
                // Views are removed before the adapter is destroyed.
                if (recyclerView != null) {
                    recyclerView.removeAllViews();
                }
            } catch (NullPointerException e) {
            }
            adapter.destroy();
        }
        TeadsUtility.destroy();
    }


    public ArticleAdapter getArticleAdapter() {
        return adapter;
    }

    /**
     * Holds setArticleInfo's arguments across the asynchronous fetch. Both outcomes re-enter with
     * assetRetrievalAttempted set to true, so the progress bar is always replaced.
     */
    private class AssetPopulateListener implements ContentRetrievalListener<Content> {

        Article article;
        List<Content> relatedContent;
        String originatingSection;
        boolean paywallDisabledByMeterOrPreviousView;
        boolean loadedViaFlowAd;
        String frontAssignment;
        ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;

        AssetPopulateListener(Article article, List<Content> relatedContent, String originatingSection,
                              boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd, String frontAssignment, ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
            this.article = article;
            this.relatedContent = relatedContent;
            this.originatingSection = originatingSection;
            this.paywallDisabledByMeterOrPreviousView = paywallDisabledByMeterOrPreviousView;
            this.loadedViaFlowAd = loadedViaFlowAd;
            this.frontAssignment = frontAssignment;
            this.onTopicFollowListener = onTopicFollowListener;
        }

        @Override
        public void onResponse(Content content) {
            setArticleInfo(article, relatedContent, originatingSection, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd,
                    frontAssignment, onTopicFollowListener, true);
        }

        @Override
        public void onError(Exception exception) {
            setArticleInfo(article, relatedContent, originatingSection, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd,
                    frontAssignment, onTopicFollowListener, true);
        }
    }
}
