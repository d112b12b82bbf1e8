/*
 * Holds three separate checks on parts of the main screen. PublicationsViewModel stores the chosen
 * publications through PreferencesManager, so their order and the shown site code are read back
 * from preferences. The rating prompt is driven by clicking its buttons by label inside a plain
 * container, with State recording what FrontSnackBar sets. SegmentsImpl is built for a device and
 * a market, then transformed from a map of markets and devices.
 */
package com.alravik.android.news.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.alravik.android.news.impl.targeting.module_components.SegmentsImpl
import com.alravik.android.news.ui.view.FrontSnackBar
import com.alravik.android.news.ui.view.model.PublicationsViewModel
import com.alravik.android.news.utils.PreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainScreenPartsTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun publicationSelectionKeepsOrderAndTheShownPublicationAmongTheChosen() {
        val model = PublicationsViewModel(context)
        // Each add appends, giving aaa, bbb, ccc; moving ccc to index 0 shifts the other two one
        // place right.
        model.addPropertyCode("aaa")
        model.addPropertyCode("bbb")
        model.addPropertyCode("ccc")
        model.moveIdToIndex("ccc", 0)
        assertEquals(listOf("ccc", "aaa", "bbb"), PreferencesManager.getSelectedPublicationsList(context))

        // aaa is made the shown publication first, so removing it shows the shown code moving to
        // ccc, the first one left.
        PreferencesManager.setPublicationsSelectedSiteCode(context, "aaa")
        model.removePropertyCode("aaa")
        assertEquals(listOf("ccc", "bbb"), PreferencesManager.getSelectedPublicationsList(context))
        assertEquals("ccc", PreferencesManager.getPublicationSelectedSiteCode(context))
    }

    private class State : FrontSnackBar.SnackbarStateListener {
        /**
         * -1 means no state has been set yet.
         */
        var value = -1
        override fun setState(newState: Int) { value = newState }
        override fun getState(): Int = value
    }

    private fun click(container: ViewGroup, text: String) {
        // Searches depth-first for the first Button whose text matches exactly; the !! fails the
        // test if none is found.
        fun find(view: View): Button? = when (view) {
            is Button -> view.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        find(container)!!.performClick()
    }

    @Test
    fun ratingPromptGoesToTheStoreStepOnYesAndEndsDismissed() {
        // Starts GONE, so the next assertion shows that displayRatingSnackBar made it visible.
        val container = FrameLayout(context).apply { visibility = View.GONE }
        val state = State()
        FrontSnackBar.displayRatingSnackBar(container, state)
        assertEquals(View.VISIBLE, container.visibility)

        click(container, "Yes")
        assertEquals(FrontSnackBar.PLAY_STORE_STATE, state.value)

        click(container, "No thanks")
        assertEquals(FrontSnackBar.DISMISSED_STATE, state.value)
        assertEquals(View.GONE, container.visibility)
        // Dismissing the prompt also removes its views from the container.
        assertEquals(0, container.childCount)
    }

    @Test
    fun targetingSegmentsFollowMarketsAndAnEmptyDeviceList() {
        // Market austin_tx is excluded, so include() is false even though the device matches.
        val excluded = SegmentsImpl("phone", "austin_tx").transform(mapOf(
            "markets" to mapOf("type" to "exclude", "list" to mutableListOf("austin_tx")),
            "devices" to mutableListOf("phone")
        ))
        assertFalse(excluded.include())

        // With an empty device list, the included market alone makes include() true.
        val anyDevice = SegmentsImpl("phone", "austin_tx").transform(mapOf(
            "devices" to mutableListOf<String>(),
            "markets" to mapOf("type" to "include", "list" to mutableListOf("austin_tx"))
        ))
        assertTrue(anyDevice.include())
    }
}
