/*
 * Opens the crosswords module from the main screen, building the preroll first because it is
 * started before the puzzle screen. Helpers reach grid cells by adapter position, with 15 cells to
 * a row, so row r and column c is r*15+c. They type one letter per cell, open the hints dialog and
 * pick a tab and an action, and read a cell's mistake state from its text colour. The tests cover
 * picking a puzzle, checking a word, showing mistakes, solving with a hint and reopening,
 * switching a cell's word direction, and a full grid with one wrong letter.
 */
package com.alravik.android.news.ui.activity

import android.app.Dialog
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The crosswords module from the main screen (past the preroll): the puzzles of today from the
 * stand-in, one picked from the list and played, checked and solved, and kept when reopened; a
 * cell tapped for its other word, and a full grid with a wrong letter.
 */
@RunWith(RobolectricTestRunner::class)
class CrosswordsTest {

    /**
     * The application, used to load the nav config and to resolve colours and strings.
     */
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    /** The crosswords screen as the crosswords nav module opens it, once its puzzles are shown. */
    private fun openCrosswords(): ActivityController<ActivityCrosswords> {
        // The main screen must be running to navigate to the module.
        val main = FromStart.mainScreen().get()
        main.navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("crosswords"))
        // The preroll's intent comes first, so it is built here, and the next started intent is
        // then the crosswords screen.
        Robolectric.buildActivity(ActivityVideo::class.java, FromStart.nextStarted()).setup() // the preroll
        val crosswords = Robolectric.buildActivity(ActivityCrosswords::class.java, FromStart.nextStarted()).setup()
        val title = crosswords.get().findViewById<TextView>(R.id.crossword_title)
        // The title and the first cell being bound show that a puzzle is on screen.
        assertTrue("no puzzle shown", FromStart.idleUntil { title.text.isNotEmpty() && cell(crosswords, 0) != null })
        return crosswords
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position with no bound holder, so this
     * returns null until that cell is laid out.
     */
    private fun cell(crosswords: ActivityController<ActivityCrosswords>, position: Int): EditText? =
        crosswords.get().findViewById<RecyclerView>(R.id.cross_puzzle).findViewHolderForAdapterPosition(position)
            ?.itemView?.findViewById(R.id.clue_letter)

    /**
     * Letters go to consecutive positions from `from`; "PAN" at 0 fills cells 0, 1 and 2.
     */
    private fun type(crosswords: ActivityController<ActivityCrosswords>, from: Int, letters: String) {
        letters.forEachIndexed { i, letter ->
            cell(crosswords, from + i)!!.setText(letter.toString())
            // The condition is never true, so this only lets queued work run for 200 ms before the
            // next letter.
            FromStart.idleUntil(200) { false }
        }
    }

    /** Opens the hints, picks a tab and runs its first or second action. */
    private fun hint(crosswords: ActivityController<ActivityCrosswords>, tab: Int, action: Int) {
        // Each hint opens a new dialog, and the latest one is used.
        crosswords.get().findViewById<android.view.View>(R.id.hints).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(tab).performClick()
        dialog.findViewById<android.view.View>(action).performClick()
        // As in type, a condition that never holds only gives the hint's effect time to run.
        FromStart.idleUntil(300) { false }
    }

    /**
     * Unlike a shown-only search, this collects text from every TextView under view, hidden ones
     * included.
     */
    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A cell counts as a mistake when its text colour is R.color.text_red_light.
     */
    private fun isMistake(crosswords: ActivityController<ActivityCrosswords>, position: Int) =
        cell(crosswords, position)!!.currentTextColor == ContextCompat.getColor(app, R.color.text_red_light)

    @Test
    fun thePuzzlesOfTodayListedAndOnePickedPlaysChecked() {
        val crosswords = openCrosswords()
        // The puzzle shown first is Barnyard.
        assertEquals("Barnyard", crosswords.get().findViewById<TextView>(R.id.crossword_title).text.toString())

        // the puzzle list: both of the stand-in's puzzles, with their dates; Kitchen picked
        crosswords.get().findViewById<android.view.View>(R.id.all_puzzles).performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.dialog_list_view)
        // The dialog lists both puzzles.
        assertEquals(2, list.adapter.count)
        // Position 1 is the Kitchen puzzle, whose date line is checked before it is picked.
        val kitchen = list.adapter.getView(1, null, list)
        assertEquals("12-13-2026", kitchen.findViewById<TextView>(R.id.date).text.toString())
        kitchen.performClick()
        // After the pick, the wait lasts until the new grid's first cell is bound.
        FromStart.idleUntil { cell(crosswords, 0) != null }
        assertEquals("Kitchen", crosswords.get().findViewById<TextView>(R.id.crossword_title).text.toString())

        // 1 across typed right and checked: no mistakes
        type(crosswords, 0, "PAN")
        // The word tab's first action checks the current word, 1 across.
        hint(crosswords, R.id.word_clue_button, R.id.hint_item_1)
        assertTrue((0..2).none { isMistake(crosswords, it) })
        // Checking a correct word keeps its letters.
        assertEquals("N", cell(crosswords, 2)!!.text.toString())

        // show mistakes on: a wrong letter in 5 across (row 3) shows as one
        crosswords.get().findViewById<android.view.View>(R.id.settings).performClick()
        // The switch is in the settings dialog just opened.
        ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.show_mistakes_switch).isChecked = true
        // Position 2*15 = 30 is row 3, column 1; tapping it selects 5 across.
        crosswords.get().findViewById<RecyclerView>(R.id.cross_puzzle).findViewHolderForAdapterPosition(2 * 15)!!.itemView.performClick()
        type(crosswords, 2 * 15, "TX")
        // Cell 31 holds the wrong X, so it shows as a mistake, while cell 30's T does not.
        assertTrue(isMistake(crosswords, 2 * 15 + 1))
        assertTrue(!isMistake(crosswords, 2 * 15))
    }

    @Test
    fun aSolvedPuzzleCongratulatesAndIsThereWhenReopened() {
        val crosswords = openCrosswords()
        // The puzzle tab's second action completes the grid: cell 31 then holds E, and the
        // congratulation dialog opens.
        hint(crosswords, R.id.puzzle_clue_button, R.id.hint_item_2)
        assertEquals("E", cell(crosswords, 2 * 15 + 1)!!.text.toString())
        val congrats: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(congrats.isShowing)
        // The dialog's texts are searched in full, hidden views included, for the congratulation
        // title.
        assertTrue(texts(congrats.window!!.decorView).contains(app.getString(R.string.crossword_congrats_title)))
        // The screen is destroyed before reopening, so the letters found afterwards must have been
        // kept outside this activity.
        crosswords.pause().stop().destroy()

        // Reopened with the same intent, so the same puzzle, Barnyard, is expected.
        val again = Robolectric.buildActivity(ActivityCrosswords::class.java, crosswords.intent).setup()
        FromStart.idleUntil { cell(again, 0) != null && cell(again, 0)!!.text.isNotEmpty() }
        assertEquals("Barnyard", again.get().findViewById<TextView>(R.id.crossword_title).text.toString())
        // Cells 0 and 32 keep the H and T of the solution filled in before closing.
        assertEquals("H", cell(again, 0)!!.text.toString())
        assertEquals("T", cell(again, 2 * 15 + 2)!!.text.toString())
    }

    @Test
    fun aTappedCellPlaysItsOtherWordAndAFullGridWithAWrongLetterSaysSo() {
        val crosswords = openCrosswords()
        // Tapping a cell selects it by adapter position.
        fun tap(position: Int) = crosswords.get().findViewById<RecyclerView>(R.id.cross_puzzle)
            .findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // a cell of 1 across, tapped again: its down word, 2 down
        tap(1)
        // The second tap on cell 1 switches from 1 across to the down word through that cell, 2
        // down.
        tap(1)
        assertEquals("Female sheep", crosswords.get().findViewById<TextView>(R.id.current_clue).text.toString())

        // the down words from 1 down, the last letter wrong: the grid is full, with errors
        tap(0)
        // Columns 0, 1 and 2 get H,O,G, then E,W,E, then N,E,X; each position gets one letter, and
        // the final X is the wrong one.
        listOf(0, 15, 30, 1, 16, 31, 2, 17, 32).zip("HOGEWENEX".toList()).forEach { (position, letter) -> type(crosswords, position, letter.toString()) }
        // The toast shows that a full grid with an error was detected.
        assertEquals(app.getString(R.string.finished_with_errors_message), ShadowToast.getTextOfLatestToast())
    }
}
