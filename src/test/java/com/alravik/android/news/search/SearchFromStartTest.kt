/*
 * Searches from the main screen's search icon and checks the results shown against the test
 * server's keyword search. submit() types into the search view's text field and fires the IME
 * search action, as the keyboard's search key would. shownIds() reads the content ids the results
 * adapter holds. One test covers a blank query, a match, a miss, and rerunning a recent search, in
 * that order, because the recent list is built from the earlier searches.
 */
package com.alravik.android.news.search

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.alravik.android.content.news.articles.getDefaultSiteCode
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.model.NewsListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Search from the main screen's search icon, against the stand-in's keyword search. */
@RunWith(RobolectricTestRunner::class)
class SearchFromStartTest {

    @get:Rule val started = FromStart.StartedServer()

    private fun submit(search: SearchFragment, query: String) {
        // The search view's child 1 is taken as the text field, and child 0 (clicked below) as the
        // up button; a change to that layout breaks the cast and the click.
        val field = search.searchView.getChildAt(1) as EditText
        field.setText(query)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Gives null while no adapter or model exists; only content items are counted, so other kinds
     * of rows don't change the set.
     */
    private fun shownIds(search: SearchFragment): Set<String>? =
        search.singleSearchResultsFragment.frontAdapter?.model?.newsListItems
            ?.filterIsInstance<NewsListViewModel.NewsListContentItem>()?.map { it.content.id }?.toSet()

    @Test
    fun aWordListsExactlyItsStoriesNoMatchShowsItsMessageAndTheSearchIsOfferedAgain() {
        val activity = FromStart.mainScreen().get()
        activity.onSearchIconClicked()
        // Idles for 500 ms with a condition that never holds, just to let the navigation to the
        // search fragment finish.
        FromStart.idleUntil(500) { false }
        val host = activity.supportFragmentManager.findFragmentById(R.id.my_nav_host_fragment) as NavHostFragment
        val search = host.childFragmentManager.primaryNavigationFragment as SearchFragment

        // an empty query searches nothing
        submit(search, "   ")
        assertTrue(search.isQueryClear)

        // "colts" is in these of the stand-in's stories only (the site is the one the app config names)
        val colts = mapOf("USAT" to setOf("1000014"), "INDY" to setOf("1000102", "2000004")).getValue(getDefaultSiteCode())
        submit(search, "colts")
        FromStart.idleUntil { search.searchResultsLayout.visibility == View.VISIBLE }
        assertEquals(colts, shownIds(search))

        submit(search, "zebra")
        FromStart.idleUntil { search.errorHandlingView.visibility == View.VISIBLE }
        assertEquals(View.GONE, search.searchResultsLayout.visibility)
        val title = activity.getString(R.string.search_error_title)
        assertTrue(texts(search.errorHandlingView).contains(title))

        // up returns to the recent searches, newest first; a tap runs one again
        search.searchView.getChildAt(0).performClick()
        assertEquals(View.VISIBLE, search.recentSearchesLayout.visibility)
        val recent = search.recentSearchesList
        // The list is measured and laid out by hand so it creates its child rows for texts() and
        // for the click.
        recent.measure(0, 0); recent.layout(0, 0, 1000, 2000)
        assertEquals(listOf("zebra", "colts"), texts(recent))
        // Row 1 is "colts", the older search, so the tap reruns it and the same ids come back.
        recent.getChildAt(1).performClick()
        FromStart.idleUntil { search.searchResultsLayout.visibility == View.VISIBLE }
        assertEquals(colts, shownIds(search))
    }

    /**
     * Collects the text of every TextView under a view, depth-first in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
