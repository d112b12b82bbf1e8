/*
 * Follows a reader who saves two stories from the top-stories front, finds them in the saved tab,
 * and then empties that tab. Save state is read from the SavedContent store. The saved tab is
 * reached through the activity's navigation and found as the nav host's primary fragment. The
 * icons helper walks the view tree depth-first and collects every SavedArticleIcon in child order.
 */
package com.alravik.android.news.ui.fragment

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.ui.view.SavedArticleIcon
import com.alravik.android.news.ui.view.model.NewsListViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Saving stories from the top stories cards, the saved tab listing them and its clear all. */
@RunWith(RobolectricTestRunner::class)
class SavedArticlesFromStartTest {

    @get:Rule val started = FromStart.StartedServer()

    private fun icons(view: View): List<SavedArticleIcon> = when (view) {
        is SavedArticleIcon -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { icons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun twoSavedStoriesAreListedInTheSavedTabAndClearAllEmptiesIt() {
        val activity = FromStart.mainScreen().get()
        val front = activity.findViewById<RecyclerView>(R.id.list)
        // The wait ends as soon as two icons are bound, even if the front is still loading more.
        FromStart.idleUntil { icons(front).size >= 2 }
        // onEach taps each of the first two icons, and map then reads their article ids.
        val saved = icons(front).take(2).onEach { it.performClick() }.map { it.articleId!! }
        // The ids are compared as sets, because the order in the store isn't checked here.
        assertEquals(saved.toSet(), SavedContent.savedArticles.savedArticlesIds.toSet())

        activity.navigateToTargetFragment(R.id.saved_articles_tab)
        val host = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        // The saved fragment sets up its adapter asynchronously, so the test polls for it.
        FromStart.idleUntil { (host.childFragmentManager.primaryNavigationFragment as? SavedArticlesFragment)?.frontAdapter != null }
        val tab = host.childFragmentManager.primaryNavigationFragment as SavedArticlesFragment
        val listed = tab.frontAdapter!!.model.newsListItems
            .filterIsInstance<NewsListViewModel.NewsListContentItem>().map { it.content.id }
        // the latest saved first
        assertEquals(saved.reversed(), listed)

        shadowOf(activity).clickMenuItem(R.id.clear_all)
        // Clear all asks for confirmation first, and the latest dialog's positive button confirms
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        FromStart.idleUntil(500) { false }
        assertEquals(0, SavedContent.size())
        // The emptied list has no adapter, and the empty-state view is shown instead.
        assertEquals(null, tab.recyclerView.adapter)
        assertEquals(View.VISIBLE, tab.errorHandlingView.visibility)
    }
}
