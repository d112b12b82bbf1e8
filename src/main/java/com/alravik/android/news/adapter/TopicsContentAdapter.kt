/*
 * Adapts SimpleNewsListAdapter for topic screens. It swaps in a TopicsContentViewModel and
 * topic-specific holders for standard, gloss and ad rows. Before each content holder delegates to
 * the parent bind, it sets whether its article view uses a topic hat. addContent appends more
 * content and notifies only the newly inserted range. Ad rows build a FrontAdModule labelled for
 * topics.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SimpleNewsListViewModel
import com.alravik.android.news.ui.view.model.TopicsContentViewModel

class TopicsContentAdapter(
    context: Context,
    content: List<Content>,
    newsListClickListener: NewsListFragment.NewsListClickListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
    adsDisabled: Boolean = false,
    private val showTopicsHat: Boolean = false
) : SimpleNewsListAdapter(context, newsListClickListener) {

    /**
     * Overriding the parent's model means parent code reading model through this adapter sees the
     * topics model.
     */
    override val model: TopicsContentViewModel = TopicsContentViewModel(context, content, adsDisabled)

    /**
     * gridItemHeight comes from the parent adapter and sizes both kinds of content row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The content, gloss and ad view types from TopicsContentViewModel; anything else
        // collapses to an empty row.
        return when (viewType) {
            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_STANDARD ->
                TopicsStandardContentViewHolder(parent.context, gridItemHeight)

            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_GLOSS ->
                TopicGlossContentViewHolder(parent.context, gridItemHeight)

            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_AD ->
                TopicsAdViewHolder(parent)

            else ->
                NewsListAdapter.CollapseViewHolder(context)
        }
    }

    /**
     * The casts assume the model's item at this position matches the view type chosen for it. A
     * mismatch throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = model.newsListItems[position]
        when (holder) {
            is TopicsStandardContentViewHolder -> {
                // This bare cast smart-casts data, so the following bind call takes it as
                // NewsListContentItem.
                data as NewsListViewModel.NewsListContentItem
                holder.bind(
                    data,
                    newsListClickListener,
                    iconStatusUpdateRegistrationListener,
                    showTopicsHat
                )
            }
            is TopicGlossContentViewHolder -> {
                data as NewsListViewModel.NewsListContentItem
                holder.bind(
                    data,
                    newsListClickListener,
                    iconStatusUpdateRegistrationListener,
                    showTopicsHat
                )
            }
            is TopicsAdViewHolder -> {
                // The ad holder gets the adapter and its position along with the item.
                holder.bind(data as NewsListViewModel.NewsListAdItem, this, position)
            }
        }
    }

    /**
     * The old count is captured before the model grows, so the notified range covers whatever the
     * model appended. For example, 10 rows growing to 15 gives notifyItemRangeInserted(10, 5). If
     * nothing is added, the count is 0.
     */
    fun addContent(contents: List<Content>) {
        val index = itemCount
        model.addContent(contents)
        notifyItemRangeInserted(index, itemCount - index)
    }

    /**
     * The hat flag is set on every bind, before the parent bind runs, because recycled views keep
     * the previous row's setting.
     */
    class TopicsStandardContentViewHolder(context: Context, viewHeight: Int) : SimpleNewsListAdapter.StandardContentViewHolder(context, viewHeight) {
        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListFragment.NewsListClickListener,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            showTopicHats: Boolean
        ) {
            frontArticleView.setUseTopicHat(showTopicHats)
            super.bind(data, newsListClickListener, iconStatusUpdateRegistrationListener)
        }
    }

    /**
     * This is the gloss-layout counterpart of the standard holder. It applies the same hat flag to
     * frontGlossArticleView before delegating.
     */
    class TopicGlossContentViewHolder(context: Context, viewHeight: Int) : SimpleNewsListAdapter.GlossContentViewHolder(context, viewHeight) {
        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListFragment.NewsListClickListener,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener,
            showTopicHats: Boolean
        ) {
            frontGlossArticleView.setUseTopicHat(showTopicHats)
            super.bind(data, newsListClickListener, iconStatusUpdateRegistrationListener)
        }
    }

    class TopicsAdViewHolder(parent: ViewGroup) : SimpleNewsListAdapter.AdViewHolder(parent) {
        /**
         * The parent holder calls this to create its ad module. Ad count, cst and ssts come from
         * the item, and the request and interaction listeners are the parent holder's own.
         */
        override fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule {
            return FrontAdModule(
                context = itemView.context,
                adCount = data.adCount,
                cst = data.cst,
                ssts = data.ssts,
                logString = "Topics",
                paramountAdRequestListener = paramountAdRequestListener,
                adInteractionListener = adInteractionListener
            )
        }

        /**
         * The parent AdViewHolder asks for this identifier for its hide-ad dialog; topic lists
         * return their own value here.
         */
        override fun getHideAdDialogString(): String =
            "relatedTopicsFront"
    }

}
