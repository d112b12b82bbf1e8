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
import com.alravik.android.news.usertracking.RealmDb

/**
 * A media front (videos, galleries, VR): a large lead card, gloss cards after it, and on a VR
 * front a closing row that opens the VR stories app (or its store page).
 */
class MediaNewsListAdapter(
    context: Context,
    contents: List<Content>,
    frontHeadlines: Map<String, String>?,
    override var newsListClickListener: NewsListFragment.NewsListClickListener,
    var iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener
) : NewsListAdapter(context) {

    override val model = MediaNewsListViewModel(context, contents, frontHeadlines)

    override fun getItemCount(): Int = model.itemCount + if (model.isVRMediaFront) 1 else 0

    override fun getItemViewType(position: Int): Int =
        if (position >= model.itemCount) MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER
        else super.getItemViewType(position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_VR_FOOTER) {
            SimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.special_front_footer, parent, false).apply {
                setOnClickListener { it.context.startActivity(vrStoriesIntent(it.context)) }
            })
        } else {
            GlossViewHolder(FrontGlossArticle(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                if (viewType == MediaNewsListViewModel.ViewTypes.VIEW_TYPE_HEADER_CONTENT_GLOSS) {
                    setStyle(1)
                    setCardType(-1)
                } else {
                    setStyle(0)
                    setCardType(-2)
                }
            })
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is GlossViewHolder) return
        val item = model.newsListItems[position] as NewsListViewModel.NewsListContentItem
        val content = item.content
        val card = holder.card
        val viewModel = FrontContentViewModel.Mapper.map(content, item.frontHeadline, item.promoImage, card.context,
            FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.MEDIA)
        card.setData(viewModel, iconStatusUpdateRegistrationListener, RealmDb.isViewed(content.id))
        card.setContentClickListener { v -> newsListClickListener.onContentClicked(content, v, holder.adapterPosition) }
        card.setShareClickListener { v -> newsListClickListener.onShareClicked(content, v) }
        card.setSaveClickListener { v -> newsListClickListener.onSaveClicked(content, v) }
    }

    private fun vrStoriesIntent(context: Context): Intent =
        context.packageManager.getLaunchIntentForPackage(VR_STORIES_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$VR_STORIES_PACKAGE"))

    class GlossViewHolder(val card: FrontGlossArticle) : RecyclerView.ViewHolder(card)

    companion object {
        private const val VR_STORIES_PACKAGE = "com.alravik.vrstories"
    }
}
