/*
 * Base for list view models. A subclass supplies newsListItems, and itemCount reports its size.
 * Each nested row class carries a viewType that selects how the row is shown, plus the data that
 * row kind needs. Content rows hold a Content with optional headline, promo image and section
 * type. Other rows hold personalization, ad, load-more or newsletter settings.
 */
package com.alravik.android.news.ui.view.model

import android.content.Context

import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.newsletter.NewsLetterConfig
import com.alravik.android.news.personalization.PersonalizeModuleConfig

abstract class NewsListViewModel(val context: Context) {

    /**
     * Subclasses set this from their own property initializers, which run after this constructor,
     * so it must not be read during base construction.
     */
    abstract val newsListItems: List<NewsListItem>

    val itemCount: Int
        get() = newsListItems.size

    open class NewsListItem(var viewType: Int) {
        /**
         * Defaults to false and is only changed by assignment after construction.
         */
        var isParamount: Boolean = false
    }

    /**
     * Only viewType and content are required; the other fields default to null.
     */
    open class NewsListContentItem(viewType: Int,
                                   var content: Content,
                                   var frontHeadline: String? = null,
                                   var promoImage: Image? = null,
                                   var sectionType: SectionType? = null)
        : NewsListItem(viewType) {
        var isBigStoryArticle: Boolean = false
    }

    open class NewsListPersonalizedContentItem(viewType: Int,
                                               val personalizeModuleConfig: PersonalizeModuleConfig,
                                               val visibleContentIds: Set<String>)
        : NewsListItem(viewType)

    /**
     * In the shown subclasses, adCount is the ad's ordinal among ads, counting from 0. cst and
     * ssts are passed through unchanged.
     */
    open class NewsListAdItem(viewType: Int,
                              val adCount: Int,
                              val cst: String,
                              val ssts: String)
        : NewsListItem(viewType)

    open class NewsListLoadMoreItem(viewType: Int,
                                    val loadNextPage: Boolean)
        : NewsListItem(viewType)

    // 41 is the newsletter view type
    open class NewsListNewsLetterItem(val config: NewsLetterConfig)
        : NewsListItem(41)

    open class LoadMoreNewsListContentItem(viewType: Int,
                                           content: Content,
                                           sectionType: SectionType? = null)
        : NewsListContentItem(viewType, content, sectionType = sectionType)
}
