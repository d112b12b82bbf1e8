/*
 * Hosts the saved-notifications list: construction inflates the layout and caches the list and the
 * empty-state label. attach then supplies an external adapter and a vertical layout manager, and
 * sets visibility from the view model's notifications. No adapter exists until attach runs, so the
 * list shows nothing before it.
 */
package com.alravik.android.notificationrecap.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.notificationrecap.R
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM

class CommonNotificationsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var viewModel: NotificationsRecapVM? = null
    private var recycler: RecyclerView
    private var emptyLabel: TextView

    init {
        View.inflate(context, R.layout.notifications_view, this)
        recycler = findViewById(R.id.notifications_recycler)
        emptyLabel = findViewById(R.id.notifications_empty_message)
    }

    fun attach(vm: NotificationsRecapVM, recyclerViewAdapter: RecyclerView.Adapter<*>) {
        viewModel = vm
        recycler.adapter = recyclerViewAdapter
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        // Visibility changes only when the list is empty at attach time; otherwise both views keep
        // the visibility given by the layout.
        if (vm.notifications.isEmpty()) {
            recycler.visibility = View.GONE
            emptyLabel.visibility = View.VISIBLE
            emptyLabel.text = "No Saved Notifications"
        }
    }

}
