/*
 * Lists the local publications that are not yet in the reader's selection, which
 * PublicationsViewModel holds. The rows are derived from the full list by dropping the site codes
 * the model already contains. Checking a box adds that code to the model but does not rebuild the
 * rows, so the owner calls refresh after the selection changes.
 */
package com.alravik.android.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.R
import com.alravik.android.news.entities.appconfig.LocalProperty
import com.alravik.android.news.ui.view.model.PublicationsViewModel
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * The local publications the reader has not chosen yet; checking one adds it to the selection.
 */
class AddPublicationsAdapter(
    private val model: PublicationsViewModel,
    allProperties: List<LocalProperty>
) : RecyclerView.Adapter<AddPublicationsAdapter.ViewHolder>() {

    /**
     * The full list given at construction; refresh always filters from it, so a publication
     * removed from the selection can come back.
     */
    private val all = allProperties
    private var available: List<LocalProperty> = emptyList()

    init {
        // Fills the rows before the first layout, so getItemCount is right from the start.
        refresh()
    }

    /** Rebuilds the list from the selection (after it changed). */
    fun refresh() {
        // For example, with properties A, B and C, and B already selected, the rows become A and
        // C.
        available = all.filter { !model.contains(it.siteCode) }
        // The whole list is redrawn because rows can both appear and vanish.
        notifyDataSetChanged()
    }

    /** A divider under every row but the last. */
    fun isDividerEligible(position: Int): Boolean = position in 0 until itemCount - 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_publications_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val property = available[position]
        holder.name.text = property.publicationName
        // The old listener is removed before the check is reset. Otherwise a recycled row's
        // listener, still bound to its previous property, would fire on the reset.
        holder.checkBox.setOnCheckedChangeListener(null)
        // Every row starts unchecked, because a selected property leaves the list on the next
        // refresh.
        holder.checkBox.isChecked = false
        holder.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                AnalyticsUtility.trackLocalPublicationSelected(buttonView.context, property.publicationName)
                model.addPropertyCode(property.siteCode)
            }
        }
    }

    /**
     * Counts only the publications still available, not the full list.
     */
    override fun getItemCount(): Int = available.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.publications_item_name)
        val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.publications_name_check_box)
    }
}
