/*
 * Builds its layout in code: a toolbar above a frame that holds the topics list and, at its
 * bottom, the undo bar. Each onResume tracks the page and builds a fresh adapter from the saved
 * followed topics. That adapter gets a listener whose unfollow event shows the undo bar. Tapping
 * undo removes the bar and rebuilds the list from preferences. The bar is created on the first
 * unfollow and reused for later ones until it is removed.
 */
package com.alravik.android.news.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alravik.android.news.R;
import com.alravik.android.news.adapter.MyTopicsAdapter;
import com.alravik.android.news.decorator.SimpleDividerItemDecorator;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.ui.view.ManageTopicsSnackBar;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;

/**
 * Manage topics: the followed topics with their alerts switch and remove button, and the links to
 * the suggested (and featured) topics. A removed topic can be put back from the snack bar.
 */
public class ManageFollowTopicsActivity extends BaseActivity {

    /**
     * Told when a topic is followed or unfollowed anywhere a follow control sits. On unfollow,
     * position is where the topic stood in the followed list and followStatus the status it had,
     * so it can be put back.
     */
    public interface OnTopicFollowListener {
        void onTopicFollowed(String topicId, String topicName);

        void onTopicUnfollowed(String topicId, String topicName, int position, int followStatus);
    }

    /**
     * Used both as the tracked page name and as the section passed to the adapter and the undo
     * bar.
     */
    private static final String ORIGINATING_SECTION = "mytopics|manage";

    private RecyclerView topicsList;
    private FrameLayout snackBarHolder;
    private ManageTopicsSnackBar undoSnackBar;

    @Override
    protected ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        toolbar.setId(R.id.toolbar);
        root.addView(toolbar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        snackBarHolder = new FrameLayout(this);
        topicsList = new RecyclerView(this);
        topicsList.setLayoutManager(new LinearLayoutManager(this));
        topicsList.addItemDecoration(new SimpleDividerItemDecorator(this));
        snackBarHolder.addView(topicsList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 lets the frame fill all the space below the toolbar.
        root.addView(snackBarHolder, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        setSupportActionBar(toolbar);
        setToolbarTitle(R.string.manage_topics_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtility.trackGenericEvent(ORIGINATING_SECTION, getApplicationContext());
        // Rebuilt on every resume, so topics followed on the suggested topics screen show up.
        loadTopics();
    }

    private void loadTopics() {
        // A new adapter each time, reading the followed list as it is now stored; setting it
        // replaces the previous adapter.
        MyTopicsAdapter adapter = new MyTopicsAdapter(this, PreferencesManager.getFollowedTopicsList(this),
                ORIGINATING_SECTION);
        adapter.setEnableSuggestedTopicsLink(true);
        adapter.setOnTopicRemovedListener(new OnTopicFollowListener() {
            @Override
            public void onTopicFollowed(String topicId, String topicName) {
            }

            @Override
            public void onTopicUnfollowed(String topicId, String topicName, int position, int followStatus) {
                showUndoSnackBar(topicId, topicName, position, followStatus);
            }
        });
        topicsList.setAdapter(adapter);
    }

    private void showUndoSnackBar(String topicId, String topicName, int position, int followStatus) {
        // Created and added to the frame only on first use; a later unfollow reuses the shown bar
        // with the new topic's details and undo action.
        if (undoSnackBar == null) {
            undoSnackBar = new ManageTopicsSnackBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            snackBarHolder.addView(undoSnackBar, params);
        }
        undoSnackBar.setTopicInfo(topicId, topicName, position, followStatus, ORIGINATING_SECTION);
        // After undo, the list is built again from preferences, so the stored follows are shown
        // again.
        undoSnackBar.setUndoClickListener(() -> {
            hideUndoSnackBar();
            loadTopics();
        });
    }

    /**
     * Clears the field, so the next unfollow builds and adds a new bar; a second call does
     * nothing.
     */
    private void hideUndoSnackBar() {
        if (undoSnackBar != null) {
            snackBarHolder.removeView(undoSnackBar);
            undoSnackBar = null;
        }
    }
}
