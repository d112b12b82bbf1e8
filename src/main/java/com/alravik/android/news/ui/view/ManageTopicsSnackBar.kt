/*
 * Shows a snack bar confirming that a topic was removed and lets the user restore it. setTopicInfo
 * must be called before the undo button does anything, because it stores the topic's id, name, old
 * status and old position, builds the message and installs the undo handler. Undo re-adds the
 * topic to preferences, looks it up again to re-follow it, records analytics, and finally notifies
 * any UndoClickListener.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.utils.AlertsHelper
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.TypefaceSpan

class ManageTopicsSnackBar : FrameLayout {

    private lateinit var message: TextView
    private lateinit var undoButton: TextView

    var undoClickListener: UndoClickListener? = null

    /**
     * Placeholders until setTopicInfo overwrites them.
     */
    private var topicId = "Id Not Set"
    private var oldStatus = 0
    private var topicName = "name not Set"
    private var oldIndex = -1

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    private fun init() {
        inflate(context, R.layout.manage_topics_snack_bar, this)
        message = findViewById(R.id.snack_bar_message)
        undoButton = findViewById(R.id.snack_bar_undo)

        // Returning true keeps touches on the bar from reaching views beneath it.
        setOnTouchListener { _, _ ->
            // Consume all touch events on the snack bar
            true
        }
    }

    fun setTopicInfo(topicId: String, topicName: String, oldIndex: Int, oldStatus: Int, originatingSection: String) {
        this.topicId = topicId
        this.topicName = topicName
        this.oldIndex = oldIndex
        this.oldStatus = oldStatus

        //Format the message
        val messageBody = String.format("\"%s\" has been removed from your topics.", topicName)
        val boldTopicName: SpannableStringBuilder = SpannableStringBuilder(messageBody)
        // The span starts at 1 to skip the opening quote, so for topicName "Sports" it covers
        // indices 1 to 7, exactly the name.
        boldTopicName.setSpan(TypefaceSpan(context, R.font.unify_sans_bold), 1, topicName.length + 1, SPAN_EXCLUSIVE_EXCLUSIVE)

        //Set the message
        message.text = boldTopicName

        // Replaced on each setTopicInfo call, and the handler uses the parameters of that call, so
        // undo restores the most recently set topic. The follow state passed to toggleFollowTopic
        // is true whenever oldStatus is nonzero.
        undoButton.setOnClickListener{
            PreferencesManager.addFollowedTopic(it.context, topicId, topicName, oldStatus, oldIndex)
            var topic = FollowedTopic.findTopicById(it.context, topicId)

            AlertsHelper.toggleFollowTopic(topic, oldStatus != 0, it.context)
            AnalyticsUtility.trackGenericEvent("$originatingSection|undo", context)
            var topicname: String = topic.displayName
            AnalyticsUtility.gaTopicInteraction(context, "manage", "follow", topicname)
            if (undoClickListener != null) {
                undoClickListener!!.onUndoClicked()
            }
        }
    }

    interface UndoClickListener {
        fun onUndoClicked()
    }
}
