/*
 * Parses a nested settings JSON with Settings.parsePreferenceStructure and checks the typed
 * elements, the lookups by PrefId, and which screen each element is shown on. Screens, tabbed
 * screens, tabs and categories nest their children under preferences. findPreference searches the
 * whole tree, and findContainingScreen gives the nearest enclosing screen, passing over categories
 * and tabs.
 */
package com.alravik.android.news.entities.settings

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val json = """
        {"type": "PreferenceScreen", "id": "settings", "title": "Settings", "preferences": [
          {"type": "PreferenceScreen", "id": "notifications", "title": "Notifications", "preferences": [
            {"type": "PreferenceCategory", "id": "quiet_time_category", "title": "Quiet time", "preferences": [
              {"type": "CheckBoxPreference", "id": "quiet_time", "title": "Quiet time", "key": "quietTime"},
              {"type": "TimePreference", "id": "quiet_from_time", "title": "From", "key": "quietFrom", "defaultValue": "10:00 PM"}
            ]}
          ]},
          {"type": "TabbedPreferenceScreen", "id": "help", "title": "Help", "preferences": [
            {"type": "PreferenceTab", "id": "faq", "title": "FAQ", "preferences": [
              {"type": "ActionItem", "id": "email_support", "title": "Email us", "key": "email"}
            ]}
          ]},
          {"type": "SwitchPreference", "id": "no_such_setting", "title": "Later", "key": "later"},
          {"type": "DialogItem", "id": "about", "title": "About", "dialogName": "About the app", "dialogText": "Version 1"}
        ]}
    """.trimIndent()

    @Test
    fun structureParsesIntoTypedElementsAndScreens() {
        val root = Settings.parsePreferenceStructure(json.byteInputStream())

        val quietFrom = root.findPreference(PrefId.QUIET_FROM_TIME) as TimePreference
        assertEquals("quietFrom", quietFrom.key)
        // With no description in the JSON, the description is an empty string, not null.
        assertEquals("", quietFrom.description)
        assertEquals(PrefType.CHECK_BOX_PREFERENCE, root.findPreference(PrefId.QUIET_TIME)!!.typeId)
        // An id with no PrefId constant becomes UNKNOWN, while its type is still read.
        assertEquals(PrefId.UNKNOWN, root.preferences[2].id)
        assertEquals(PrefType.SWITCH_PREFERENCE, root.preferences[2].typeId)
        // The JSON's dialogName is read into dialogTitle.
        assertEquals("About the app", (root.findPreference(PrefId.ABOUT) as DialogItem).dialogTitle)

        // A category's elements show on its screen, a tab's on its tabbed screen
        val notifications = root.findPreference(PrefId.NOTIFICATIONS) as PreferenceScreen
        // The category between them is passed over, and flatPreferences also lists elements nested
        // inside categories.
        assertSame(notifications, root.findContainingScreen(quietFrom))
        assertTrue(notifications.flatPreferences.contains(quietFrom))
        val help = root.findContainingScreen(root.findPreference(PrefId.EMAIL_SUPPORT)!!)!!
        assertEquals(PrefType.TABBED_PREFERENCE_SCREEN, help.typeId)
        // A top-level element's screen is the root itself.
        assertSame(root, root.findContainingScreen(root.preferences[2]))

        // The key given to the constructor is kept as it is; it is not derived from the id.
        assertEquals("quietFrom", TimePreference("quiet_to_time", "To", "quietFrom").key)
    }
}
