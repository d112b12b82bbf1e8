/*
 * Drives the onboarding screen under Robolectric, starting from the intent that FromStart.splash()
 * returns. It clicks the page's Next or Done button until the application's shadow records a
 * started activity. It then checks that the main navigation screen was started with the
 * initial-launch extra and that onboarding is finishing. The last assertion calls splash() again,
 * which shows that once onboarding has run, the start intent points straight at the main screen.
 */
package com.alravik.android.news.ui.activity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.staticvalues.StringTags
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnBoardingTest {

    @get:Rule val started = FromStart.StartedServer()

    /**
     * Walks the view tree depth first and collects every Button. A view that is neither a Button
     * nor a ViewGroup adds nothing.
     */
    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun onboardingsLastPageOpensTheMainScreenOnceAndIsSkippedAfterwards() {
        val onBoard = Robolectric.buildActivity(ActivityOnBoard::class.java, FromStart.splash()).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // a reader presses Next on each page, then Done
        var next = app.nextStartedActivity
        var pages = 0
        // pages++ < 5 stops the loop after five clicks, so a page that never starts anything
        // cannot hang the test. If no start is recorded by then, next stays null and the !! below
        // fails. first throws earlier if no button reads Next or Done.
        while (next == null && pages++ < 5) {
            buttons(onBoard.findViewById(R.id.activity_on_board)).first { it.text == "Next" || it.text == "Done" }.performClick()
            next = app.nextStartedActivity
        }
        assertEquals(ActivityNavigation::class.java.name, next!!.component!!.className)
        assertTrue(next.getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false))
        assertTrue(onBoard.isFinishing)

        // the next start goes straight to the main screen
        assertEquals(ActivityNavigation::class.java.name, FromStart.splash().component!!.className)
    }
}
