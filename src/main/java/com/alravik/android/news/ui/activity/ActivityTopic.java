/*
 * Hosts a single topic's landing screen: a toolbar title, a follow button and a navigation host
 * for the topic fragment. It can be launched from an Intent built by getTopicTagIntent or from a
 * deep link. onCreate sets up the shared-element title transitions before the content exists, then
 * reads the Intent, and only afterwards sets up the follow button. Following a topic stores its
 * id, name and the notification permission state, then shows either a notification modal or a
 * snackbar. The modal's button callbacks use that stored state to choose between opening settings,
 * opening the topic manager and showing the snackbar.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.fragment.SingleTopicFragment;
import com.alravik.android.news.ui.transitions.ReflowText;
import com.alravik.android.news.ui.view.ElipsizingTextView2;
import com.alravik.android.news.ui.view.FollowTopicButton;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.GeneralUtilities;

import java.util.List;

/**
 * Also serves as the listener for SingleTopicFragment, the follow button and the notification
 * modal.
 */
public class ActivityTopic extends BaseActivity implements
                                                SingleTopicFragment.SingleTopicFragmentInteractionListener,
                                                ManageFollowTopicsActivity.OnTopicFollowListener,
                                                NotificationsModalView.ModalClickListener {


    public enum Type {
        TOPIC_TAG,
        UNKNOWN
    }

    /**
     * Never null after getIntentData runs. It controls whether the follow button is shown.
     */
    private Type relationType;
    private String topicId;
    /**
     * Filled only by onTopicFollowed. The modal callbacks read it later for the snackbar.
     */
    private String topicName;
    private String topicDisplayName;
    /**
     * Cached when a topic is followed, so the modal buttons act on the permission state as it was
     * when the modal opened.
     */
    private boolean areNotificationsEnabled;
    private ElipsizingTextView2 actionBarTitleView;
    private FollowTopicButton followTopicButton;

    /**
     * NEW_TASK lets callers start this activity from a context that is not an activity.
     */
    private static Intent getBasicIntent(Context context, String topicId, String topicName) {
        Intent intent = new Intent(context, ActivityTopic.class);
        intent.putExtra("TOPIC_ID", topicId);
        intent.putExtra("TOPIC_NAME", topicName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static Intent getTopicTagIntent(Context context, String topicId, String topicName) {
        Intent intent = getBasicIntent(context, topicId, topicName);
        intent.putExtra("RELATION_TYPE", Type.TOPIC_TAG);

        return intent;
    }

    private void getIntentData() {
        final Intent myIntent = getIntent();
        // If RELATION_TYPE is missing, a deep link counts as a topic tag and anything else as
        // UNKNOWN, which hides the follow button.
        this.relationType = (Type) myIntent.getSerializableExtra("RELATION_TYPE");
        if (this.relationType == null) {
            if (myIntent.hasExtra(StringTags.DEEP_LINK)) {
                this.relationType = Type.TOPIC_TAG;
            } else {
                this.relationType = Type.UNKNOWN;
            }
        }
        this.topicId = myIntent.getStringExtra("TOPIC_ID");
        // A missing name becomes an empty title rather than null.
        this.topicDisplayName = GeneralUtilities.nullToEmpty(myIntent.getStringExtra("TOPIC_NAME"));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Window features and transitions have to be requested before super.onCreate and
        // setContentView add content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.reflow_enter));
            getWindow().setSharedElementReturnTransition(TransitionInflater.from(this).inflateTransition(R.transition.reflow_exit));
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.navigation_news_color));

            setEnterSharedElementCallback(new SharedElementCallback() {
                @Override
                public void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    // actionBarTitleView is assigned later in onCreate. These callbacks run only
                    // during the transition, by which point it is set. Reflow starts from the
                    // Intent's data only when the title is not ellipsized.
                    if (!actionBarTitleView.isEllipsized())
                        ReflowText.setupReflow(ActivityTopic.this.getIntent(), actionBarTitleView);
                }

                @Override
                public void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
                    ReflowText.setupReflow(new ReflowText.ReflowableTextView(actionBarTitleView));
                }
            });
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        followTopicButton = (FollowTopicButton) findViewById(R.id.follow_topic_button);
        actionBarTitleView = (ElipsizingTextView2) findViewById(R.id.toolbar_title);

        setSnackBarFrame((FrameLayout) findViewById(R.id.snack_bar_frame));

        getIntentData();

        // Runs after the earlier call, so this color replaces the one set in the LOLLIPOP branch.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.navigation_news_status_bar_color));
        toolbar.setContentInsetsAbsolute(0, 0);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        actionBarTitleView.setVisibility(View.VISIBLE);
        actionBarTitleView.setText(topicDisplayName);

        if (ApplicationConfiguration.getAppConfig(this).isFollowTopicsEnabled()) {
            followTopicButton.setOnTopicFollowListener(this);

            // The button is shown only when the follow feature is enabled and the relation is
            // TOPIC_TAG. In every other case it is GONE, and onResume then leaves it alone.
            if (relationType != Type.TOPIC_TAG) {
                followTopicButton.setVisibility(View.GONE);
            } else {
                followTopicButton.setTopic(topicId, topicDisplayName, "topiclandingpage", false);
            }
        } else {
            followTopicButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (followTopicButton.getVisibility() == View.VISIBLE) {
            // Each resume while the button is visible calls setTopic again with the same topic, so
            // it is bound again after the user returns from another screen.
            followTopicButton.setTopic(topicId, topicDisplayName, "topiclandingpage", false);
        }
    }

    @Override
    public String getTopicId() {
        return this.topicId;
    }

    @Override
    public void onNewTopicNameFound(String topicName) {
        // Lets the fragment replace the title once it learns the topic's real name.
        updateDisplayName(topicName);
    }

    @Override
    public ActivityUpBehavior getActivityNavType() {
        return ActivityUpBehavior.BACK;
    }

    void updateDisplayName(String topicDisplayName) {
        this.topicDisplayName = topicDisplayName;
        actionBarTitleView.setText(this.topicDisplayName);
    }

    private Fragment getCurrentFragment() {
        Fragment mainFrag = getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        // Takes the first child of the navigation host fragment, so at least one child fragment
        // must exist.
        Fragment currentFragment = mainFrag.getChildFragmentManager().getFragments().get(0);

        return currentFragment;
    }

    // Handle the topic follow callback
    @Override
    public void onTopicFollowed(String topicId, String topicName) {
        // Stored because the modal's button callbacks run later and need the followed topic.
        this.topicId = topicId;
        this.topicName = topicName;

        this.areNotificationsEnabled = Utils.areNotificationsEnabled(getApplicationContext());
        if (isEligibleForModalView(this.areNotificationsEnabled)) {
            showNotificationModalView(this.areNotificationsEnabled);
            // The listener is set after the modal is shown, so its buttons report to
            // onPositiveButtonClick and onNegativeButtonClick.
            setNotificationModalClickListener(this);
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    @Override
    public void onTopicUnfollowed(String topicId, String topicName, int position, int originatingScreen) {
        // Only clears the snackbar. The position and the originating screen are not used.
        removeSnackBar();
    }

    // Callback for the positive button from the notification modal view
    @Override
    public void onPositiveButtonClick() {
        if (!this.areNotificationsEnabled) {
            // With notifications disabled, the positive button opens the system settings for this
            // app. With them enabled, it only confirms with the snackbar.
            navigateToAppNotificationSettings();
        } else {
            showTopicFollowedSnackBar(this.topicId, this.topicName);
        }
    }

    // Callback for the negative button from the notification modal view
    @Override
    public void onNegativeButtonClick() {
        if (this.areNotificationsEnabled) {
            // With notifications enabled, the negative button opens the topic management screen.
            // With them disabled, it falls back to the snackbar.
            Intent intent = new Intent(this, ManageFollowTopicsActivity.class);
            startActivity(intent);
        } else {
            showTopicFollowedSnackBar(this.topicId, this.topicName);
        }
    }
}
