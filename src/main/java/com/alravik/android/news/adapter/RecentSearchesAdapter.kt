/*
 * Shows each saved search string as one plain TextView row built in code, with no layout file. A
 * tap forwards that row's text to the listener set through setClickListener.
 */
package com.alravik.android.news.adapter

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The recent searches, newest first; tapping one runs it again.
 */
class RecentSearchesAdapter(private val searches: List<String>?) :
    RecyclerView.Adapter<RecentSearchesAdapter.RecentSearchViewHolder>() {

    /**
     * Receives the text of the tapped row.
     */
    interface onItemCLickListener {
        fun onClick(search: String?)
    }

    /**
     * Read when a row is tapped, so setting it after binding still works; until it is set, taps do
     * nothing.
     */
    private var clickListener: onItemCLickListener? = null

    fun setClickListener(listener: onItemCLickListener?) {
        clickListener = listener
    }

    class RecentSearchViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentSearchViewHolder {
        val context = parent.context
        /**
         * 16dp converted to pixels, e.g. 32px on each side at density 2.0.
         */
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val outValue = TypedValue()
        /**
         * Resolves the theme's selectable background so rows show the standard touch feedback.
         */
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        val textView = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
            )
            textSize = 16f
            setPadding(padding, padding, padding, padding)
            setBackgroundResource(outValue.resourceId)
        }
        return RecentSearchViewHolder(textView)
    }

    override fun onBindViewHolder(holder: RecentSearchViewHolder, position: Int) {
        // A null list never reaches here, because getItemCount then returns 0.
        val search = searches?.get(position)
        holder.textView.text = search
        // The search is captured at bind time, and a recycled holder gets a new listener on each
        // bind.
        holder.textView.setOnClickListener { clickListener?.onClick(search) }
    }

    override fun getItemCount(): Int = searches?.size ?: 0
}
