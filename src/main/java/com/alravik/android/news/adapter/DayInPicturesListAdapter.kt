/*
 * Shows day-in-pictures galleries in a RecyclerView, with rows taken from a
 * DayGalleryListViewModel built from the given galleries. Gallery rows are bound to a
 * FrontGlossArticle card whose theme follows the model's two-column flag. The card's content, save
 * and share taps are forwarded to the news list click listener. Any other view type gets a
 * collapse holder that is never bound. The listener can be replaced after construction through the
 * overridden property.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.model.DayGalleryListViewModel
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.AnalyticsUtility

class DayInPicturesListAdapter
    (
    context: Context,
    galleries: List<AssetGallery>,
    newsListClickListener: NewsListFragment.NewsListClickListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
) : NewsListAdapter(context) {

    // This backing field lets the overridden listener property be both read and replaced. It
    // starts as the constructor argument.
    private var _newsListClickListener: NewsListFragment.NewsListClickListener = newsListClickListener
    override val model: DayGalleryListViewModel

    override var newsListClickListener: NewsListFragment.NewsListClickListener
        get() = _newsListClickListener
        set(value) {
            _newsListClickListener = value
        }

    init {
        // Runs at construction, so model exists before any holder is created or bound.
        this.model = DayGalleryListViewModel(context, galleries)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            // 0 is the gallery content row
            DayGalleryListViewModel.ViewTypes.VIEW_TYPE_DAY_GALLERY -> return DayGalleryViewHolder(parent)
            else -> return CollapseViewHolder(parent.context)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // position indexes model.newsListItems directly; gallery rows are assumed to hold a
        // NewsListContentItem.
        val item = model.newsListItems[position]
        // Holders of other types are left exactly as created.
        if (holder is DayGalleryViewHolder) {
            holder.bind(
                item as NewsListViewModel.NewsListContentItem,
                model.isTwoColumns,
                newsListClickListener,
                iconStatusUpdateRegistrationListener
            )
        }
    }

    class DayGalleryViewHolder
        (parent: ViewGroup) : RecyclerView.ViewHolder(FrontGlossArticle(parent.context)) {

        // itemView is the FrontGlossArticle passed to the superclass constructor, so this cast
        // always holds.
        private val frontGlossArticle: FrontGlossArticle = itemView as FrontGlossArticle

        init {
            frontGlossArticle.setStyle(2)
            frontGlossArticle.setCardType(-2)
        }

        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            isTwoColumn: Boolean,
            newsListClickListener: NewsListFragment.NewsListClickListener,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
        ) {
            // The row's content must be an AssetGallery, otherwise this throws ClassCastException.
            val assetGallery = data.content as AssetGallery
            // A two-column layout gives the dark theme and a single column gives the light one.
            val model = FrontContentViewModel.Mapper.map(
                assetGallery,
                null,
                itemView.context,
                if (isTwoColumn)
                    FrontContentViewModel.Theme.THEME_DARK
                else
                    FrontContentViewModel.Theme.THEME_LIGHT
            )
            frontGlossArticle.setData(model, iconStatusUpdateRegistrationListener)
            // Listeners are set again on every bind, so each click reports the gallery currently
            // bound to this holder.
            frontGlossArticle.setContentClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    AnalyticsUtility.setOriginatingFrontCardContext(
                        true,
                        true,
                        false
                    )
                    // adapterPosition is read when the click happens, so it reflects the holder's
                    // current position rather than its position at bind time.
                    newsListClickListener.onContentClicked(assetGallery, view, adapterPosition)
                }
            })

            frontGlossArticle.setSaveClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Save and share taps pass only the gallery and the clicked view, with no
                    // position.
                    newsListClickListener.onSaveClicked(assetGallery, view)
                }
            })

            frontGlossArticle.setShareClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    newsListClickListener.onShareClicked(assetGallery, view)
                }
            })
        }
    }
}
