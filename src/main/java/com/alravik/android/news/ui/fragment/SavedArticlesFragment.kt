/*
 * Shows the user's saved articles in a list, with an empty-state view when there are none, and
 * opens a saved article or gallery when it is tapped. loadContent reads the saved ids from
 * SavedContent and requests their contents asynchronously. SavedArticlesContentLoader passes the
 * result to updateData, which builds a new SavedArticlesAdapter, swaps which of the list and the
 * error view is visible, and refreshes the options menu. onResume compares the adapter's item
 * count with the expected count and reloads when they differ. The "clear all" menu item empties
 * SavedContent and then calls updateData with an empty array.
 */
package com.alravik.android.news.ui.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.ContentRetrievalListener
import com.alravik.android.content.ContentRetriever
import com.alravik.android.content.news.articles.loadContentsList
import com.alravik.android.content.news.articles.entities.Article
import com.alravik.android.content.news.articles.entities.AssetGallery
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.content.news.articles.entities.SectionType
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SavedArticlesAdapter
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.activity.ActivityGallery
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.ActivityVerticalGallery
import com.alravik.android.news.ui.view.ErrorHandlingView
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.ParselyUtility
import com.alravik.android.news.utils.SavedArticlesManager
import com.alravik.android.subscriptions.SubscriptionManager

class SavedArticlesFragment : SimpleNewsListFragment() {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private var listener: SavedArticlesFragmentInteractionListener? = null
    override var frontAdapter: SavedArticlesAdapter? = null
    lateinit var errorHandlingView: ErrorHandlingView
    override val analyticsFrontName: String
        get() = "saved articles"

    /**
     * Passed to every adapter this fragment creates or takes over, so taps from a restored or a
     * newly built list go to the same launch logic.
     */
    override val newsListClickListener: SavedArticlesClickListener = SavedArticlesClickListener()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // this one's important, it enables the fragment to register that it has an option menu


        ParselyUtility.pause()
    }

    override fun onResume() {
        super.onResume()



        // Worked example: with 12 saved articles and no ad-free access, requestSize is 12 + 12 / 5
        // = 14, because integer division drops the remainder. With ad-free access it stays 12.
        val savedArticlesSize = SavedContent.size()
        var requestSize:Int = 0

        // without ad-free access the adapter holds extra items beside the saved articles
        if(!SubscriptionManager.hasFeatureAccess(
                        context,
                        "ad_free"
                )) {
            requestSize =(savedArticlesSize + savedArticlesSize / 5 )
        } else requestSize = savedArticlesSize



        // A reload happens in two cases: no adapter exists yet but articles are saved, or an
        // adapter exists whose item count no longer matches requestSize, for example after
        // articles were saved or removed elsewhere.
        if (frontAdapter == null && savedArticlesSize != 0) {
            loadContent()
        } else if (frontAdapter != null && frontAdapter!!.itemCount != requestSize) {
            loadContent()
        }

        // in case there was saved content that was removed since this fragment was
        // drawn, we update the removedContent list in the adapter
        frontAdapter?.updateRemovedContentList()
        // This runs even when a reload was just started, so the current list redraws at once while
        // the new contents load asynchronously.
        if (frontAdapter != null) {
            frontAdapter!!.notifyDataSetChanged()
        }

        AnalyticsUtility.setScreenName("saved")

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.saved_articles_fragment_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Only show "clear all" when there is saved content.
        val clearAll = menu.findItem(R.id.clear_all)
        if (clearAll != null) {
            clearAll.isVisible = SavedContent.size() != 0
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var consumed = true
        when (item.itemId) {
            R.id.clear_all -> {
                // Clearing only happens in the positive button handler; cancelling leaves
                // SavedContent untouched.
                AlertDialog.Builder(context)
                        .setMessage("Would you like to clear all your \n saved articles")
                        .setPositiveButton("CLEAR", DialogInterface.OnClickListener { dialog, which ->
                            SavedContent.clear()
                            // An empty array makes updateData show the empty-state view and
                            // invalidate the menu, which hides "clear all" again through
                            // onPrepareOptionsMenu.
                            updateData(arrayOf())
                        })
                        .setNegativeButton("CANCEL",DialogInterface.OnClickListener { di, which ->
                            di.cancel()
                        }).show()
            }
            else -> consumed = super.onOptionsItemSelected(item)
        }
        return consumed
    }


    override fun createNewView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.saved_articles_view, container, false)
        recyclerView = findRecyclerView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        recyclerView.layoutManager = getLayoutManager()
        recyclerView.addItemDecoration(getDecorator())
        // recyclerView and errorHandlingView are assigned before loadContent, because updateData
        // writes to both and can run synchronously when nothing is saved.
        loadContent()
        return view
    }

    override fun instantiateFromOldView(view: View) {
        super.instantiateFromOldView(view)
        errorHandlingView = view.findViewById(R.id.failure_view)
        val recyclerAdapter = recyclerView.adapter
        // The view's existing adapter is reused only if it is a SavedArticlesAdapter. It gets this
        // fragment's click listener so taps keep working.
        if (recyclerAdapter != null && recyclerAdapter is SavedArticlesAdapter) {
            frontAdapter = recyclerAdapter
            frontAdapter!!.newsListClickListener = newsListClickListener
            frontAdapter!!.notifyDataSetChanged()
        }
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.front)
    }

    fun loadContent() {
        // With nothing saved, no request is made and the empty state is shown at once.
        if (SavedContent.savedArticles.size() <= 0) {
            updateData(arrayOf())
            return
        }
        val savedArticlesIds: MutableList<String> = SavedContent.savedArticles.savedArticlesIds
        // most recently saved articles first
        loadContentsList(true, savedArticlesIds.asReversed(), caching = ContentRetriever.CachePolicy.PREFER_FRESH, listener = SavedArticlesContentLoader(this))
    }

    /**
     * A null response is ignored, so the list keeps whatever it showed before.
     */
    class SavedArticlesContentLoader(val savedArticlesFragment: SavedArticlesFragment) : ContentRetrievalListener<List<Content>> {

        public override fun onResponse(data: List<Content>?) {
            if (data != null) {
                savedArticlesFragment.updateData(data.toTypedArray())
            }
        }

        /**
         * Errors are only logged; the visible list and the error view are left unchanged.
         */
        public override fun onError(e: Exception?) {
            Log.d("ContentApi", "error")
        }
    }

    /**
     * Requires recyclerView and errorHandlingView to be initialised first. If the fragment has no
     * context, nothing is tracked and frontAdapter is not replaced, but the recycler still
     * receives the current frontAdapter.
     */
    fun updateData(contents: Array<Content>) {
        val context = context
        if (context != null) {
            AnalyticsUtility.setScreenName("saved")
            val containsVideo = containsVideo(contents)
            AnalyticsUtility.trackFront(analyticsFrontName, containsVideo, context.applicationContext, null)
            cstOriginatingSection = analyticsFrontName
            if (contents.isNotEmpty()) {
                // A new adapter is built for each update rather than updating the old one, so
                // onResume's item-count check always compares against the latest data.
                frontAdapter = SavedArticlesAdapter(requireContext(), contents.toList(), newsListClickListener)
                recyclerView.visibility = View.VISIBLE
                errorHandlingView.visibility = View.INVISIBLE
            } else {
                // Clearing the adapter makes onResume take the first reload branch the next time
                // articles are saved.
                frontAdapter = null
                errorHandlingView.setData(resources.getString(R.string.no_saved_articles_title), resources.getString(R.string.no_saved_articles_message), false, null)
                errorHandlingView.visibility = View.VISIBLE
                recyclerView.visibility = View.INVISIBLE
            }
        }
        recyclerView.adapter = frontAdapter
        // Makes onPrepareOptionsMenu run again so the visibility of "clear all" follows the new
        // content.
        activity?.invalidateOptionsMenu()
    }

    /**
     * Returns true as soon as one content item is a video, VR video or video playlist. Items with
     * a null type are skipped. The result feeds only the front-tracking call.
     */
    private fun containsVideo(contents: Array<Content>): Boolean {
        if (contents.isEmpty()) {
            return false
        }
        for (content in contents) {
            val contentType = content.contentType
            if (contentType != null) {
                when (contentType) {
                    Content.ContentType.VIDEO, Content.ContentType.VRVIDEO, Content.ContentType.VIDEO_PLAYLIST -> return true
                    else -> {
                    }
                }
            }
        }
        return false
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement SavedArticlesFragmentInteractionListener; otherwise
        // attaching throws.
        if (context is SavedArticlesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement SearchFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Inner class, so it reads the fragment's current context at each click and does nothing once
     * the fragment has no context.
     */
    inner class SavedArticlesClickListener : SimpleNewsListClickListener() {
        override fun launchArticle(article: Article, sectionType: SectionType?) {
            val context = context
            if (context != null) {
                val launchIntent = ActivityStandaloneNews.getSavedArticleLaunchIntent(context, article.id, article.siteCode)
                SavedArticlesManager.trackActionArticleOpened(context.applicationContext)
                context.startActivity(launchIntent)
            }
        }

        override fun launchGallery(gallery: AssetGallery, position: Int, sectionType: SectionType?) {
            val context = context
            if (context != null) {
                var galleryIntent: Intent = ActivityVerticalGallery.createSavedGalleryIntent(context, gallery)
                // On tablets the vertical gallery intent built just above is replaced by the full
                // gallery activity's intent for the saved gallery.
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    galleryIntent = ActivityGallery.getLaunchIntentForSavedAssetGallery(context, gallery)
                }
                context.startActivity(galleryIntent)
            }
        }
    }

    /**
     * The host implements this. The fragment keeps a reference to it while attached.
     */
    interface SavedArticlesFragmentInteractionListener {
        fun onSettingsIconClicked()
    }
}
