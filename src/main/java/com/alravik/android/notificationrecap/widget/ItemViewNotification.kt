/*
 * Renders one row of the notifications list: attach shows the alert text of the notification at
 * the given position. Tapping that text asks the view model for navigation directions, which the
 * row's navigation controller then follows.
 */
package com.alravik.android.notificationrecap.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM

class ItemViewNotification @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var headline: TextView

    init {
        View.inflate(context, R.layout.item_view_notifications_list, this)
        headline = findViewById(R.id.notification_list_item_headline)
    }

    fun attach(viewModel: NotificationsRecapVM, position: Int) {
        // position must be a valid index into viewModel.notifications, otherwise this lookup
        // throws.
        headline.text =
            viewModel.notifications[position].pushMessage.alert
        headline.setOnClickListener { view: View ->
            val directions = viewModel.viewPushMessageClicked(position)
            view.findNavController().navigate(directions)
        }
    }

}
