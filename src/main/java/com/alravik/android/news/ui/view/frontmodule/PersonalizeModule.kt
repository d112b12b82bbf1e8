/*
 * Fills a PersonalizeContentView whenever one is assigned through the view setter, and fills it
 * again on update. show sets the title, analytics tag and topic, then runs the module's asset
 * search. The results, minus stories already on the front, go to the view with one item type per
 * row. Responses that arrive after the view was replaced or cleared are ignored, and an error
 * hides the view.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.loadAssetSearch
import com.alravik.android.news.adapter.PersonalizeContentAdapter
import com.alravik.android.news.personalization.PersonalizeModuleConfig
import com.alravik.android.news.ui.fragment.NewsListFragment
import com.alravik.android.news.ui.view.Front
import com.alravik.android.news.ui.view.PersonalizeContentView
import com.alravik.android.news.utils.ApiEnvironmentManager

/**
 * A personalized module of a front (stories of a followed topic, recent videos, ...): once given
 * its view, it names it, searches the module's stories, leaves out those already on the front and
 * shows the rest, then the follow-topic card when the module is about a topic and the more-local
 * card when asked.
 */
class PersonalizeModule(
    private val context: Context,
    private val config: PersonalizeModuleConfig,
    private val visibleContentIds: Set<String>,
    private val showMoreFromLocal: Boolean,
    newsListClickListener: NewsListFragment.NewsListClickListener?
) : Front.FrontModule(newsListClickListener) {

    val analyticsTag: String
        get() = config.analyticsTag

    /**
     * Assigning a non-null view, including from getView, starts a fresh search; assigning null
     * starts nothing.
     */
    var view: PersonalizeContentView? = null
        set(value) {
            field = value
            value?.let { show(it) }
        }

    override fun getView(parent: ViewGroup): View =
        view ?: PersonalizeContentView(parent.context).also { view = it }

    override fun getType(): Type = Type.PERSONALIZE

    override fun update(context: Context) {
        view?.let { show(it) }
    }

    private fun show(contentView: PersonalizeContentView) {
        contentView.setTitle(config.title)
        contentView.setAnalyticsTag(config.analyticsTag)
        config.topic?.let { contentView.setTopic(it) }
        // Without a search template or parameters, the view only gets its title, tag and topic,
        // and no search is made.
        val template = config.searchTemplate ?: return
        val parameters = config.searchParameters ?: return
        loadAssetSearch(ApiEnvironmentManager.isProduction(context), template = template,
            parameters = parameters, caching = ContentRetriever.CachePolicy.PREFER_FRESH,
            listener = object : ContentRetrievalListener<Array<Content>> {
                override fun onResponse(data: Array<Content>?) {
                    // A response for a view this module no longer holds is dropped, so a slow
                    // search cannot fill a view that has since been swapped.
                    if (view !== contentView) return
                    val contents = data.orEmpty().filter { it.id !in visibleContentIds }
                    // One standard type per story, then the extra cards. Three stories with a
                    // topic and showMoreFromLocal give [STANDARD, STANDARD, STANDARD, ADD_TOPIC,
                    // MORE_FROM_LOCAL]: five types for three stories.
                    val itemTypes = MutableList(contents.size) { PersonalizeContentAdapter.VIEW_TYPE_STANDARD }
                    if (config.topic != null) itemTypes.add(PersonalizeContentAdapter.VIEW_TYPE_ADD_TOPIC)
                    if (showMoreFromLocal) itemTypes.add(PersonalizeContentAdapter.VIEW_TYPE_MORE_FROM_LOCAL)
                    contentView.showContents(contents, itemTypes, config.topic)
                }

                override fun onError(e: Exception?) {
                    if (view === contentView) contentView.visibility = View.GONE
                }
            })
    }
}
