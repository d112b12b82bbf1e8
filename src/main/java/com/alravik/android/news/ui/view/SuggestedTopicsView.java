/*
 * Shows suggested and trending topics in a vertical list. At construction it reads four flags from
 * XML attributes, builds an adapter from the topic lists in the app configuration, and, if
 * enabled, fetches content for each trending topic. Each fetch finishes on its own through a
 * listener that holds the view weakly and passes the first returned item to the adapter for that
 * topic id. showFeaturedTopics replaces both lists with featured ones and fetches their content
 * again.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.adapter.SuggestedTopicsAdapter;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.utils.TopicsUtilsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SuggestedTopicsView extends FrameLayout {
    private RecyclerView recyclerView;
    private boolean trendingTopicContentEnabled;
    private boolean topicClickEnabled;
    private boolean headersEnabled;
    private boolean topDividerEnabled;

    public SuggestedTopicsView(@NonNull Context context) {
        // Each shorter constructor passes null or 0 defaults down to the four-argument one, so
        // init runs exactly once per instance.
        this(context, null);
    }

    public SuggestedTopicsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuggestedTopicsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SuggestedTopicsView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Values are read by raw index into the SuggestedTopicsView styleable, so these indexes
        // must match the attribute order in that declaration.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SuggestedTopicsView);
        topicClickEnabled = typedArray.getBoolean(2, true);
        trendingTopicContentEnabled = typedArray.getBoolean(3, true);
        headersEnabled = typedArray.getBoolean(0, true);
        topDividerEnabled = typedArray.getBoolean(1, false);
        typedArray.recycle();

        inflate(getContext(), R.layout.topics_view, this);

        recyclerView = findViewById(R.id.topics_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        ApplicationConfiguration config = ApplicationConfiguration.getAppConfig(getContext().getApplicationContext());
        List<SuggestedTopic> suggestedTopics = config.getSuggestedTopicsConfig().getSuggestedTopics();
        List<SuggestedTopic> trendingTopics = config.getSuggestedTopicsConfig().getTrendingTopics();
        // The flags must be read before this call, because the adapter takes them when it is
        // built.
        setData(suggestedTopics, trendingTopics);

        if (trendingTopicContentEnabled) {
            // Starts one fetch per trending topic, each without the cache.
            requestTrendingContent(trendingTopics);
        }
    }

    public void setData(List<SuggestedTopic> suggestedTopics, List<SuggestedTopic> trendingTopics) {
        // Each call builds a new adapter, so a follow listener set on the previous adapter is not
        // carried over and must be set again.
        com.alravik.android.news.adapter.SuggestedTopicsAdapter adapter = new com.alravik.android.news.adapter.SuggestedTopicsAdapter(suggestedTopics,
                trendingTopics, topicClickEnabled, headersEnabled, topDividerEnabled);
        recyclerView.setAdapter(adapter);
    }

    public void updateData() {
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Relies on init having already installed an adapter; the listener belongs to that adapter
     * only.
     */
    public void setOnTopicFollowStateChangeListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener) {
        ((com.alravik.android.news.adapter.SuggestedTopicsAdapter) recyclerView.getAdapter()).setOnTopicFollowListener(onTopicFollowListener);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Null-checked because a fetch can finish after the adapter has gone.
     */
    private void updateTrendingTopicContent(Content content, String topicId) {
        if (recyclerView.getAdapter() != null) {
            ((com.alravik.android.news.adapter.SuggestedTopicsAdapter) recyclerView.getAdapter()).updateTrendingContent(content, topicId);
        }
    }

    private void requestTrendingContent(List<SuggestedTopic> trendingTopics) {
        List<Content.ContentType> order = new ArrayList<>();
        order.add(Content.ContentType.TEXT);
        for (SuggestedTopic trendingTopic : trendingTopics) {
            TopicsUtilsKt.loadSuggestedTopicContent(getContext(),
                    trendingTopic,
                    ContentRetriever.CachePolicy.UNCACHED,
                    new TrendingContentRetrievalListener(this, trendingTopic.getId()));
        }
    }

    public void showFeaturedTopics(FeaturedTopicsConfig featuredTopicsConfig) {
        // Changed before setData because the new adapter reads these flags when it is built.
        headersEnabled = false;
        topDividerEnabled = true;
        List<SuggestedTopic> suggestedTopics = featuredTopicsConfig.getAllFeaturedTopics();
        List<SuggestedTopic> trendingTopics = featuredTopicsConfig.getFeaturedTrendingTopics();
        setData(suggestedTopics, trendingTopics);

        if (trendingTopicContentEnabled) {
            requestTrendingContent(trendingTopics);
        }
    }

    private static class TrendingContentRetrievalListener implements ContentRetrievalListener<Content[]> {
        private WeakReference<SuggestedTopicsView> ref;
        private String topicId;

        public TrendingContentRetrievalListener(SuggestedTopicsView suggestedTopicsView, String topicId) {
            ref = new WeakReference<>(suggestedTopicsView);
            this.topicId = topicId;
        }

        @Override
        public void onResponse(Content[] contentArr) {
            SuggestedTopicsView suggestedTopicsView = ref.get();
            // A view that has been collected drops the response.
            if (suggestedTopicsView == null) return;

            // Only the first item is used; an empty array leaves the topic's row unchanged.
            if (contentArr.length > 0) {
                suggestedTopicsView.updateTrendingTopicContent(contentArr[0], topicId);
            }
        }

        @Override
        public void onError(Exception e) {
        }
    }
}
