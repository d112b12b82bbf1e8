/*
 * Holds the data for a notification list and a detail view. onCreate loads the saved push messages
 * from NotificationsRepository and wraps each one in a PushMessageDecorator.
 * viewPushMessageClicked copies the chosen wrapper into details, where the detail adapter reads
 * it.
 */
package com.alravik.android.notificationrecap.lifecycle

import android.content.Context
import androidx.lifecycle.ViewModel
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.repository.NotificationsRepository
import com.urbanairship.push.PushMessage

class NotificationsRecapVM : ViewModel() {
    var notifications: List<PushMessageDecorator> = listOf()
    var details: PushMessageDecorator? = null
    /**
     * A null context leaves notifications as they were, which is empty on first use.
     */
    fun onCreate(context: Context?) {
        context?.let {
            val pushMessages = NotificationsRepository.getAll(context)
            notifications = pushMessages.map { PushMessageDecorator(it) }
        }
    }

    fun viewPushMessageClicked(position: Int): Int {
        // An index outside notifications throws, so it must come from the current list.
        details = notifications[position]
        return R.id.action_notificationListFragment_to_notificationsDetailFragment
    }

    data class PushMessageDecorator(val pushMessage: PushMessage) {
        enum class ViewTypes { HEADLINE, JSON }
        fun size(): Int = 2
        /**
         * Position 0 maps to HEADLINE (ordinal 0) and every other position maps to JSON (ordinal
         * 1), matching size() of 2.
         */
        fun getItemViewType(position: Int): Int {
            return (if (position == 0) ViewTypes.HEADLINE else ViewTypes.JSON).ordinal
        }

        fun headline(): String = pushMessage.alert ?: "**EMPTY ALERT HEADLINE**"
        fun json(): String = pushMessage.toJsonValue().toString()
    }
}
