/*
 * Base RecyclerView adapter for simple news lists that builds article-card and ad-slot view
 * holders and sends card clicks to a NewsListClickListener. Content holders turn each
 * NewsListContentItem into a FrontContentViewModel, bind it to a card view, choose the background
 * from the big-story flag and wire the content, save and share clicks. The ad holder keeps one
 * FrontAdModule per adCount in the adapter's frontAdModules and reuses it on later binds. Its
 * listeners write Paramount state back into the model's list items, or remove a collapsed ad, and
 * then notify the adapter. Subclasses supply the SimpleNewsListViewModel that all these lookups
 * read and change.
 */
package com.alravik.android.news.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.alravik.android.ads.AdUtility
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Video
import com.alravik.android.content.news.articles.entities.VideoPlaylist
import com.alravik.android.content.news.articles.entities.VrVideo
import com.alravik.android.news.R
import com.alravik.android.news.ui.fragment.NewsListFragment.NewsListClickListener
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.HideAdDialogView
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.frontmodule.ad.FrontAdModule
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.ui.view.model.SimpleNewsListViewModel
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * Subclasses must provide the model; the click listener is a public var, so it can be replaced
 * after construction.
 */
abstract class SimpleNewsListAdapter(
    context: Context,
    public override var newsListClickListener: NewsListClickListener
) : NewsListAdapter(context) {

    /**
     * On tablets this is a fixed height in pixels, read from the dimension resource and truncated
     * to Int. On phones it is WRAP_CONTENT, so each item sizes to its content.
     */
    val gridItemHeight = if (context.resources.getBoolean(R.bool.isTablet))
        context.resources.getDimension(R.dimen.simple_news_list_module_height).toInt()
    else
        ViewGroup.LayoutParams.WRAP_CONTENT

    /**
     * Update Paramount status on the relevant Ad list item data model.
     */
    private fun updateParamountMode(paramount: Boolean, adCount: Int) {
        // The ad's adCount is turned into its current index in newsListItems. The index is used
        // without a range check, so the ad item must still be in the list. Callers decide whether
        // to notify the adapter.
        val adPosition = model.getPositionFromAdCount(adCount)
        val adListItem = model.newsListItems[adPosition]
        adListItem.isParamount = paramount
    }

    /**
     * The ad holder and updateParamountMode read and remove items through this property.
     */
    abstract override val model: SimpleNewsListViewModel

    /**
     * Builds its FrontArticle in code rather than inflating it. The card fills the parent's width,
     * takes the given height and has chatter hidden.
     */
    open class StandardContentViewHolder(context: Context, viewHeight: Int) :
        RecyclerView.ViewHolder(FrontArticle(context)) {

        protected val frontArticleView: FrontArticle

        init {
            // itemView is the FrontArticle passed to the superclass constructor, so this cast
            // matches.
            frontArticleView = itemView as FrontArticle
            frontArticleView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight)
            frontArticleView.hideChatter()
        }

        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListClickListener,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
        ) {
            val content = data.content
            val headline = data.frontHeadline
            val promoImage = data.promoImage

            // map the article to the view model
            val viewModel = FrontContentViewModel.Mapper.map(
                content,
                headline,
                promoImage,
                itemView.context,
                FrontContentViewModel.Theme.THEME_LIGHT,
                FrontContentViewModel.FrontType.TOPIC,
                getCropToUse(itemView.context)
            )
            // The viewed state is looked up by content id on every bind. A card that was opened
            // elsewhere shows the new state the next time it is bound.
            val isRead = RealmDb.isViewed(data.content.id)
            frontArticleView.setData(viewModel, iconStatusUpdateRegistrationListener, isRead)

            // Both branches set a color, so a recycled holder never keeps the previous item's
            // big-story background.
            if (data.isBigStoryArticle) {
                frontArticleView.setBackgroundColor(
                    ContextCompat.getColor(
                        frontArticleView.context,
                        R.color.bigstory_background_color
                    )
                )
            } else {
                frontArticleView.setBackgroundColor(
                    ContextCompat.getColor(
                        frontArticleView.context,
                        R.color.standard_background_color
                    )
                )
            }

            // Listeners are set again on every bind and capture the current data, so a recycled
            // holder reports the item it now shows. adapterPosition is read when the click
            // happens, not when the item is bound.
            frontArticleView.setContentClickListener(View.OnClickListener {
                // Any content type other than TEXT counts as media. The originating card context
                // is recorded on phones only, before the click is dispatched.
                val isMedia = data.content.contentType != Content.ContentType.TEXT
                if (!itemView.context.resources.getBoolean(R.bool.isTablet)) {
                    AnalyticsUtility.setOriginatingFrontCardContext(isMedia,false,false)
                }
                newsListClickListener.onContentClicked(
                    data.content,
                    itemView,
                    adapterPosition
                )
            })

            // The listener is called first and the icon then refreshes itself. The clicked view
            // must be a SavedArticleIcon, or the cast throws.
            frontArticleView.setSaveClickListener(View.OnClickListener { v ->
                newsListClickListener.onSaveClicked(data.content, v)
                (v as SavedArticleIcon).updateImage()
            })

            frontArticleView.setShareClickListener(View.OnClickListener { v ->
                newsListClickListener.onShareClicked(data.content, v)
            })
        }

        /**
         * The crop key goes to the mapper: "4_3" on tablets and "1_1" on phones.
         */
        private fun getCropToUse(context: Context): String {
            // Condition to check if device is tablet
            return if (context.resources.getBoolean(R.bool.isTablet)) {
                "4_3"
            } else {
                "1_1"
            }
        }

    }

    /**
     * Compared with the standard holder, this one uses the dark theme, passes no crop key, sends
     * no read state and leaves chatter as it is.
     */
    open class GlossContentViewHolder(context: Context, viewHeight: Int) :
        RecyclerView.ViewHolder(FrontGlossArticle(context)) {

        protected val frontGlossArticleView: FrontGlossArticle


        init {
            frontGlossArticleView = itemView as FrontGlossArticle
            frontGlossArticleView.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight)
        }

        fun bind(
            data: NewsListViewModel.NewsListContentItem,
            newsListClickListener: NewsListClickListener,
            iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
        ) {
            val content = data.content
            val headline = data.frontHeadline
            val promoImage = data.promoImage

            // map the article to the view model
            val viewModel = FrontContentViewModel.Mapper.map(
                content,
                headline,
                promoImage,
                itemView.context,
                FrontContentViewModel.Theme.THEME_DARK,
                FrontContentViewModel.FrontType.TOPIC
            )
            // No viewed flag is passed here, unlike the standard card.
            frontGlossArticleView.setData(viewModel, iconStatusUpdateRegistrationListener)

            if (data.isBigStoryArticle) {
                frontGlossArticleView.setBackgroundColor(
                    ContextCompat.getColor(
                        frontGlossArticleView.context,
                        R.color.bigstory_background_color
                    )
                )
            } else {
                frontGlossArticleView.setBackgroundColor(
                    ContextCompat.getColor(
                        frontGlossArticleView.context,
                        R.color.standard_background_color
                    )
                )
            }

            // No analytics context is recorded before this click is dispatched.
            frontGlossArticleView.setContentClickListener(View.OnClickListener {
                newsListClickListener.onContentClicked(
                    data.content,
                    itemView,
                    adapterPosition
                )
            })

            frontGlossArticleView.setSaveClickListener(View.OnClickListener { v ->
                newsListClickListener.onSaveClicked(data.content, v)
                (v as SavedArticleIcon).updateImage()
            })

            frontGlossArticleView.setShareClickListener(View.OnClickListener { v ->
                newsListClickListener.onShareClicked(data.content, v)
            })

        }

    }

    /**
     * The layout is inflated with the parent for layout params but not attached to it;
     * RecyclerView attaches the view itself.
     */
    open class AdViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.search_results_ad_layout, parent, false)
    ) {
        /**
         * Both fields stay at their defaults until the first bind. collapseAd relies on pos to
         * tell whether a bind has happened yet.
         */
        private var pos = RecyclerView.NO_POSITION
        private var boundAdCount = 0

        /**
         * Set in bind. The listeners below use it, so calling them before the first bind throws
         * UninitializedPropertyAccessException.
         */
        protected lateinit var adapter: SimpleNewsListAdapter

        fun bind(data: NewsListViewModel.NewsListAdItem, adapter: SimpleNewsListAdapter, position: Int) {
            this.adapter = adapter
            this.pos = position
            this.boundAdCount = data.adCount

            // A module is created only when none is cached for this adCount. Rebinding the same ad
            // slot, even in another holder, reuses the existing module.
            if (adapter.frontAdModules.get(data.adCount) == null) {
                adapter.frontAdModules.put(data.adCount, getNewAdModule(data))
            }

            val adFrame = (itemView.findViewById<View>(R.id.ad_frame)) as ViewGroup

            val adModule = adapter.frontAdModules.get(data.adCount)
            if (adModule != null) {
                // The frame is cleared first because a recycled holder may still show the view of
                // a different ad.
                adFrame.removeAllViews()
                adFrame.addView(adModule.getView(adFrame))
            }

            // isParamount is changed by paramountAdRequestListener. After a notifyDataSetChanged,
            // the rebind chooses the matching hide-ad dialog.
            if (data.isParamount){

                // 'Hide this ad' dialog display for Paramount ad
                HideAdDialogView.configureParamount(itemView, getHideAdDialogString())

            } else {
                // 'Hide this ad' dialog for Non-Paramount ad
                HideAdDialogView.configure(
                    itemView, getHideAdDialogString(),
                    itemView.context.resources.getBoolean(R.bool.isTablet), true
                )
            }
        }

        /**
         * Each callback finds the ad item by the adCount it is given, not by this holder's
         * position, so the right item is updated even after the list has shifted.
         */
        val paramountAdRequestListener: AdUtility.ParamountAdRequestListener = object : AdUtility.ParamountAdRequestListener {

            // Non-Paramount ad was successfully retrieved
            override fun onNonParamountAdRetrieved(adCount: Int) {
                // The full refresh rebinds every item, so the ad's holder picks up the new flag
                // and dialog.
                adapter.updateParamountMode(false, adCount)
                adapter.notifyDataSetChanged()
            }

            // Paramount ad was successfully retrieved
            override fun onParamountAdRetrieved(adCount: Int) {
                adapter.updateParamountMode(true, adCount)
                adapter.notifyDataSetChanged()
            }

            // The flag is cleared without notifying the adapter. The change shows only when the
            // item is next bound.
            override fun onAdNotRetrieved(adCount: Int) {
                adapter.updateParamountMode(false, adCount)
            }
        }

        val adInteractionListener: AdUtility.AdInteractionListener = object : AdUtility.AdInteractionListener() {
            override fun collapseAd(adCount: Int) {
                // pos is NO_POSITION until the first bind; until then a collapse request is
                // ignored. The current position of the bound ad is looked up from its adCount, and
                // an ad no longer in the list is not removed again.
                if(pos != RecyclerView.NO_POSITION) {
                    // The adCount argument is not used. The lookup goes by boundAdCount from this
                    // holder's last bind.
                    val adPosition = adapter.model.getPositionFromAdCount(boundAdCount)
                    if (adPosition < 0) return
                    // The item is removed from the model before the adapter is told, so both use
                    // the same index. The cached module stays in frontAdModules.
                    adapter.model.newsListItems.removeAt(adPosition)
                    adapter.notifyItemRemoved(adPosition)
                }
            }
        }

        /**
         * Called only when frontAdModules has no module for this adCount; subclasses may override
         * it to build a different module.
         */
        open fun getNewAdModule(data: NewsListViewModel.NewsListAdItem): FrontAdModule {
            return FrontAdModule(
                itemView.context,
                data.adCount,
                data.cst,
                data.ssts
            )
        }

        /**
         * Subclasses override this to supply the text passed to HideAdDialogView in both branches
         * of bind.
         */
        open fun getHideAdDialogString() = ""
    }

    /**
     * Declares one callback for each concrete content type, plus save and share. Unlike
     * NewsListClickListener as called above, the share callback here gets no view.
     */
    interface ContentClickListener {

        fun onArticleClicked(article: Article)

        fun onVideoClicked(video: Video)

        fun onGalleryClicked(assetGallery: AssetGallery)

        fun onVRVideoClicked(vrVideo: VrVideo)

        fun onShareClicked(content: Content)

        fun onSaveClicked(content: Content, view: View)

        fun onVideoPlaylistClicked(videoPlaylist: VideoPlaylist)

    }
}
