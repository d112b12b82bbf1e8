/*
 * Shows the single notification held in the view model's details as two rows, a headline row and a
 * JSON row. Row count and row types come from PushMessageDecorator. Each holder's companion
 * viewType is the ordinal of the matching ViewTypes value, so onCreateViewHolder can map a type
 * back to its holder class.
 */
package com.alravik.android.notificationrecap.recyclerview.widget

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.notificationrecap.lifecycle.NotificationsRecapVM
import com.alravik.android.notificationrecap.widget.ItemViewDetailHeadline
import com.alravik.android.notificationrecap.widget.ItemViewDetailJson

class DetailAdapter(val viewModel: NotificationsRecapVM) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any type other than the two ordinals throws, so a new ViewTypes value needs a new holder
        // here.
        return when (viewType) {
            HeadlineViewHolder.viewType -> HeadlineViewHolder(ItemViewDetailHeadline(parent.context))
            JsonViewHolder.viewType -> JsonViewHolder(ItemViewDetailJson(parent.context))
            else -> throw Exception("Detail Adatper ViewType doesnt exist: $viewType")
        }
    }

    override fun getItemCount(): Int {
        // With nothing selected the list has no rows.
        return viewModel.details?.size() ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // The fallback 0 equals the HEADLINE ordinal, but it is unused when details is null
        // because the count is then 0.
        return viewModel.details?.getItemViewType(position) ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The JSON row gets both the JSON text and the headline; when details is null both calls
        // pass null.
        when (holder) {
            is HeadlineViewHolder -> holder.view.attach(viewModel.details?.headline())
            is JsonViewHolder -> holder.view.attach(viewModel.details?.json(), viewModel.details?.headline())
            else -> throw Exception("Holder Type not implemented in onBindViewHolder: class=${holder::class.java.canonicalName}")
        }
    }

    class HeadlineViewHolder(val view: ItemViewDetailHeadline) : RecyclerView.ViewHolder(view) {
        companion object {
            val viewType = NotificationsRecapVM.PushMessageDecorator.ViewTypes.HEADLINE.ordinal
        }
    }

    class JsonViewHolder(val view: ItemViewDetailJson) : RecyclerView.ViewHolder(view) {
        companion object {
            val viewType = NotificationsRecapVM.PushMessageDecorator.ViewTypes.JSON.ordinal
        }
    }
}
