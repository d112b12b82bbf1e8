/*
 * Drives the settings screen that the toolbar gear opens, and checks that its rows open
 * sub-screens, store preferences and start the linked activities. SettingsTab wraps the activity:
 * its init taps the gear, and every lookup finds the list under the settings view again. The list
 * is laid out at a fixed, very tall size so that every row exists as a child and can be matched by
 * its title. Tests click rows by title, go back with onBackPressed, and read stored values through
 * PreferencesManager or the started activity.
 */
package com.alravik.android.news.ui.fragment

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.ui.activity.ActivityLawyerese
import com.alravik.android.news.ui.activity.ActivityNavigation
import com.alravik.android.news.ui.activity.ActivitySubscriptionSupport
import com.alravik.android.news.ui.activity.ActivityTargetingQA
import com.alravik.android.news.ui.activity.FeedbackActivity
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper
import com.urbanairship.UAirship
import com.urbanairship.UrbanAirshipProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

/** The settings tab as the toolbar's gear opens it, its rows found by their titles. */
class SettingsTab(val activity: ActivityNavigation) {

    /**
     * Building the helper opens the tab, so it must be built only after the main screen is ready.
     */
    init {
        activity.findViewById<View>(R.id.settings_gear).performClick()
        FromStart.idleUntil { activity.findViewById<View>(R.id.settings_view) != null }
    }

    /**
     * The list is evaluated again on every use, after a short wait, so it always reflects the
     * screen now shown.
     */
    private val list: RecyclerView
        get() {
            FromStart.idleUntil(200) { false }
            val list = find(activity.findViewById(R.id.settings_view)) as RecyclerView
            // A 20,000-pixel-tall layout lets the list create every row at once, so getChildAt
            // covers the whole screen without scrolling.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20_000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 20_000)
            return list
        }

    /**
     * The search is depth-first and returns the first RecyclerView found, the view itself
     * included.
     */
    private fun find(view: View): View? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Rows that have no title view are left out.
     */
    fun titles(): List<String> = list.let { list ->
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.settings_preference_title)?.text?.toString() }
    }

    /**
     * Titles must match exactly, and this throws NoSuchElementException when no row matches.
     */
    fun row(title: String): View = list.let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.settings_preference_title)?.text?.toString() == title }
    }

    fun click(title: String) {
        // The tap goes to the row's preference_layout, not to its title text.
        row(title).findViewById<View>(R.id.preference_layout).performClick()
        FromStart.idleUntil(300) { false }
    }

    fun switchOf(title: String): CompoundButton = row(title).findViewById<SwitchCompat>(R.id.preference_switch)
}

@RunWith(RobolectricTestRunner::class)
class SettingsTabTest {

    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val started = FromStart.StartedServer()

    @Test
    fun theGearOpensTheConfigsScreensAndBackGoesUpAScreen() {
        val settings = SettingsTab(FromStart.mainScreen().get())
        val top = settings.titles()
        // The titles are passed as the failure message, so a failure shows what was found.
        assertTrue(top.toString(), top.containsAll(listOf("Notifications", "Night mode", "Reading", "Help", "About")))
        // the developer screen stays hidden
        assertFalse(top.contains("Test options"))

        settings.click("About")
        assertTrue(settings.titles().containsAll(listOf("Terms of service", "Privacy notice")))
        // Back returns from About to the top list, which must match the earlier titles exactly.
        settings.activity.onBackPressed()
        assertEquals(top, settings.titles())
    }

    @Test
    fun aSwitchIsStoredWhereTheAppReadsItAndShownAgain() {
        val settings = SettingsTab(FromStart.mainScreen().get())
        settings.click("Reading")
        assertFalse(settings.switchOf("Download stories on launch").isChecked)
        // Clicking the row flips the switch and writes the preference.
        settings.click("Download stories on launch")
        assertTrue(PreferencesManager.getOfflineReadingOnLaunch(app))

        settings.activity.onBackPressed()
        // Reopening Reading builds its rows again, so the switch state is read back from storage.
        settings.click("Reading")
        assertTrue(settings.switchOf("Download stories on launch").isChecked)
    }

    @Test
    fun quietTimeSetToARangeIsStoredAndHandedToPush() {
        // a device starts the manifest's providers: Airship takes off
        Robolectric.setupContentProvider(UrbanAirshipProvider::class.java)
        val settings = SettingsTab(FromStart.mainScreen().get())
        settings.click("Notifications")
        // quiet time is set only while an alert is on
        if (!settings.switchOf("Breaking News").isChecked) settings.click("Breaking News")
        settings.click("Quiet time")
        // Each time row is found by the label it shows before the change, so these strings must
        // match the current labels.
        pickTime(settings, "10:00 PM", 23, 15)
        pickTime(settings, "7:00 AM", 6, 30)

        // The interval holds two Dates, start then end. For example, 23:15 and 06:30 flatten to
        // [23, 15, 6, 30].
        val stored = PreferencesManager.getQuietTimeInterval(app, null)
        assertEquals(listOf(23, 15, 6, 30), stored.flatMap { hourAndMinute(it!!) })
        assertTrue(PreferencesManager.getQuietTimePref(app))
        val push = UAirship.shared().pushManager
        assertTrue(push.isQuietTimeEnabled)
        // Push receives the same start and end times that were stored.
        assertEquals(stored.toList(), push.quietTimeInterval.toList())
    }

    private fun pickTime(settings: SettingsTab, shown: String, hour: Int, minute: Int) {
        settings.click(shown)
        // The row opens a TimePickerDialog. updateTime sets the time as if the reader picked it,
        // and the positive button confirms it.
        val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
        dialog.updateTime(hour, minute)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        FromStart.idleUntil(300) { false }
    }

    /**
     * Reads the hour in 24-hour form and the minute, both in the default time zone.
     */
    private fun hourAndMinute(date: Date) =
        Calendar.getInstance().apply { time = date }.let { listOf(it.get(Calendar.HOUR_OF_DAY), it.get(Calendar.MINUTE)) }

    @Test
    fun legalSupportFeedbackAndTargetingPagesOpenFromTheirRows() {
        // a developer's build shows the test options
        PreferencesSynchKeeper.setBooleanPreference(app, "Preferences.DEBUG_SETTINGS", true)
        val settings = SettingsTab(FromStart.mainScreen().get())

        settings.click("About")
        settings.click("Terms of service")
        val legal = Robolectric.buildActivity(ActivityLawyerese::class.java, FromStart.nextStarted()).setup().get()
        // The terms row must load its page from the local server's legal files.
        assertEquals("http://localhost:8089/files/legal/terms.html",
            shadowOf(legal.findViewById<android.webkit.WebView>(R.id.webview_lawyerese)).lastLoadedUrl)
        settings.activity.onBackPressed()

        settings.click("Help")
        settings.click("Subscription support")
        // left before its page came and opened again: the page still loads
        val support = Robolectric.buildActivity(ActivitySubscriptionSupport::class.java, FromStart.nextStarted())
            .create().start().stop().start().resume().visible().get()
        // After the start, stop and start again, the support page must still load with its email
        // placeholder filled in.
        val supportPage = support.findViewById<android.webkit.WebView>(R.id.subscriptionSupportText)
        FromStart.idleUntil { shadowOf(supportPage).lastLoadDataWithBaseURL != null }
        assertFalse(shadowOf(supportPage).lastLoadDataWithBaseURL.data.contains("[SUPPORT_EMAIL]"))

        settings.click("Send feedback")
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java, FromStart.nextStarted()).setup().get()
        assertTrue(shadowOf(feedback.findViewById<android.webkit.WebView>(R.id.webview_survey)).lastLoadedUrl.isNotEmpty())
        settings.activity.onBackPressed()

        settings.click("Test options")
        settings.click("Targeting QA")
        val targeting = Robolectric.buildActivity(ActivityTargetingQA::class.java, FromStart.nextStarted()).setup().get()
        // The first radio option shows its numbered label.
        assertEquals("1. [ADD URL (1)]", targeting.findViewById<TextView>(R.id.radioZero).text.toString())
        // loading with no address picked keeps the screen open
        targeting.findViewById<Button>(R.id.loadRemoteConfig).performClick()
        // The screen stays open because no address has been picked.
        assertFalse(targeting.isFinishing)
    }
}
