/*
 * Waits for the main screen's front to show a caught-up row, taps its card, and checks the
 * caught-up pager and its unread counter. The front is polled rather than read once. Each poll
 * scans the adapter for the caught-up view type, scrolls that row into place so it is bound, and
 * keeps the card from its view holder once the card is visible.
 */
package com.alravik.android.news.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.adapter.PhoneSectionNewsListAdapter
import com.alravik.android.news.ui.view.CaughtUpViewPager
import com.alravik.android.news.ui.view.FrontCaughtUpView
import com.alravik.android.news.ui.view.model.PhoneSectionNewsListViewModel.ViewTypes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The front's caught-up card opens the caught-up tab with the stand-in's latest stories, one page
 * each between the intro and the end page; the menu counts the stories not read yet.
 */
@RunWith(RobolectricTestRunner::class)
class CaughtUpTest {

    @get:Rule val started = FromStart.StartedServer()

    @Test
    fun frontCardOpensTheLatestStoriesAndCountsThoseLeft() {
        val main = FromStart.mainScreen().get()
        var card: FrontCaughtUpView? = null
        // The wait has a larger limit than elsewhere because the card appears only after the front
        // has loaded. The lambda assigns card, so the view it finds is kept after the wait.
        FromStart.idleUntil(30_000) {
            val front = main.findViewById<RecyclerView>(R.id.list)
            val adapter = front.adapter ?: return@idleUntil false
            val at = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == ViewTypes.VIEW_TYPE_CAUGHT_UP }
                ?: return@idleUntil false
            // findViewHolderForAdapterPosition returns only holders of rows that are laid out,
            // hence the scroll first.
            front.scrollToPosition(at)
            card = (front.findViewHolderForAdapterPosition(at) as? PhoneSectionNewsListAdapter.CaughtUpViewHolder)?.caughtUpView
            card?.visibility == View.VISIBLE
        }
        val front = main.findViewById<RecyclerView>(R.id.list)
        // If no card was found, the message lists every row's view type to show what the front
        // held instead.
        assertNotNull("front: ${front.adapter?.let { a -> (0 until a.itemCount).map { a.getItemViewType(it) } }}", card)
        assertEquals("5", card!!.catchUpCount.text.toString())
        card!!.catchUpLayout.performClick()

        val pager = { main.findViewById<CaughtUpViewPager>(R.id.pager) }
        val counter = { main.findViewById<TextView>(R.id.counter) }
        assertTrue(FromStart.idleUntil { (pager()?.adapter?.count ?: 0) > 0 && counter() != null })
        assertEquals(7, pager().adapter!!.count) // intro, five stories, end
        // The counter starts at the card's count of 5, one per story page.
        assertEquals("5", counter().text.toString())

        // Moving to page 1, the first story, takes the counter from 5 to 4.
        pager().currentItem = 1
        FromStart.idleUntil { counter().text.toString() == "4" }
        assertEquals("Senate passes election bill", // the story's short headline
            pager().findViewWithTag<View>(1).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("4", counter().text.toString())
    }
}
