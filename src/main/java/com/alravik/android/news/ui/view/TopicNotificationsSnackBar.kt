/*
 * Shows a bar with a message and a switch that reads and changes the notification state of one
 * followed topic. init inflates the layout and binds the lateinit views, so setTopicInfo relies on
 * it having run. setTopicInfo looks up the topic, syncs the switch and text from its
 * followedStatus, then attaches a listener. Flipping the switch writes the new status to the topic
 * object and preferences, toggles the alert subscription, sends analytics and refreshes the text.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView

import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager

class TopicNotificationsSnackBar : FrameLayout {

    private var topic: FollowedTopic? = null

    private lateinit var notificationSwitch: Switch

    private lateinit var message: TextView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // Inflates the layout into this view, so both findViewById calls below must follow it.
        inflate(context, R.layout.topic_notifications_snack_bar, this)
        message = findViewById(R.id.snack_bar_message)
        notificationSwitch = findViewById(R.id.snack_bar_switch)
        // Consume all touches on the bar
        setOnTouchListener { _, _ -> true }
    }

    fun setTopicInfo(topicId: String, topicName: String) {
        // This is null when no followed topic matches topicId. The text and switch state below are
        // then left untouched, and no listener stays attached.
        topic = FollowedTopic.findTopicById(context, topicId)
        // The old listener is removed first so the programmatic isChecked change in
        // initSwitchState cannot save a status or send analytics.
        notificationSwitch.setOnCheckedChangeListener(null)
        initSwitchState()
        updateText()
        topic?.let { topic ->
            notificationSwitch.setOnCheckedChangeListener {
                    buttonView, isChecked ->
                // 2 means notifications are on for the topic, 0 means off
                val followStatus = if (isChecked) 2 else 0
                if (isChecked) {
                    AnalyticsUtility.trackGenericEvent(
                        "topicnotification|on|" + topicName,
                        context
                    )
                }else {
                    AnalyticsUtility.trackGenericEvent(
                        "topicnotification|off|" + topicName,
                        context
                    )
                }
                // The same topic object is updated before updateText runs, so the message reflects
                // the new state.
                topic.followedStatus = followStatus
                AnalyticsUtility.gaNotificationTopic(
                    buttonView.context,
                    if (isChecked) "on" else "off",
                    topic.displayName
                )
                // The status is also persisted by topic id, separately from the in-memory object.
                PreferencesManager.editFollowedTopicStatus(context, topic.getId(), followStatus)
                AlertsHelper.toggleFollowTopic(this.topic, isChecked, context)
                updateText()
            }
        }
    }

    /**
     * Picks the on message only when followedStatus is exactly 2; any other value shows the off
     * message. Does nothing without a topic.
     */
    private fun updateText() {
        topic?.let {
            if ((it.followedStatus == 2)) {
                message.text = resources.getString(R.string.notification_snackbar_on_message)
            } else {
                message.text = resources.getString(R.string.notification_snackbar_off_message)
            }
        }
    }

    /**
     * Writes isChecked only when it differs from the topic state, so an already matching switch is
     * not set again.
     */
    private fun initSwitchState() {
        topic?.let {
            if (it.followedStatus == 2) {
                if (!notificationSwitch.isChecked) {
                    notificationSwitch.isChecked = true
                }
            } else {
                if (notificationSwitch.isChecked) {
                    notificationSwitch.isChecked = false
                }
            }
        }
    }
}
