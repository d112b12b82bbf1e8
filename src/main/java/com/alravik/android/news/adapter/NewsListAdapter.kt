/*
 * Subclasses supply the model and the click listener, and they build and bind the rows; this base
 * derives the row count and view types from the model. Each ad lifecycle call is passed on to
 * every module in frontAdModules. A host must therefore forward its own resume, pause and stop to
 * these methods for the ads to follow it.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel

/**
 * Base adapter of every news list. Rows come from the model's item list, each row's view type is
 * the item's viewType, and the ad modules built for the list are kept by ad count so their ads
 * follow the host's lifecycle.
 */
abstract class NewsListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract val newsListClickListener: NewsListFragment.NewsListClickListener

    abstract val model: NewsListViewModel

    /**
     * Keyed by ad count: putting a second module under the same count replaces the first, and only
     * the newer module then gets lifecycle calls.
     */
    val frontAdModules: MutableMap<Int, FrontAdModule> = HashMap()

    /**
     * A subclass that adds rows outside the model's items must override this together with
     * getItemViewType.
     */
    override fun getItemCount(): Int = model.itemCount

    override fun getItemViewType(position: Int): Int = model.newsListItems[position].viewType

    /** Asks every ad module for a fresh ad on its next display. */
    open fun refreshAds() {
        frontAdModules.values.forEach { it.refresh() }
    }

    open fun resumeAds() {
        frontAdModules.values.forEach { it.resume() }
    }

    open fun pauseAds() {
        frontAdModules.values.forEach { it.pause() }
    }

    open fun stopAds() {
        frontAdModules.values.forEach { it.stop() }
    }

    /** A row whose view is built by the adapter and needs no binding. */
    class SimpleViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /** An empty row, used where an ad or module collapsed to nothing. */
    class CollapseViewHolder(context: Context) : RecyclerView.ViewHolder(View(context).apply {
        /**
         * Full width and zero height, so the row takes no space in the list.
         */
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
    })
}
