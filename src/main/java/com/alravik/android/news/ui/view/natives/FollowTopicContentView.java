/*
 * Wraps subclass content in a frame with a collapsible app bar that holds an article headline and
 * a topic row with a follow button. Subclasses add their own layout through setContentView. The
 * app bar offset is watched by one of two listeners, swapped by setMode according to whether the
 * topic is followed. Each listener maps the scrolled distance to a state and may switch the
 * behavior, and setBehavior rewrites the scroll flags of both collapsing layouts and turns nested
 * scrolling on the coordinator on or off. The mode, state and behavior fields are read and written
 * by the listeners and the public methods alike. setTopic must run before the topic row appears
 * and before a mode is known.
 */
package com.alravik.android.news.ui.view.natives;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.ui.activity.ActivityTopic;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.FollowTopicButton;
import com.alravik.android.news.ui.view.NestedCoordinatorLayout;
import com.alravik.android.news.ui.view.PaywallBlockerModal;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public abstract class FollowTopicContentView extends FrameLayout {

    /**
     * Behavior codes use 1 to 3, the same values as the first three state codes and the two mode
     * codes, so a mixed-up argument still compiles and matches.
     */
    private static final int TOPIC_BEHAVIOR = 1;
    private static final int HEADLINE_BEHAVIOR = 2;
    public static final int TOOLBAR_BEHAVIOR = 3;

    /**
     * isExpanded treats the first three states as expanded, while FOLLOW_STATE counts as neither
     * expanded nor collapsed.
     */
    private static final int FULLY_EXPANDED = 1;
    private static final int HEADLINE_STATE = 2;
    public static final int TOOLBAR_STATE = 3;
    private static final int FOLLOW_STATE = 4;
    private static final int FULLY_COLLAPSED = 5;

    /**
     * mCurrentMode starts at 0, which is neither FOLLOW nor UNFOLLOW, until setTopic accepts a
     * topic or setMode is called.
     */
    public static final int FOLLOW = 1;
    private static final int UNFOLLOW = 2;

    protected ArticleHeadlineView headlineView;
    private UnderlineTagTextView topicName;
    private FollowTopicButton followTopicButton;
    protected PaywallBlockerModal paywallBlockerModal;
    protected ProgressBar progressBar;

    protected AppBarLayout appBarLayout;
    private CollapsingToolbarLayout headlineCollapsingToolbarLayout;

    private CollapsingToolbarLayout followTopicCollapsingLayout;
    private FrameLayout contentFrame;
    /**
     * init registers the unfollow listener, and after that setMode alone removes one listener and
     * adds the other.
     */
    private AppBarLayout.OnOffsetChangedListener followListener;
    private AppBarLayout.OnOffsetChangedListener unfollowListener;

    private NestedCoordinatorLayout nestedCoordinatorLayout;

    /**
     * mCurrentBehavior starts at 0, so the first setBehavior call runs its case for any of the
     * three codes.
     */
    private int mCurrentBehavior;
    private int mCurrentState;
    private int mCurrentMode;

    private boolean followTopicsEnabled;
    private String topicId;

    @Mode
    public int getMode() {
        return mCurrentMode;
    }

    @IntDef({FOLLOW, UNFOLLOW})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
    }

    /**
     * Each case changes layout flags only when the behavior actually changes, yet the new value is
     * always stored, even for an unknown code. For example, TOPIC_BEHAVIOR while followed makes
     * the topic row exit until collapsed, leaves the headline with plain scrolling, and turns
     * nested vertical scrolling on.
     */
    public void setBehavior(@Behavior int behavior) {
        switch (behavior) {

            case TOPIC_BEHAVIOR:
                if (mCurrentBehavior != TOPIC_BEHAVIOR) {
                    enableTopicBehavior();
                    disableHeadlineBehavior();

                    // Nested scrolling stays on only while the topic is followed
                    if (mCurrentMode == FOLLOW) {
                        nestedCoordinatorLayout.setNestedScrollingEnabled(true);
                        nestedCoordinatorLayout.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                    } else {
                        nestedCoordinatorLayout.setNestedScrollingEnabled(false);
                    }
                }
                break;
            case HEADLINE_BEHAVIOR:
                if (mCurrentBehavior != HEADLINE_BEHAVIOR) {
                    enableHeadlineBehavior();
                    disableTopicBehavior();
                }
                break;
            case TOOLBAR_BEHAVIOR:
                if (mCurrentBehavior != TOOLBAR_BEHAVIOR) {
                    disableHeadlineBehavior();
                    disableTopicBehavior();
                    nestedCoordinatorLayout.setNestedScrollingEnabled(true);
                    nestedCoordinatorLayout.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                }
                break;
            default:
                break;
        }
        mCurrentBehavior = behavior;
    }

    public boolean isFollowState() {
        return mCurrentState == FOLLOW_STATE;
    }

    public boolean isExpanded() {
        return mCurrentState == FULLY_EXPANDED || mCurrentState == HEADLINE_STATE || mCurrentState == TOOLBAR_STATE;
    }

    public boolean isCollapsed() {
        return mCurrentState == FULLY_COLLAPSED;
    }

    /**
     * The state check comes first, so repeated offset callbacks with the same state do nothing
     * more. Fully collapsing while the current topic is followed switches to follow mode and
     * toolbar behavior. Reaching HEADLINE_STATE switches to unfollow mode, and any other change
     * only records the state.
     */
    public void setCurrentState(@State int state) {
        // Only react when the state actually changes
        if (state != mCurrentState) {
            mCurrentState = state;

            if (!(state == FULLY_COLLAPSED && topicId != null && FollowedTopic.isTopicFollowed(getContext(), topicId))) {
                if (state == HEADLINE_STATE) {
                    setMode(UNFOLLOW);
                }
            } else {
                setMode(FOLLOW);
                setBehavior(TOOLBAR_BEHAVIOR);
            }
        }
    }

    @IntDef({TOPIC_BEHAVIOR, HEADLINE_BEHAVIOR, TOOLBAR_BEHAVIOR})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Behavior {
    }

    @IntDef({FULLY_EXPANDED, HEADLINE_STATE, TOOLBAR_STATE, FOLLOW_STATE, FULLY_COLLAPSED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {
    }

    public FollowTopicContentView(Context context) {
        super(context);
        init();
    }

    public FollowTopicContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FollowTopicContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FollowTopicContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the shared layout into this frame, wires the child views, and reads the
     * follow-topics flag once, so later config changes do not reach an existing view.
     */
    private void init() {
        inflate(getContext(), R.layout.follow_topic_content_view, this);

        appBarLayout = findViewById(R.id.app_bar_layout);
        followTopicCollapsingLayout = findViewById(R.id.follow_topic_collapsing_layout);
        headlineCollapsingToolbarLayout = findViewById(R.id.headline_collapsing_layout);
        nestedCoordinatorLayout = findViewById(R.id.follow_topic_coordinator_layout);
        // Nested scrolling stays off until a behavior or an offset listener turns it on.
        nestedCoordinatorLayout.setNestedScrollingEnabled(false);
        headlineView = findViewById(R.id.article_headline_view);
        topicName = findViewById(R.id.follow_topic_name);
        followTopicButton = findViewById(R.id.follow_topic_button);
        contentFrame = findViewById(R.id.content_frame);

        followListener = new FollowedAppBarOffsetListener();
        unfollowListener = new UnfollowedAppBarOffsetListener();

        followTopicsEnabled = ApplicationConfiguration.getAppConfig(getContext()).isFollowTopicsEnabled();

        mCurrentState = FULLY_EXPANDED;

        // The unfollowed listener is attached whether or not the topic is followed, and setMode
        // swaps it later.
        appBarLayout.addOnOffsetChangedListener(unfollowListener);
        topicName.setVisibility(GONE);
        followTopicButton.setVisibility(GONE);
    }

    /**
     * Inflating with the frame as parent but without attaching gives the child layout params that
     * suit the frame before addView adds it.
     */
    protected void setContentView(int layoutId) {
        View childView = LayoutInflater.from(getContext()).inflate(layoutId, contentFrame, false);
        contentFrame.addView(childView);
    }

    public void setTopic(Topic topic, String siteCode) {
        // The topic row is shown only when the app config enables following, a topic is given, and
        // that topic is not excluded; otherwise both views are hidden and topicId keeps its
        // previous value.
        if (followTopicsEnabled && topic != null && !topic.isExcludedFromFollowing()) {
            topicName.setVisibility(VISIBLE);
            followTopicButton.setVisibility(VISIBLE);
            topicName.setText(topic.getDisplayName());
            topicId = topic.getId();
            // The mode is stored directly here without calling setMode, so the registered offset
            // listener stays as it was.
            mCurrentMode = FollowedTopic.isTopicFollowed(getContext(), topicId) ? FOLLOW : UNFOLLOW;
            followTopicButton.setTopic(topic.getId(), topic.getDisplayName(), "topic", false);
            topicName.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ActivityTopic.getTopicTagIntent(getContext(), topic.getId(), topic.getDisplayName());
                    getContext().startActivity(intent);
                }
            });
        } else {
            topicName.setVisibility(GONE);
            followTopicButton.setVisibility(GONE);
        }
    }

    public void expandAppBar() {
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Followed topics get exit-until-collapsed, so the row scrolls up only to its minimum height.
     * Unfollowed topics get enter-always, so the row comes back on any downward scroll.
     */
    private void enableTopicBehavior() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) followTopicCollapsingLayout.getLayoutParams();

        if (mCurrentMode == FOLLOW) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        }
        followTopicCollapsingLayout.setLayoutParams(params);
    }

    private void enableHeadlineBehavior() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headlineCollapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        headlineCollapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * When followed, the topic row keeps plain scrolling; when unfollowed, it is pinned with no
     * scroll at all.
     */
    private void disableTopicBehavior() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) followTopicCollapsingLayout.getLayoutParams();
        if (mCurrentMode == FOLLOW) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        } else {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
        }
        followTopicCollapsingLayout.setLayoutParams(params);
    }

    private void disableHeadlineBehavior() {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) headlineCollapsingToolbarLayout.getLayoutParams();
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        headlineCollapsingToolbarLayout.setLayoutParams(params);
    }

    /**
     * The argument is compared with the behavior codes. TOPIC_BEHAVIOR picks topic or headline
     * behavior by mode, TOOLBAR_BEHAVIOR collapses when followed or falls back to topic behavior,
     * and HEADLINE_BEHAVIOR marks the toolbar state.
     */
    public void onArticleToolbarStateChange(int state) {
        if (state == TOPIC_BEHAVIOR) {
            if (mCurrentMode == FOLLOW) {
                setBehavior(FollowTopicContentView.TOPIC_BEHAVIOR);
            } else {
                setBehavior(FollowTopicContentView.HEADLINE_BEHAVIOR);
            }
        } else if (state == TOOLBAR_BEHAVIOR) {
            if (mCurrentMode == FOLLOW) {
                setCurrentState(FULLY_COLLAPSED);
            } else {
                setBehavior(FollowTopicContentView.TOPIC_BEHAVIOR);
            }
        } else if (state == HEADLINE_BEHAVIOR) {
            setCurrentState(FollowTopicContentView.TOOLBAR_STATE);
        }
    }

    public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener listener) {
        followTopicButton.setOnTopicFollowListener(listener);
    }

    /**
     * Values other than FOLLOW or UNFOLLOW are stored but leave the listeners as they are.
     */
    public void setMode(int mode) {
        mCurrentMode = mode;
        if (mCurrentMode == UNFOLLOW) {
            appBarLayout.removeOnOffsetChangedListener(followListener);
            appBarLayout.addOnOffsetChangedListener(unfollowListener);
        } else if (mCurrentMode == FOLLOW) {
            appBarLayout.removeOnOffsetChangedListener(unfollowListener);
            appBarLayout.addOnOffsetChangedListener(followListener);
        }
    }

    /**
     * AppBarLayout reports 0 when fully expanded and more negative offsets as it collapses, so the
     * offset is negated into a distance. With a 300-pixel headline and a 120-pixel topic row: 0
     * gives expanded, 150 gives the headline state, 300 gives the follow state, 350 gives the
     * toolbar state, and any distance of at least the total scroll range gives collapsed.
     * Distances from 420 up to just below the total range change nothing.
     */
    private class FollowedAppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int calculatedVerticalOffset = verticalOffset * -1;
            if (calculatedVerticalOffset == 0) { // Fully expanded
                setCurrentState(FULLY_EXPANDED);
            } else if (calculatedVerticalOffset < headlineView.getHeight()) { // Headline behavior visible only
                // Entering the headline band turns nested scrolling off, and only the first
                // callback in that band does so.
                if (mCurrentState != HEADLINE_STATE) {
                    nestedCoordinatorLayout.setNestedScrollingEnabled(false);
                }

                // While topic behavior is active, the headline band leaves both behavior and state
                // as they are.
                if (mCurrentBehavior != TOPIC_BEHAVIOR) {
                    setBehavior(HEADLINE_BEHAVIOR);
                    setCurrentState(HEADLINE_STATE);
                }
            } else if (calculatedVerticalOffset == headlineView.getHeight()) { // Follow topic only
                setCurrentState(FOLLOW_STATE);
            } else if (calculatedVerticalOffset > headlineView.getHeight() &&
                    calculatedVerticalOffset < headlineView.getHeight() + followTopicCollapsingLayout.getHeight()) { // Both
                if (mCurrentState != TOOLBAR_STATE) {
                    setBehavior(TOOLBAR_BEHAVIOR);
                    setCurrentState(TOOLBAR_STATE);
                }
            } else if (calculatedVerticalOffset >= appBarLayout.getTotalScrollRange()) { // Toolbar
                setCurrentState(FULLY_COLLAPSED);
            }
        }
    }

    /**
     * Uses the same bands as the followed listener, with two of them swapped. At exactly the
     * headline height (300 in the earlier example) it switches to toolbar behavior and state, and
     * between 300 and 420 it reports the follow state.
     */
    private class UnfollowedAppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            int calculatedVerticalOffset = verticalOffset * -1;

            if (calculatedVerticalOffset == 0) {
                setCurrentState(FULLY_EXPANDED);
            } else if (calculatedVerticalOffset < headlineView.getHeight()) { // Headline Behavior on
                // Turns nested scrolling off only when first entering the headline band, as the
                // followed listener does.
                if (mCurrentState != HEADLINE_STATE) {
                    nestedCoordinatorLayout.setNestedScrollingEnabled(false);
                }

                if (mCurrentBehavior != TOPIC_BEHAVIOR) {
                    setBehavior(HEADLINE_BEHAVIOR);
                    setCurrentState(HEADLINE_STATE);
                }
            } else if (calculatedVerticalOffset == headlineView.getHeight()) { // Unfollowed Only
                if (mCurrentState != TOOLBAR_STATE) {
                    setBehavior(TOOLBAR_BEHAVIOR);
                    setCurrentState(TOOLBAR_STATE);
                }
            } else if (calculatedVerticalOffset > headlineView.getHeight() && calculatedVerticalOffset < headlineView.getHeight() + followTopicCollapsingLayout.getHeight()) { // Follow Topic Behavior on
                setCurrentState(FOLLOW_STATE);
            } else if (calculatedVerticalOffset >= appBarLayout.getTotalScrollRange()) { // Toolbar Behavior On
                setCurrentState(FULLY_COLLAPSED);
            }
        }
    }
}
