/*
 * Shows a list of topics to follow, either the default suggested set or a featured set picked by a
 * tag. After each follow it decides between a notifications prompt and a confirmation snack bar.
 * The companion's launch intents set the page type and tag, and onCreate reads them to configure
 * the view or finish. onTopicFollowed saves the topic and the notifications state. The modal's
 * button handlers later read those saved values, so they rely on a follow having come first.
 */
package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.Toolbar

import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.ActivityUpBehavior
import com.alravik.android.news.ui.view.NotificationsModalView
import com.alravik.android.news.ui.view.SuggestedTopicsView
import com.alravik.android.news.utils.Utils
import com.alravik.android.news.utils.getFeaturedTopicConfig

import kotlin.jvm.JvmStatic

class ActivitySuggestedTopics  : BaseActivity(),
        ManageFollowTopicsActivity.OnTopicFollowListener, NotificationsModalView.ModalClickListener {

    companion object {
        private const val SUGGESTED_TOPICS_PAGE_TYPE = "SUGGESTED_TOPICS_PAGE_TYPE"
        private const val FEATURED_TOPICS_TAG = "FEATURED_TOPICS_TAG"
        const val SUGGESTED_TOPICS_PAGE = 1
        const val FEATURED_TOPICS_PAGE = 2

        /**
         * This overload always opens the suggested page and sets no tag.
         */
        @JvmStatic
        fun getLaunchIntent(context: Context): Intent {
            val intent = Intent(context, ActivitySuggestedTopics::class.java)
            intent.putExtra(SUGGESTED_TOPICS_PAGE_TYPE, SUGGESTED_TOPICS_PAGE)
            return intent
        }

        @JvmStatic
        fun getLaunchIntent(context: Context, pageType: Int, topicTag: String?): Intent {
            val intent = Intent(context, ActivitySuggestedTopics::class.java)
            intent.putExtra(SUGGESTED_TOPICS_PAGE_TYPE, pageType)
            intent.putExtra(FEATURED_TOPICS_TAG, topicTag)
            return intent
        }
    }

    private lateinit var suggestedTopicsView: SuggestedTopicsView
    private lateinit var toolbar: Toolbar

    /**
     * The last followed topic and the notifications state are kept here for the modal button
     * handlers.
     */
    private var topicId: String? = null
    private var topicName: String? = null
    /**
     * This is assigned only on the featured-topics path in onCreate.
     */
    private lateinit var topicTag: String
    private var areNotificationsEnabled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggested_topics)

        this.setSnackBarFrame(findViewById<View>(R.id.snack_bar_frame) as FrameLayout)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        this.setToolbarTitle(R.string.suggested_topics_title)

        suggestedTopicsView = findViewById(R.id.suggested_topics_view)

        val intent = intent
        intent?.let {
            // With no extras at all, pageType is null, which is not equal to 1. The code then
            // takes the featured branch, finds no tag and finishes. Extras without the key default
            // to the suggested page.
            val pageType : Int? = intent.extras?.getInt(SUGGESTED_TOPICS_PAGE_TYPE, SUGGESTED_TOPICS_PAGE)

            // Anything other than the suggested topics page is treated as a featured topics page
            if (pageType != SUGGESTED_TOPICS_PAGE) {
                intent.extras?.getString(FEATURED_TOPICS_TAG)?.let { tag ->
                    topicTag = tag
                    //Retrieve Featured Topics Config and show its topics
                    val config = getFeaturedTopicConfig(applicationContext, topicTag)
                    // An unknown tag yields no config, and the screen closes instead of showing an
                    // empty page.
                    config?.let {
                        this.setToolbarTitle(config.getFeaturedTopicsTitle())
                        suggestedTopicsView.showFeaturedTopics(config)
                    } ?: finish()
                } ?: finish()
            }
        }

        suggestedTopicsView.setOnTopicFollowStateChangeListener(this)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getActivityNavType(): ActivityUpBehavior {
        return ActivityUpBehavior.BACK
    }

    override fun onResume() {
        super.onResume()
        // The data is refreshed on every resume, for example after returning from the notification
        // settings or the manage-topics screen.
        suggestedTopicsView.updateData()
    }

    override fun onTopicFollowed(topicId: String?, topicName: String?) {
        this.topicId = topicId
        this.topicName = topicName

        areNotificationsEnabled = Utils.areNotificationsEnabled(this.applicationContext)
        // If the modal is shown, this activity receives its button clicks; otherwise the follow is
        // confirmed with a snack bar.
        if (isEligibleForModalView(areNotificationsEnabled)) {
            showNotificationModalView(areNotificationsEnabled)
            setNotificationModalClickListener(this)
        } else {
            showTopicFollowedSnackBar(topicId, topicName)
        }
    }

    override fun onTopicUnfollowed(topicId: String?, topicName: String?, oldIndex: Int, oldFollowState: Int) {
        // Unfollowing removes any snack bar left from an earlier follow.
        removeSnackBar()
    }

    /**
     * When notifications are off, the positive button sends the user to the app's notification
     * settings. When they are on, it just confirms the follow.
     */
    override fun onPositiveButtonClick() {
        if (!areNotificationsEnabled) {
            navigateToAppNotificationSettings()
        } else {
            showTopicFollowedSnackBar(topicId, topicName)
        }
    }

    override fun onNegativeButtonClick() {
        // When notifications are on, the negative button opens the full topic manager. When they
        // are off, it falls back to the snack bar.
        if (areNotificationsEnabled) {
            this.startActivity(Intent(this, ManageFollowTopicsActivity::class.java))
        } else {
            showTopicFollowedSnackBar(topicId, topicName)
        }
    }

}
