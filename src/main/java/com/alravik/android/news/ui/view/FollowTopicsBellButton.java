/*
 * Shows a bell whose icon and tint mirror a topic's follow status (0, 1 or 2), and moves the topic
 * to the next status on each click. setFollowedTopic supplies the topic, draws it and only then
 * attaches the click listener. Until a topic is set the view shows status 0. A click first
 * advances the status, saving it through PreferencesManager and switching alerts through
 * AlertsHelper, then redraws from the new value.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.alravik.android.news.R;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.PreferencesManager;

public class FollowTopicsBellButton extends AppCompatImageButton {

    private FollowedTopic topic;

    public FollowTopicsBellButton(Context context) {
        this(context, null);
    }

    public FollowTopicsBellButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowTopicsBellButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFollowStatus(0);
    }

    /**
     * The listener is attached only here, so no click can reach setNextFollowState while topic is
     * still null.
     */
    public void setFollowedTopic(FollowedTopic topic) {
        this.topic = topic;
        updateView();
        setOnClickListener(new BellClickListener());
    }

    private void updateView() {
        setFollowStatus(topic.getFollowedStatus());
    }

    // 0 = no notifications, 1 = daily roundup, 2 = all notifications
    private void setFollowStatus(int followStatus) {
        // A value outside 0–2 matches no case and leaves whatever background was set before.
        switch (followStatus) {
            case 0:
                showNoNotificationsState();
                break;
            case 1:
                showDailyRoundupState();
                break;
            case 2:
                showAllNotificationsState();
                break;
        }
    }

    /**
     * Each state sets the tinted icon as the background, not the button's image. Grey marks the
     * off state, while states 1 and 2 share one tint and differ only by icon.
     */
    private void showNoNotificationsState() {
        Drawable drawable = getResources().getDrawable(R.drawable.placeholder_bell_icon);
        drawable.setTint(ContextCompat.getColor(getContext(), R.color.medium_grey));
        setBackground(drawable);
    }

    private void showDailyRoundupState() {
        Drawable drawable = getResources().getDrawable(R.drawable.placeholder_bell_filled_icon);
        drawable.setTint(ContextCompat.getColor(getContext(), R.color.usat_blue));
        setBackground(drawable);
    }

    private void showAllNotificationsState() {
        Drawable drawable = getResources().getDrawable(R.drawable.placeholder_bell_ringing_icon);
        drawable.setTint(ContextCompat.getColor(getContext(), R.color.usat_blue));
        setBackground(drawable);
    }

    /**
     * Cycles 0 → 1 → 2 → 0, updating both the in-memory topic and the stored status for its id.
     * Alerts are switched on only when entering 2 and off only when leaving 2, so the step to 1
     * changes the icon and stored value but not alert registration. Any other status falls to
     * default and changes nothing.
     */
    private void setNextFollowState() {
        switch(topic.getFollowedStatus()) {
            case 0:
                topic.setFollowedStatus(1);
                PreferencesManager.editFollowedTopicStatus(getContext(),
                        topic.getId(), 1);
                break;
            case 1:
                topic.setFollowedStatus(2);
                PreferencesManager.editFollowedTopicStatus(getContext(),
                        topic.getId(), 2);
                AlertsHelper.toggleFollowTopic(topic, true, getContext());
                break;
            case 2:
                topic.setFollowedStatus(0);
                PreferencesManager.editFollowedTopicStatus(getContext(),
                        topic.getId(), 0);
                AlertsHelper.toggleFollowTopic(topic, false, getContext());
                break;
            default:
                break;
        }

    }

    /**
     * The status is advanced before updateView, so the redraw shows the new state rather than the
     * old one.
     */
    private class BellClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            setNextFollowState();
            updateView();
        }
    }
}
