/*
 * Shows a media section front as a grid of cards, or a day-in-pictures gallery index, for one
 * NavModule named in the fragment arguments. onCreate resolves the module, and view creation then
 * calls loadContent. loadContent picks a presenter and hands it this fragment as its view, so the
 * presenter drives showProgressBar, setData, showError and hideProgressBar. For galleries,
 * makeGalleryCalls starts a multi-loader whose results return through getGalleries into
 * setDayGalleryData. Each data setter swaps the adapter, span lookup and spacing decoration.
 * navModule must be set before any view work, because loadContent, isOnScreen and the click
 * listener all read it.
 */
package com.alravik.android.news.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alravik.android.content.nav.entities.NavModule
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.DayInPicturesListAdapter
import com.alravik.android.news.adapter.NewsListAdapter
import com.alravik.android.news.adapter.weather.MediaNewsListAdapter
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.DayInPicturesPresenter
import com.alravik.android.news.ui.activity.MediaPresenter
import com.alravik.android.news.ui.view.MediaSpaceItemDecoration
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.DayInPicturesMultiLoader
import com.alravik.android.news.utils.ErrorMessageUtility
import com.alravik.android.news.utils.NavigationTransformer
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.Utils

/**
 * A fragment representing a list of Items.
 * Activities containing this fragment MUST implement the [MediaNewsListFragmentInteractionListener] interface.
 */
class MediaNewsListFragment : NewsListFragment(), MediaPresenter.MediaListView, DayInPicturesMultiLoader.GalleriesLoaderListener {

    /**
     * Set only in onCreate and only when a context is present. Reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var navModule: NavModule

    /**
     * Replaced with a fresh presenter on every loadContent call, so a reused view gets a new
     * presenter too.
     */
    var mediaPresenter: MediaPresenter? = null

    /**
     * Holds the loader from the latest makeGalleryCalls, and each call overwrites it.
     */
    private var loader: DayInPicturesMultiLoader? = null
    override var frontAdapter: NewsListAdapter? = null
    override val newsListClickListener = MediaNewsListClickListener()
    /**
     * Kept so the next data set can remove it before adding a new one. Without that, spacing would
     * pile up on every refresh.
     */
    private var itemDecoration:  RecyclerView.ItemDecoration? = null

    lateinit var errorLayout: RelativeLayout
    lateinit var errorMessage: TextView
    lateinit var retryButton: Button

    lateinit var layoutManager: GridLayoutManager

    lateinit var swipeContainer: SwipeRefreshLayout

    private var listener: MediaNewsListFragmentInteractionListener? = null

    override fun onResume() {
        super.onResume()
        // Tracks here only when data is already shown and the presenter is idle. If a load is
        // still running, setData or setDayGalleryData does the tracking when data arrives.
        if (frontAdapter != null && mediaPresenter?.isLoading?.not() == true && isOnScreen) {
            val trackingId = mediaPresenter?.contentLoader?.mainFeed?.sectionCst
            trackFront(trackingId)
        }
        AnalyticsUtility.setScreenName("sectionfront")

        ParselyUtility.trackFront(ActivityNavigation.getCurrentModule())
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If no context is attached, navModule stays unset and the later view code would throw.
        context?.let {
            navModule = NewsContent.getNavigation(
                it,
                R.raw.nav_config,
                NavigationTransformer()
            ).getModuleByName(arguments?.getString("NAV_MODULE_ARG"))
        }
    }

    override fun createNewView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {

        val view = inflater.inflate(R.layout.media_front_view, container, false)

        recyclerView = findRecyclerView(view)

        errorLayout = view.findViewById(R.id.error_layout)
        errorMessage = errorLayout.findViewById(R.id.front_error_message)
        retryButton = view.findViewById(R.id.retry_button)
        swipeContainer = view.findViewById(R.id.swipeContainer)

        // Two columns only on tablets that are not small tablets in portrait; every other device
        // gets one column.
        val spanCount = if (resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait)) 2 else 1
        layoutManager = GridLayoutManager(context, spanCount)
        layoutManager.orientation = GridLayoutManager.VERTICAL

        recyclerView.layoutManager = layoutManager

        // Moves the refresh spinner's resting position down to twice the action bar height,
        // starting from zero.
        swipeContainer.setProgressViewOffset(
            false,
            0,
            resources.getDimension(R.dimen.abc_action_bar_default_height_material).toInt() * 2
        )

        retryButton.setOnClickListener{
            mediaPresenter?.onRetryClicked()
        }

        // Starts loading on every fresh view, so content is requested as soon as the layout
        // exists.
        loadContent()

        return view
    }

    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)

        errorLayout = view.findViewById(R.id.error_layout)
        errorMessage = errorLayout.findViewById(R.id.front_error_message)
        retryButton = view.findViewById(R.id.retry_button)
        swipeContainer = view.findViewById(R.id.swipeContainer)
        retryButton.setOnClickListener {
            mediaPresenter?.onRetryClicked()
        }
        // Assumes the reused view still holds a GridLayoutManager; any other manager makes this
        // cast throw.
        layoutManager = recyclerView.layoutManager as GridLayoutManager
        val frontAdapter = recyclerView.adapter

        // Only a MediaNewsListAdapter is adopted again. Its click listener and icon-status
        // registration are pointed at this fragment instance before it is redrawn.
        if (frontAdapter != null && frontAdapter is MediaNewsListAdapter) {
            this.frontAdapter = frontAdapter
            frontAdapter.newsListClickListener = newsListClickListener
            frontAdapter.iconStatusUpdateRegistrationListener = this
            frontAdapter.notifyDataSetChanged()
        }
        loadContent()
    }

    fun loadContent() {
        // TAGGALLERYINDEX modules use DayInPicturesPresenter, and all other navigation types use
        // MediaPresenter.
        val presenter = if (navModule.navigationType == NavModule.NavType.TAGGALLERYINDEX) {
            DayInPicturesPresenter()
        } else {
            MediaPresenter()
        }
        presenter.setView(this)
        presenter.loadNavModule(navModule, false)
        mediaPresenter = presenter
        // Pull-to-refresh goes straight to the presenter, so a new presenter replaces the old
        // refresh target.
        swipeContainer.setOnRefreshListener(presenter)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast when the host does not implement the listener interface.
        if (context is MediaNewsListFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement MediaNewsListFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun setData(contents: List<Content>?, frontHeadlines: Map<String, String>?) {
        if (!contents.isNullOrEmpty()) {
            context?.let {
                // The lookup is installed only for the two-column layout. It is rebuilt each time
                // so that it captures the current list size.
                if(resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait) && layoutManager.spanSizeLookup != null) {
                    layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // Full-width rows sit at the start and end, with pairs between them.
                            // With 4 items, positions 0 and 3 span 2 and positions 1 and 2 share a
                            // row. With 5 items, 1–2 and 3–4 pair up, and it is position 5, not
                            // the last item at 4, that spans 2.
                            return if (contents.size % 2 == 0) (if(position == 0 || position == contents.size - 1) 2 else 1)
                            else (if(position == 0 || position ==  contents.size) 2 else 1)
                        }
                    }
                }
                val frontAdapter = MediaNewsListAdapter(
                    it,
                    contents,
                    frontHeadlines,
                    newsListClickListener,
                    this
                )

                // Tracks only when the fragment is resumed and visible. Otherwise onResume tracks
                // it later.
                if (isResumed && isOnScreen) {
                    val trackingId = mediaPresenter?.contentLoader?.mainFeed?.sectionCst
                    trackFront(trackingId)
                }
                this.frontAdapter = frontAdapter

                // The layout manager is set again before the new adapter so the span lookup
                // applies to it.
                recyclerView.layoutManager = layoutManager

                recyclerView.adapter = frontAdapter
                // Drops the previous decoration before adding a new one, so repeated loads do not
                // stack spacing.
                itemDecoration?.let {
                    recyclerView.removeItemDecoration(
                        it
                    )
                }

                // Tablets use card_spacing, and all other devices use glossy_card_spacing.
                val resource = if (resources.getBoolean(R.bool.isTablet)) R.dimen.card_spacing else R.dimen.glossy_card_spacing
                val cardSpacing = resources.getDimensionPixelOffset(resource)
                // The decoration is told whether the model is a VR media front, so its spacing can
                // differ for that layout.
                itemDecoration = MediaSpaceItemDecoration(
                    cardSpacing,
                    frontAdapter.model.isVRMediaFront
                )
                recyclerView.addItemDecoration(itemDecoration!!)
            }
        }
    }

    /**
     * Same flow as setData, but for gallery items, with no headlines and no VR flag. resources is
     * read before the context check, so callers must make sure the fragment is attached, as
     * getGalleries does.
     */
    override fun setDayGalleryData(galleries: List<AssetGallery>?) {
        if (!galleries.isNullOrEmpty()) {
            if(resources.getBoolean(R.bool.isTablet) && !resources.getBoolean(R.bool.isSmallTabletPortrait) && layoutManager.spanSizeLookup != null) {
                layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (galleries.size % 2 == 0) (if(position == 0 || position == galleries.size - 1) 2 else 1)
                        else (if(position == 0 || position == galleries.size) 2 else 1)
                    }
                }
            }
            context?.let {
                val frontAdapter= DayInPicturesListAdapter(
                    it,
                    galleries,
                    newsListClickListener,
                    this
                )

                this.frontAdapter = frontAdapter
                if (isResumed && isOnScreen) {
                    val trackingId = mediaPresenter?.contentLoader?.mainFeed?.sectionCst
                    trackFront(trackingId)
                }

                recyclerView.layoutManager = layoutManager
                recyclerView.adapter = this.frontAdapter
                itemDecoration?.let {
                    recyclerView.removeItemDecoration(
                        it
                    )
                }

                val resource = if (resources.getBoolean(R.bool.isTablet)) R.dimen.card_spacing else R.dimen.glossy_card_spacing
                val cardSpacing = resources.getDimensionPixelOffset(resource)
                itemDecoration = MediaSpaceItemDecoration(cardSpacing, false)
                recyclerView.addItemDecoration(itemDecoration!!)
            }
        }
    }

    /**
     * Ends a load by showing the list, stopping the spinner and re-enabling pull-to-refresh.
     */
    override fun hideProgressBar() {
        recyclerView.visibility = View.VISIBLE
        swipeContainer.isRefreshing = false
        swipeContainer.isEnabled = true
    }

    /**
     * Hides the whole swipe container, list included, and shows a message built from the
     * exception. hideError reverses both changes.
     */
    override fun showError(e: Exception?) {
        swipeContainer.visibility = View.GONE
        errorMessage.text = ErrorMessageUtility.getErrorMessageWithException(context, e)
        errorLayout.visibility = View.VISIBLE
    }

    override fun hideError() {
        errorLayout.visibility = View.GONE
        swipeContainer.visibility = View.VISIBLE
    }

    /**
     * Hides the list while the spinner runs, so stale cards are not shown during a reload.
     */
    override fun showProgressBar() {
        recyclerView.visibility = View.GONE
        swipeContainer.isRefreshing = true
    }

    /**
     * Collects the id of each element in order and builds one loader for all of them. An empty
     * array still builds a loader, with no ids.
     */
    override fun makeGalleryCalls(dayGalleryElements: Array<Content>) {
        val ids = ArrayList<String>()
        for (dayGalleryElement in dayGalleryElements) {
            ids.add(dayGalleryElement.id)
        }
        // Built with the application context. If the fragment is detached, null is passed instead.
        loader =
            DayInPicturesMultiLoader.GalleryBuilder(context?.applicationContext).withIds(ids)
                .build()
        // Results come back to this fragment through getGalleries.
        loader?.load(this)
    }

    /**
     * Results that arrive after detachment are dropped, which avoids touching resources with no
     * context.
     */
    override fun getGalleries(assetGalleries: List<AssetGallery>?) {
        if (context != null) {
            setDayGalleryData(assetGalleries)
            hideProgressBar()
        }
    }

    /**
     * Inside a SectionPagerFragment, the pager decides whether this module is visible. Inside a
     * LocalSectionPagerFragment it is always false. With any other parent, or no parent, it is
     * true.
     */
    val isOnScreen: Boolean
        get() {
            val parentFragment = parentFragment

            return if(parentFragment is SectionPagerFragment) {
                parentFragment.isNavModuleOnScreen(navModule)
            } else parentFragment !is LocalSectionPagerFragment
        }

    /**
     * True once either data setter, or the reused-view path, has stored an adapter.
     */
    fun isDataDisplayed(): Boolean {
        return frontAdapter != null
    }

    /**
     * Does nothing while detached, because tracking needs a context.
     */
    fun trackFront(cst: String?) {
        context?.let {
            AnalyticsUtility.trackMediaIndex(
                    navModule,
                    it,
                    cst
            )
        }
    }

    /**
     * Appends the module name to the base label, for example base + "_" + name.
     */
    override fun createFragmentLabel(): String {
        return super.createFragmentLabel() + "_" + navModule.name
    }

    /**
     * An inner class, so it can read this fragment's navModule and context for the paywall checks.
     */
    inner class MediaNewsListClickListener: NewsListFragment.NewsListClickListener() {
        override fun onContentClicked(
            content: Content,
            view: View?,
            position: Int,
            sectionType: SectionType?,
            sectionName: String?
        ) {
            // Clicks on a non-free module show the paywall when the front paywall is enabled.
            // Otherwise, or with no context, the default handling runs.
            context?.let {
                if (!navModule.isFree && Utils.isFrontPaywallEnabled(it)) {
                    showPaywall(
                        content,
                        position,
                        navModule,
                        ACTION_ID.CONTENT
                    )
                } else {
                    super.onContentClicked(content, view, position, sectionType, sectionName)
                }
            } ?: super.onContentClicked(content, view, position, sectionType, sectionName)
        }

        /**
         * A save uses position -1 because it is not tied to a list position.
         */
        override fun onSaveClicked(content: Content, view: View?) {
            context?.let {
                if (!navModule.isFree && Utils.isFrontPaywallEnabled(it)) {
                    showPaywall(
                        content, -1,
                        navModule,
                        ACTION_ID.SAVE
                    )
                    // Remembers the tapped icon in iconToUpdate. A null view, or any view that is
                    // not a SavedArticleIcon, makes this cast throw.
                    iconToUpdate = view as SavedArticleIcon
                } else {
                    super.onSaveClicked(content, view)
                }
            } ?: super.onSaveClicked(content, view)
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    interface MediaNewsListFragmentInteractionListener {
        fun onSettingsIconClicked()
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param navModuleName Name of the NavModule.
         * @return A new instance of fragment MediaNewsListFragment.
         */
        @JvmStatic
        fun newInstance(navModuleName: String): MediaNewsListFragment {
            // The argument key must match the one onCreate reads, or the module lookup gets null.
            val fragment =
                MediaNewsListFragment()
            val args = Bundle()
            args.putString("NAV_MODULE_ARG", navModuleName)
            fragment.arguments = args
            return fragment
        }
    }
}
