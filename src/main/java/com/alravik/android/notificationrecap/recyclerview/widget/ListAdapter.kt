/*
 * Lists every wrapped notification in the view model, one ItemViewNotification per row. Every row
 * uses the same holder, so viewType is ignored.
 */
package com.alravik.android.notificationrecap.recyclerview.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM
import com.alravik.android.notificationrecap.widget.ItemViewNotification

class ListAdapter(val viewModel: NotificationsRecapVM) : RecyclerView.Adapter<ListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemViewNotification(parent.context))
    }

    override fun getItemCount(): Int {
        // This reads the list at call time, so it reflects whatever onCreate last assigned.
        return viewModel.notifications.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row view gets the whole view model and its own position rather than a single item.
        holder.view.attach(viewModel, position)
    }

    class ViewHolder(val view: ItemViewNotification) : RecyclerView.ViewHolder(view)
}
