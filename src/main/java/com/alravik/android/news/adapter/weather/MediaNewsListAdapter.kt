/*
 * Renders a media front from a MediaNewsListViewModel built over the given contents and headlines.
 * Every model item becomes a FrontGlossArticle card, and a VR front gets one extra footer row
 * after the items. Card style depends on the view type and on the isTablet resource. Click
 * handlers look up content by the holder's adapter position at tap time, not the position it was
 * bound at, so a moved row still reports its own content.
 */
package com.alravik.android.news.adapter.weather

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.adapter.NewsListAdapter
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.ui.view.FrontGlossArticle
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.model.MediaNewsListViewModel
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.AnalyticsUtility

/**
 * The cards of a photo or video front: the first item as a large header card, the others as
 * gloss cards; a VR front ends with a link to the VR stories app.
 */
class MediaNewsListAdapter(
    context: Context,
    contents: List<Content>,
    frontHeadlines: Map<String, String>?,
    override var newsListClickListener: NewsListFragment.NewsListClickListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
) : NewsListAdapter(context) {

    /**
     * Built once from the constructor arguments; its item list drives the count, the view types
     * and the binding.
     */
    override val model = MediaNewsListViewModel(context, contents, frontHeadlines)

    private val isTablet = context.resources.getBoolean(R.bool.isTablet)

    /**
     * The footer is not a model item, so it is counted on top: 10 items on a VR front give 11
     * rows.
     */
    override fun getItemCount(): Int = model.newsListItems.size + if (model.isVRMediaFront) 1 else 0

    /**
     * Any position past the items is the footer; with 10 items, position 10 is the footer.
     */
    override fun getItemViewType(position: Int): Int =
        if (position >= model.newsListItems.size) MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER
        else model.newsListItems[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER) {
            val footer = LayoutInflater.from(parent.context).inflate(R.layout.special_front_footer, parent, false)
            footer.setOnClickListener { openVrStories(it.context) }
            // An empty anonymous holder, since the footer needs no binding.
            return object : RecyclerView.ViewHolder(footer) {}
        }
        val gloss = FrontGlossArticle(parent.context)
        // Only the header card gets toolbar padding, and its style and card type switch on
        // isTablet.
        if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_HEADER_CONTENT_GLOSS) {
            gloss.setStyle(if (isTablet) 1 else 0)
            gloss.setCardType(if (isTablet) -2 else -1)
            gloss.setPaddingForToolbar()
        } else {
            gloss.setStyle(0)
            gloss.setCardType(-2)
        }
        return MediaViewHolder(gloss)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer holder is not a MediaViewHolder, so it has nothing to bind.
        if (holder !is MediaViewHolder) return
        // Every non-footer item is cast to a content item, so the model must hold only content
        // items.
        val item = model.newsListItems[position] as NewsListViewModel.NewsListContentItem
        val gloss = holder.gloss
        // Tablets use the dark theme and phones the light one.
        gloss.setData(FrontContentViewModel.Mapper.map(item.content, item.frontHeadline, item.promoImage, gloss.context,
            if (isTablet) FrontContentViewModel.Theme.THEME_DARK else FrontContentViewModel.Theme.THEME_LIGHT,
            FrontContentViewModel.FrontType.MEDIA), iconStatusUpdateRegistrationListener)
        gloss.setContentClickListener(View.OnClickListener { view ->
            AnalyticsUtility.setOriginatingFrontCardContext(true, true, false)
            // NO_POSITION means the holder is no longer in the adapter's data, and the tap is then
            // ignored.
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) {
                newsListClickListener.onContentClicked(contentAt(at), view, at)
            }
        })
        gloss.setShareClickListener(View.OnClickListener { view ->
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) newsListClickListener.onShareClicked(contentAt(at), view)
        })
        gloss.setSaveClickListener(View.OnClickListener { view ->
            val at = holder.adapterPosition
            if (at != RecyclerView.NO_POSITION) newsListClickListener.onSaveClicked(contentAt(at), view)
        })
    }

    /**
     * Uses the same cast as binding; the position must be a model item, never the footer index.
     */
    private fun contentAt(position: Int): Content =
        (model.newsListItems[position] as NewsListViewModel.NewsListContentItem).content

    /** The installed VR stories app, else its store page. */
    private fun openVrStories(context: Context) {
        // getLaunchIntentForPackage returns null when the app is not installed, and the fallback
        // then opens the store's details page for the same package.
        val launch = context.packageManager.getLaunchIntentForPackage(VR_STORIES_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$VR_STORIES_PACKAGE"))
        context.startActivity(launch)
    }

    class MediaViewHolder(val gloss: FrontGlossArticle) : RecyclerView.ViewHolder(gloss)

    private companion object {
        const val VR_STORIES_PACKAGE = "com.alravik.vrstories"
    }
}
