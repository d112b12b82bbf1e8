/*
 * Drives push alerts through the started app. startApp sets up the push library's provider and the
 * main screen, then waits until the default-on "breaking" tag is registered and drains the
 * activities started along the way. deliver() hands a push bundle to the push manager and polls
 * until the notification for that story id is posted with its actions. Each test then sends one of
 * the notification's intents and follows the screens it starts, building each with Robolectric in
 * turn. Notification ids come from toNotificationId applied to the story id, so posting and
 * cancelling are both checked by that id.
 */
package com.alravik.android.news.receiver

import android.app.AlertDialog
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.widget.ListView
import com.alravik.android.news.FromStart
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.staticvalues.toNotificationId
import com.alravik.android.news.ui.activity.ActivityPushAlertReceiver
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.ActivityStandaloneNews
import com.alravik.android.news.ui.activity.InvisibleNotificationUtilsActivity
import com.alravik.android.news.utils.AlertTagsManager
import com.alravik.android.news.utils.AlertsHelper
import com.urbanairship.UAirship
import com.urbanairship.UrbanAirshipProvider
import com.urbanairship.push.NotificationProxyActivity
import com.urbanairship.push.PushMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * From the app's start (Urban Airship taking off through its manifest provider): a push for a story
 * posts its notification with share and save actions; tapping it opens the story, save saves it,
 * share opens the share picker; an alert turned off drops its tag.
 */
@RunWith(RobolectricTestRunner::class)
class PushAlertTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system notification manager; it keeps posted notifications by id, which
     * deliver() polls and the tap test checks after the tap.
     */
    private val notifications by lazy { shadowOf(app.getSystemService(NotificationManager::class.java)) }
    @get:Rule val started = FromStart.StartedServer()

    @Before
    fun startApp() {
        // the system creates the manifest's providers when the app's process starts
        Robolectric.setupContentProvider(UrbanAirshipProvider::class.java)
        FromStart.mainScreen()
        // taken off, and the app config's default-on alert seeded
        assertTrue(FromStart.idleUntil { "breaking" in UAirship.shared().pushManager.tags })
        // Empties the queue of started activities, so each test's first nextStarted is the intent
        // produced by the notification rather than one left over from start-up.
        while (shadowOf(app).nextStartedActivity != null) Unit
    }

    private fun deliver(): Notification {
        val push = Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Senate passes election security bill")
            putString("alertDescription", "The vote came late at night")
            putString("id", "1000001")
        }
        UAirship.shared().pushManager.deliverPush(app, PushMessage(push))
        var posted: Notification? = null
        // Posting happens after asynchronous work, so this polls until a notification with that id
        // exists and carries actions; if that never happens, the !! below fails the test.
        FromStart.idleUntil { posted = notifications.getNotification(toNotificationId("1000001")); posted?.actions != null }
        return posted!!
    }

    /** Starts the screen the app started last, checking its type, and returns the one it starts. */
    private fun <T : android.app.Activity> follow(type: Class<T>): Intent {
        val intent = FromStart.nextStarted()
        assertEquals(type.name, intent.component!!.className)
        // Creating the activity runs its start-up, which starts the next screen; that intent is
        // what follow() returns.
        Robolectric.buildActivity(type, intent).setup()
        return FromStart.nextStarted()
    }

    @Test
    fun pushPostsItsNotificationAndTappingItOpensTheStory() {
        val posted = deliver()
        assertEquals("Senate passes election security bill", posted.extras.getString(Notification.EXTRA_TITLE))
        // The share and save tests rely on this order, taking actions[0] for Share and actions[1]
        // for Save.
        assertEquals(listOf("Share", "Save"), posted.actions.map { it.title.toString() })

        // The tap goes first through the library's NotificationProxyActivity, which in turn starts
        // the app's ActivityPushAlertReceiver; the receiver then starts the story screen.
        posted.contentIntent.send()
        val receiver = follow(NotificationProxyActivity::class.java)
        assertEquals(ActivityPushAlertReceiver::class.java.name, receiver.component!!.className)
        Robolectric.buildActivity(ActivityPushAlertReceiver::class.java, receiver).setup()
        val story = FromStart.nextStarted()
        assertEquals(ActivityStandaloneNews::class.java.name, story.component!!.className)
        // Once the receiver has handled the tap, no notification remains under the story's id.
        assertNull(notifications.getNotification(toNotificationId("1000001")))
    }

    @Test
    fun saveFromTheNotificationSavesTheStory() {
        deliver().actions[1].actionIntent.send()
        val save = follow(NotificationProxyActivity::class.java)
        assertEquals(InvisibleNotificationUtilsActivity::class.java.name, save.component!!.className)
        Robolectric.buildActivity(InvisibleNotificationUtilsActivity::class.java, save).setup()
        assertTrue(SavedContent.containsKey("1000001"))
        SavedContent.remove("1000001") // the saved list outlives the test's Application
    }

    @Test
    fun shareFromTheNotificationListsTheShareTargets() {
        // A single share target is registered for a text/plain ACTION_SEND, so the share picker's
        // list should hold exactly one row, labelled Messages.
        val messages = ResolveInfo().apply {
            nonLocalizedLabel = "Messages"
            activityInfo = ActivityInfo().apply {
                packageName = "com.example.messages"; name = "com.example.messages.Compose"
                applicationInfo = ApplicationInfo().apply { packageName = "com.example.messages" }
            }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_SEND).setType("text/plain"), messages)

        // Unlike tap and save, the share action starts ActivityShare directly, with no proxy
        // activity in between.
        deliver().actions[0].actionIntent.send()
        val share = FromStart.nextStarted()
        assertEquals(ActivityShare::class.java.name, share.component!!.className)
        assertEquals("1000001", share.getStringExtra(StringTags.ASSET_ID))
        Robolectric.buildActivity(ActivityShare::class.java, share).setup()
        // The list is looked up in each shown dialog's own views, and for an AlertDialog also in
        // the view set on it; the first dialog that has it is used.
        val list = ShadowDialog.getShownDialogs().firstNotNullOfOrNull {
            it.findViewById<ListView>(R.id.share_item_list_view)
                ?: (it as? AlertDialog)?.let { dialog -> shadowOf(dialog).view }?.findViewById(R.id.share_item_list_view)
        }
        // The shown dialogs go into the failure message, so a missing list reports what was
        // actually displayed.
        assertNotNull(ShadowDialog.getShownDialogs().toString(), list)
        assertEquals(1, list!!.adapter.count)
        assertEquals("Messages", (list.adapter.getView(0, null, list)
            .findViewById<android.widget.TextView>(R.id.share_list_item_text_name)).text.toString())
    }

    @Test
    fun alertTurnedOffDropsItsTag() {
        // The alert is looked up by its preference key; the !! fails the test if the app config
        // defines no such alert.
        val breaking = AlertTagsManager.getAlertTagByPrefKey("alert_breaking", app)!!
        // as the settings screen's alert switch does
        AlertsHelper.toggleTag(breaking, false, app)
        assertFalse("breaking" in UAirship.shared().pushManager.tags)
    }
}
