/*
 * Opens the weather screen from the main screen and checks it with Robolectric. Before each test,
 * New York is saved as the only weather location, which is read back through PreferencesManager.
 * The first test waits for conditions and forecasts to render and checks them by their text. The
 * second walks the locations editor: search dialog, results dialog, the intent back, a simulated
 * drag and a confirmed removal, checking the saved order after each step.
 */
package com.alravik.android.news.ui.activity

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.alravik.android.content.news.articles.NewsContent
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.utils.PreferencesManager
import com.commonsware.cwac.tlv.TouchListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * The weather nav module from the main screen: the saved location's conditions and forecasts from
 * the stand-in, and the reader's locations: one found by search added, dragged into first place,
 * then removed.
 */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    @Before
    fun savedLocation() {
        // New York, saved by the reader earlier
        PreferencesManager.setWeatherLocations(app, listOf(PreferencesManager.desemiserializeWeatherLoc(
            """{"key": "10001", "name": "New York", "state": "NY", "country": "US", "zip": "10001"}""")))
    }

    /**
     * Flattens the texts of all TextViews under a view in child order. That order lets the list
     * assertions compare rows by position.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun openWeather(): ActivityController<ActivityWeather> {
        // As with other modules, navigation only records the intent, and the weather screen is
        // built from it.
        FromStart.mainScreen().get().navigateToSection(NewsContent.getNavigation(app, R.raw.nav_config).getModuleByName("weather"))
        return Robolectric.buildActivity(ActivityWeather::class.java, FromStart.nextStarted()).setup()
    }

    private fun savedNames() = PreferencesManager.getWeatherLocations(app).map { it.name }

    @Test
    fun theSavedLocationsConditionsAndForecasts() {
        val weather = openWeather()
        val screen = weather.get().window.decorView
        // The failure message lists every text found, so a timeout shows what did render.
        assertTrue(texts(screen).toString(), FromStart.idleUntil {
            texts(screen).any { it.startsWith("62° Partly cloudy") } && texts(screen).any { it.contains("2026-12-15") }
        })
        assertTrue(texts(screen).any { it.startsWith("Hourly") && it.contains("10 AM  62°") })
        assertTrue(texts(screen).any { it.startsWith("Daily") && it.contains("2026-12-15  64°/53°  Sunny") })
    }

    @Test
    fun aSearchedLocationAddedDraggedFirstAndRemoved() {
        val weather = openWeather()
        // Finds the first Button whose text is exactly "Edit locations", depth first. If there is
        // none it returns null, and the !! below fails.
        fun button(view: View): Button? = when (view) {
            is Button -> view.takeIf { it.text == "Edit locations" }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { button(view.getChildAt(it)) }
            else -> null
        }
        button(weather.get().window.decorView)!!.performClick()
        val locations = Robolectric.buildActivity(ActivityWeatherLocations::class.java, FromStart.nextStarted()).setup()

        // search "chi" and pick Chicago: it comes back to the list and is saved after New York
        shadowOf(locations.get()).clickMenuItem(R.id.button_search_locations)
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Finds the search dialog's first EditText by walking its window.
        fun edit(view: View): EditText? = when (view) {
            is EditText -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { edit(view.getChildAt(it)) }
            else -> null
        }
        edit(ask.window!!.decorView)!!.setText("chi")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A new latest dialog means the search has answered, and its list holds the matches.
        assertTrue(FromStart.idleUntil { ShadowDialog.getLatestDialog() !== ask })
        val found = ShadowDialog.getLatestDialog() as AlertDialog
        // Row 0 is the first match for the query, which the test expects to be Chicago.
        found.listView.performItemClick(null, 0, 0)
        // Picking a match starts an intent back to the locations screen. Pause, newIntent and
        // resume deliver it to the running activity, and the saved order is checked only after
        // that.
        locations.pause().newIntent(FromStart.nextStarted()).resume()
        assertEquals(listOf("New York", "Chicago"), savedNames())
        val list = locations.get().findViewById<TouchListView>(android.R.id.list)
        FromStart.idleUntil { list.childCount == 2 }
        assertEquals(listOf("New York, NY", "Chicago, IL"), texts(list))

        // Chicago dragged by its handle over New York
        val handle = list.getChildAt(1).findViewById<View>(R.id.icon)
        // x is the handle's horizontal centre, measured from the row's left edge. Each y is the
        // row's top in the list plus an offset within the row.
        val x = handle.left + handle.width / 2f
        fun touch(action: Int, y: Float) = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0)
            .also { list.dispatchTouchEvent(it) }
        // Press on the centre of the second row's handle, then release over the middle of the
        // first row. The saved order is expected to change at once, with no wait.
        touch(MotionEvent.ACTION_DOWN, list.getChildAt(1).top + handle.top + handle.height / 2f)
        touch(MotionEvent.ACTION_UP, list.getChildAt(0).top + list.getChildAt(0).height / 2f)
        assertEquals(listOf("Chicago", "New York"), savedNames())

        // Chicago removed after confirming
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The removal is polled until the list is down to one row before the saved names are read.
        FromStart.idleUntil { list.childCount == 1 }
        assertEquals(listOf("New York"), savedNames())
        assertEquals(listOf("New York, NY"), texts(list))

        // leaving and coming back does not add the searched location again
        locations.pause().resume()
        assertEquals(listOf("New York"), savedNames())
    }
}
