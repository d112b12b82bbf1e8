/*
 * Shows search results in a RecyclerView: a row of matching sections, a content headline, standard
 * and gloss content cards, ads, and a fallback collapse row. Rows live in a SearchViewModel.
 * addContent and setSections change the model first and only then tell the RecyclerView what
 * changed. onCreateViewHolder picks a holder from the view type, and onBindViewHolder casts the
 * row at that position to the item type that holder expects, so the model's view types and item
 * types must agree.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.SectionSearchResultsView
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SearchViewModel
import com.alravik.android.news.ui.view.model.SimpleNewsListViewModel

class SearchAdapter(
    context: Context,
    newsListClickListener: NewsListFragment.NewsListClickListener,
    val iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    private val sectionSearchClickListener: SectionSearchResultsView.SectionSearchClickListener
) : SimpleNewsListAdapter(context, newsListClickListener) {
    /**
     * Every row lookup in this adapter reads model.newsListItems, so this model is the single
     * source of the rows shown.
     */
    override val model: SearchViewModel = SearchViewModel(context)

    fun addContent(contents: List<Content>) {
        model.addContent(contents)
        // Rebinds every row instead of reporting only the range that was added.
        notifyDataSetChanged()
    }

    // setSections reports 0 when the section row was removed, 1 when updated, 2 when added
    fun setSections(sections: List<NavModule>) {
        // The position is read before the model changes, because CHANGED and REMOVED must report
        // where the row was. INSERTED reads the position again after the change, once the row
        // exists. Any result not matched below sends no notification.
        val sectionSearchPosition = model.getSectionSearchPosition()
        when (model.setSections(sections)) {
            SearchViewModel.SectionSearchResultsCodes.INSERTED -> {
                notifyItemInserted(model.getSectionSearchPosition())
            }

            SearchViewModel.SectionSearchResultsCodes.CHANGED -> {
                notifyItemChanged(sectionSearchPosition)
            }

            SearchViewModel.SectionSearchResultsCodes.REMOVED -> {
                notifyItemRemoved(sectionSearchPosition)
            }
        }
    }

    /**
     * The view is built in code rather than inflated. onCreateViewHolder passes the adapter's
     * context here, not parent.context.
     */
    class SectionSearchViewHolder(contetx: Context) :
        RecyclerView.ViewHolder(SectionSearchResultsView(contetx)) {

        /**
         * This cast cannot fail, because the constructor passes a SectionSearchResultsView as
         * itemView.
         */
        private val sectionSearchResultsView: SectionSearchResultsView =
            itemView as SectionSearchResultsView

        fun bind(
            data: SearchViewModel.SectionSearchNewsListItem,
            sectionSearchClickListener: SectionSearchResultsView.SectionSearchClickListener
        ) {
            sectionSearchResultsView.setData(data.sections)
            // The listener is set again on each bind, so a recycled holder always carries the
            // adapter's listener.
            sectionSearchResultsView.sectionSearchClickListener = sectionSearchClickListener
        }
    }

    class ContentHeaderViewHolder(parent: ViewGroup) :
        RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.search_results_headline, parent, false)
        ) {
        /**
         * The !! throws when the holder is created if the inflated layout has no headline view.
         */
        val textView = itemView.findViewById<TextView>(R.id.headline)!!
        fun bind() {
            textView.text = itemView.context.resources.getString(R.string.content_label)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_AD -> {
                SearchAdViewHolder(parent)
            }

            SearchViewModel.ViewTypes.VIEW_TYPE_SECTION_SEARCH -> {
                SectionSearchViewHolder(context)
            }

            SearchViewModel.ViewTypes.VIEW_TYPE_CONTENT_HEADER -> {
                ContentHeaderViewHolder(parent)
            }

            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_STANDARD -> {
                StandardContentViewHolder(parent.context, gridItemHeight)
            }

            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_GLOSS -> {
                GlossContentViewHolder(parent.context, gridItemHeight)
            }

            else -> {
                // Any unmatched view type gets a collapse row. onBindViewHolder has no branch for
                // this holder, so it is never bound here.
                NewsListAdapter.CollapseViewHolder(parent.context)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast below throws ClassCastException if the item at this position is not the type
        // that the holder for its view type expects.
        val item = model.newsListItems[position]

        when (holder) {
            is StandardContentViewHolder -> {
                holder.bind(
                    item as NewsListViewModel.NewsListContentItem,
                    newsListClickListener,
                    iconStatusUpdateRegistrationListener
                )
            }

            is GlossContentViewHolder -> {
                holder.bind(
                    item as NewsListViewModel.NewsListContentItem,
                    newsListClickListener,
                    iconStatusUpdateRegistrationListener
                )
            }

            is SearchAdViewHolder -> {
                // Unlike the content holders, the ad holder also receives this adapter and the
                // row's position.
                holder.bind(item as NewsListViewModel.NewsListAdItem, this, position)
            }

            is SectionSearchViewHolder -> {
                holder.bind(item as SearchViewModel.SectionSearchNewsListItem, sectionSearchClickListener)
            }

            is ContentHeaderViewHolder -> {
                holder.bind()
            }
        }
    }

    class SearchAdViewHolder(parent: ViewGroup) : AdViewHolder(parent) {
        /**
         * A new ad module is built from the item's ad count, cst and ssts, and is tagged "Search".
         * Both listeners come from AdViewHolder.
         */
        override fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule = FrontAdModule(
            context = itemView.context,
            adCount = data.adCount,
            cst = data.cst,
            ssts = data.ssts,
            logString = "Search",
            paramountAdRequestListener = paramountAdRequestListener,
            adInteractionListener = adInteractionListener
        )

        /**
         * Uses the same "Search" label as the ad module's log string.
         */
        override fun getHideAdDialogString(): String = "Search"
    }
}
