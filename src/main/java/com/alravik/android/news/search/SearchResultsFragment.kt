package com.alravik.android.news.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SearchAdapter
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.fragment.SimpleNewsListFragment
import com.alravik.android.news.ui.view.SearchItemDecorator
import com.alravik.android.news.ui.view.SectionSearchResultsView
import com.alravik.android.news.ui.view.model.SearchViewModel
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.subscriptions.SubscriptionManager
import java.util.UUID

/**
 * Fragment for the scrollable custom search results interface, using a [RecyclerView] w/ SearchAdapter
 */
class SearchResultsFragment : SimpleNewsListFragment(), SectionSearchResultsView.SectionSearchClickListener {

    private var data: Array<Content>? = null
    private var sectionSearch: List<NavModule> = listOf()
    override var frontAdapter: SearchAdapter? = null
    lateinit var searchItemDecorator: SearchItemDecorator
    var listener: SearchFragment.SearchFragmentInteractionListener? = null

    // Section the search was opened from, passed along when launching an article
    private var originatingSection: String = "search"

    override val analyticsFrontName: String
        get() = "search"

    // Click listener when an article in search results is clicked to take user to the that item's detail view
    override val newsListClickListener = SearchArticlesClickListener()

    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {

        // Inflate the layout
        val view = inflater.inflate(R.layout.search_results_fragment, container, false)

        // Find the recycler view by its search results ID
        recyclerView = findRecyclerView(view)

        // determine how to span the results, based on the item view type (full rows use the static resource's number of columns)
        recyclerView.layoutManager = (getLayoutManager() as GridLayoutManager).apply {
            spanSizeLookup = SearchSpanSizeLookup()
        }

        // add similar margins to other span to content cards
        searchItemDecorator = getDecorator() as SearchItemDecorator
        recyclerView.addItemDecoration(searchItemDecorator)

        // Results handed over through setData before the view existed are applied here, once the
        // recycler view is built.
        data?.let {
            updateData()
        }

        return view
    }

    // restores the span lookup, search items decorator and adapter from the previous view
    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = SearchSpanSizeLookup()
        // Relies on the search decorator being the first decoration added to this recycler view,
        // as done in createNewView.
        searchItemDecorator = recyclerView.getItemDecorationAt(0) as SearchItemDecorator

        // reuse the existing adapter, pointing it at this fragment's click listener
        val adapter = recyclerView.adapter
        if (adapter != null && adapter is SearchAdapter) {
            // The kept adapter still holds the click listener of the fragment instance that
            // created it, so it is pointed at this instance's listener before redrawing.
            frontAdapter = adapter.apply {
                newsListClickListener = this@SearchResultsFragment.newsListClickListener
                notifyDataSetChanged()
            }
        }
        data?.let {
            updateData()
        }
    }

    // For universal search results, find the recycler view per its XML ID
    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.search_results)
    }

    override fun createFragmentLabel(): String {
        // A random label makes every instance distinct, so two search result screens never share a
        // label.
        return UUID.randomUUID().toString()
    }

    override fun getDecorator(): RecyclerView.ItemDecoration {
        // Each card gets half the spacing on its sides, so two neighbouring cards end up a full
        // card_spacing apart.
        return SearchItemDecorator(resources.getDimensionPixelOffset(R.dimen.card_spacing) / 2)
    }

    // Builds a new adapter from the current search results and sections
    fun updateData() {
        // Without an attached context nothing is rebuilt and the previous adapter stays in place.
        context?.let {
            // Sections are set before content is added, so they are in place when the content
            // arrives.
            frontAdapter = SearchAdapter(it, newsListClickListener, this, this).apply { setSections(sectionSearch) }
            recyclerView.adapter = frontAdapter
            // Requires setData to have been called first; data is not checked for null here.
            var dataList = data!!.toList()
            // Users with ad_free access do not see branded content in the results.
            if (SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                dataList = FrontUtils.filterBrandedContent(dataList)
            }
            frontAdapter?.addContent(dataList)
        }
    }

    fun showErrorView(e: Exception?) {
        // Dropping the adapter empties the list; with no adapter the span lookup gives every
        // position one column.
        frontAdapter = null
        recyclerView.adapter = null
    }

    inner class SearchSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // With no adapter the view type is null, which falls through to a single column.
            val viewType = frontAdapter?.getItemViewType(position)
            // view types 100 and 101 fill the whole row
            return if (viewType == SearchViewModel.ViewTypes.VIEW_TYPE_SECTION_SEARCH || viewType == SearchViewModel.ViewTypes.VIEW_TYPE_CONTENT_HEADER) {
                resources.getInteger(R.integer.numberOfFrontCols)
            } else {
                1
            }
        }
    }

    // Forwards a clicked section of search results to the hosting listener
    override fun onSectionClicked(section: NavModule) {
        listener?.onSectionClicked(section)
    }

    // the hosting context must handle section clicks
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that cannot take section clicks fails at once rather than dropping
        // clicks later.
        if (context !is SearchFragment.SearchFragmentInteractionListener) {
            throw RuntimeException("$context must implement SearchFragmentInteractionListener")
        }
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Sets the search results, matching sections and originating section
     */
    fun setData(data: Array<Content>, sectionSearch: List<NavModule>, originatingSec: String) {
        // Only stores the values; the list changes only when updateData runs, either directly or
        // when the view is created or restored.
        this.data = data
        this.sectionSearch = sectionSearch
        this.originatingSection = originatingSec
    }

    // Click listener for search results, will open detail of the search result
    inner class SearchArticlesClickListener : SimpleNewsListClickListener() {
        override fun launchArticle(article: Article, sectionType: SectionType?) {
            context?.let {
                it.startActivity(
                    ActivityStandaloneNews.getSearchArticleLaunchIntent(
                        it,
                        article.id,
                        originatingSection
                    )
                )
            }
        }
    }
}
