/*
 * Turns a list of saved articles into RecyclerView rows, choosing a light standard card, a dark
 * gloss card, an ad slot or a collapse row from each item's view type. Both card holders send
 * content, share and save taps to the NewsListClickListener. They also share the adapter's
 * markedForDeletion set, which each save tap toggles by article id, so a card bound again later
 * can show whether it was unsaved. updateRemovedContentList later drops every marked id for which
 * SavedContent.containsKey is true.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.SavedArticle
import com.alravik.android.news.ui.view.SavedGlossArticle
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SavedArticlesViewModel
import com.alravik.android.news.ui.view.model.SimpleNewsListViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.Utils

class SavedArticlesAdapter(
    context: Context,
    content: List<Content>,
    newsListClickListener: NewsListFragment.NewsListClickListener
) : SimpleNewsListAdapter(context, newsListClickListener) {

    /**
     * Built from the constructor's content list; onBindViewHolder indexes its newsListItems by
     * adapter position, so positions here and in the model must line up.
     */
    override val model: SavedArticlesViewModel = SavedArticlesViewModel(context, content)

    /**
     * Holds the ids whose save button was tapped an odd number of times. The same set object is
     * handed to every card holder, so taps inside a holder change adapter state directly.
     */
    private val markedForDeletion: MutableSet<String> = HashSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type not listed falls back to the collapse row from NewsListAdapter.
        return when (viewType) {
            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_STANDARD -> SavedStandardContentViewHolder(parent.context, gridItemHeight)
            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_CONTENT_GLOSS -> SavedGlossContentViewHolder(parent.context, gridItemHeight)
            SimpleNewsListViewModel.ViewTypes.VIEW_TYPE_AD -> SavedAdViewHolder(parent)
            else -> NewsListAdapter.CollapseViewHolder(parent.context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts below rely on the view type and the item class agreeing. A collapse holder
        // matches no branch and is left unbound.
        val data = model.newsListItems[position]
        when (holder) {
            is SavedStandardContentViewHolder -> {
                holder.bind(data as NewsListViewModel.NewsListContentItem, newsListClickListener, markedForDeletion)
            }
            is SavedGlossContentViewHolder -> {
                holder.bind(data as NewsListViewModel.NewsListContentItem, newsListClickListener, markedForDeletion)
            }
            is SavedAdViewHolder -> {
                // The ad holder also receives this adapter and the row position.
                holder.bind(data as NewsListViewModel.NewsListAdItem, this, position)
            }
        }
    }

    /**
     * Update the currently marked for deletion list.
     */
    fun updateRemovedContentList() {
        // Matches are gathered into a separate set and removed afterwards, because removing from a
        // HashSet while iterating over it throws ConcurrentModificationException. Example: marked
        // {a, b} where SavedContent contains only a leaves {b}.
        val removeContent: MutableSet<String> = HashSet()
        for (id in markedForDeletion) {
            if (SavedContent.containsKey(id)) {
                removeContent.add(id)
            }
        }
        markedForDeletion.removeAll(removeContent)
    }


    /**
     * Card for standard content, sized to the grid item height and drawn with the light theme.
     */
    class SavedStandardContentViewHolder(context: Context, savedArticleHeight: Int) : RecyclerView.ViewHolder(SavedArticle(context))  {
        private val savedArticleView: SavedArticle
        private val time2: TextView
        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListFragment.NewsListClickListener,
            markedForDeletion: MutableSet<String>
        ) {
            val viewModel: FrontContentViewModel = FrontContentViewModel.Mapper.map(
                data.content,
                null,
                null,
                itemView.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.SAVED_CONTENT
            )
            // Only this card passes the viewed flag, which is read from RealmDb for the article
            // id.
            savedArticleView.setData(viewModel, null, RealmDb.isViewed(data.content.id))
            viewModel.time = Utils.getSavedStoriesTimestamp(data.content.dateModified)
            // A null timestamp skips setText, so a recycled view keeps whatever text time2 already
            // had.
            if (viewModel.time != null) time2.setText(viewModel.time)
            savedArticleView.setContentClickListener { view ->
                val context = this.itemView.context
                // Phone-only analytics. The first flag is true for any content type other than
                // TEXT, and the second is false here but true on the gloss card.
                if (!context.getResources().getBoolean(R.bool.isTablet)) {
                    AnalyticsUtility.setOriginatingFrontCardContext(
                        (data.content
                            .getContentType() !== Content.ContentType.TEXT), false, false
                    )
                }
                // adapterPosition is read when the tap happens, not when the card is bound.
                newsListClickListener.onContentClicked(data.content, view, adapterPosition)
            }
            savedArticleView.setShareClickListener { view ->
                newsListClickListener.onShareClicked(
                    data.content,
                    view
                )
            }
            savedArticleView.setSaveClickListener { view ->
                newsListClickListener.onSaveClicked(
                    data.content,
                    view
                )
                // The card's look is flipped right after the listener is told about the save tap.
                savedArticleView.toggleSavedState(data.content.id)

                // Update the currently marked for deletion list.
                if (markedForDeletion.contains(data.content.id)) {
                    // Tapping twice returns the id to its starting state. For example, the first
                    // tap adds it and the second removes it.
                    markedForDeletion.remove(data.content.id)
                } else {
                    markedForDeletion.add(data.content.id)
                }
            }
            // An unmarked id appears removable. After one save tap the id is in the set, so
            // removable is false and the card is drawn in its unsaved look.
            val removable = !markedForDeletion.contains(data.content.id)
            savedArticleView.setSavedStateAppearance(removable)
        }

        init {
            // The cast holds because the constructor passed a SavedArticle as the item view.
            savedArticleView = itemView as SavedArticle
            savedArticleView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    savedArticleHeight
                )
            )
            savedArticleView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.standard_background_color
                )
            )
            // The timestamp field is looked up inside the card's own layout.
            time2 = itemView.findViewById(R.id.time2)
        }
    }

    /**
     * Card for gloss content, drawn with the dark theme; its filling is deferred rather than done
     * inside bind.
     */
    class SavedGlossContentViewHolder(context: Context, savedArticleHeight: Int) :
        RecyclerView.ViewHolder(SavedGlossArticle(context)) {
        private val savedArticleView: SavedGlossArticle
        private val time2: TextView

        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListFragment.NewsListClickListener, markedForDeletion: MutableSet<String>
        ) {
            // The card stays invisible until the delayed block below has filled it, so its old
            // contents are not shown.
            savedArticleView.setVisibility(View.INVISIBLE)
            // Runs on the view's message queue after 4 * 2 = 8 milliseconds, capturing this bind's
            // data and markedForDeletion.
            savedArticleView.postDelayed({
                val viewModel: FrontContentViewModel = FrontContentViewModel.Mapper.map(
                    data.content, null, null,
                    itemView.context, FrontContentViewModel.Theme.THEME_DARK, FrontContentViewModel.FrontType.SAVED_CONTENT
                )
                // Unlike the standard card, no viewed flag is passed.
                savedArticleView.setData(viewModel, null)
                // Unlike the standard card, bind toggles the saved state once here instead of
                // reading markedForDeletion to choose the look.
                savedArticleView.toggleSavedState(data.content.id)
                viewModel.time = Utils.getSavedStoriesTimestamp(data.content.dateModified)
                if (viewModel.time != null) time2.setText(viewModel.time)
                savedArticleView.setContentClickListener({ view ->
                    val context = this.itemView.context
                    // The second flag is true here, which separates gloss taps from standard ones
                    // in the analytics context.
                    if (!context.getResources().getBoolean(R.bool.isTablet)) {
                        AnalyticsUtility.setOriginatingFrontCardContext(
                            (data.content
                                .getContentType() !== Content.ContentType.TEXT), true, false
                        )
                    }
                    newsListClickListener.onContentClicked(data.content, view, adapterPosition)
                })
                savedArticleView.setShareClickListener({ view ->
                    newsListClickListener.onShareClicked(
                        data.content,
                        view
                    )
                })
                savedArticleView.setSaveClickListener({ view ->
                    newsListClickListener.onSaveClicked(
                        data.content,
                        view
                    )
                    savedArticleView.toggleSavedState(data.content.id)

                    // Update the currently marked for deletion list.
                    if (markedForDeletion.contains(data.content.id)) {
                        markedForDeletion.remove(data.content.id)
                    } else {
                        markedForDeletion.add(data.content.id)
                    }
                })
                // Made visible only after the data and all three listeners are set.
                savedArticleView.setVisibility(View.VISIBLE)
            }, 4 * 2.toLong())
        }

        init {
            savedArticleView = itemView as SavedGlossArticle
            savedArticleView.setLayoutParams(
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    savedArticleHeight
                )
            )
            savedArticleView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.standard_background_color
                )
            )
            time2 = itemView.findViewById(R.id.time2)
        }
    }

    /**
     * Ad row for the saved list; everything else is inherited from AdViewHolder.
     */
    class SavedAdViewHolder(parent: ViewGroup) : SimpleNewsListAdapter.AdViewHolder(parent) {
        override fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule {
            // Count, cst and ssts come from the ad item, the listeners from the parent holder, and
            // the label is "SavedArticles".
            return FrontAdModule(
                itemView.context, data.adCount,
                data.cst, data.ssts,
                null, "SavedArticles", null,
                paramountAdRequestListener, adInteractionListener
            )
        }

        override fun getHideAdDialogString(): String {
            // Key for the hide-ad dialog; its casing differs from the label passed to
            // FrontAdModule.
            return "savedArticles"
        }
    }
}
