/*
 * Base cell for one story. On the first getView it asks the subclass for a card, fills it from
 * mapContent plus the viewed flag, and wires the card's clicks to the list listener. The card is
 * cached, so later getView calls return the same card. update only rebinds that card and does
 * nothing until a card exists.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.FrontArticle
import com.alravik.android.news.ui.view.FrontContentViewModel
import com.alravik.android.news.usertracking.RealmDb

/**
 * A tablet front cell showing one story on a card: a tap opens the story, the card's buttons save
 * and share it, a long press goes to the listener. Subclasses choose the card and its look.
 */
abstract class FrontContentModule(
    protected val content: Content?,
    protected val iconStatusUpdateRegistrationListener: IconStatusUpdateRegistrationListener?,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : Front.FrontModule(newsListClickListener) {

    private var view: FrontArticle? = null

    /** A new card for this module. */
    protected abstract fun createCard(context: Context): FrontArticle

    /** The card's data for the story. */
    protected abstract fun mapContent(context: Context, content: Content?): FrontContentViewModel

    /**
     * After the first call, the same card comes back for every parent.
     */
    override fun getView(parent: ViewGroup): View = view ?: buildCard(parent.context)

    override fun getType(): Type = Type.CONTENT

    override fun update(context: Context) {
        view?.let { bind(it, context) }
    }

    private fun buildCard(context: Context): FrontArticle {
        val card = createCard(context)
        bind(card, context)
        // A tap does nothing when there is no story, while share and long press pass the story
        // along even when it is null.
        card.setContentClickListener { v ->
            content?.let { newsListClickListener?.onContentClicked(it, v, position, sectionType) }
        }
        card.setShareClickListener { v -> newsListClickListener?.onShareClicked(content, v) }
        card.setSaveClickListener { v -> content?.let { newsListClickListener?.onSaveClicked(it, v) } }
        card.setOnLongClickListener { v ->
            newsListClickListener?.onLongClicked(content, v, position)
            // Returning true consumes the long press so it does not also count as a tap.
            true
        }
        view = card
        return card
    }

    private fun bind(card: FrontArticle, context: Context) {
        // No story means not viewed; otherwise the viewed flag is looked up by story id on every
        // bind.
        val viewed = content?.let { RealmDb.isViewed(it.id) } ?: false
        card.setData(mapContent(context, content), iconStatusUpdateRegistrationListener, viewed)
    }
}
