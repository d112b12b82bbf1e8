/*
 * Checks the notification recap from delivery to display. A push delivered through PushManager is
 * broadcast to the app's PushIntentReceiver, which keeps it. NotificationsRecapActivity then lists
 * it, and clicking the headline replaces the list with a detail view showing the headline and the
 * push as JSON.
 */
package com.alravik.android.notificationrecap

import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alravik.android.news.receiver.PushIntentReceiver
import com.alravik.android.notificationrecap.app.NotificationsRecapActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.urbanairship.push.PushManager
import com.urbanairship.push.PushMessage

/**
 * A push delivered to the Urban Airship stand-in is kept by the app's push receiver, listed by the
 * recap and shown with its JSON.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationRecapTest {

    @Test
    fun deliveredPushIsListedAndItsDetailShowsTheJson() {
        val context = RuntimeEnvironment.getApplication()
        // as the manifest's receiver declaration does
        context.registerReceiver(PushIntentReceiver(), IntentFilter(PushManager.ACTION_PUSH_RECEIVED))
        // The push carries an alert text and an extra "id" key, which must later show up in the
        // JSON.
        val push = Bundle().apply {
            putString(PushMessage.EXTRA_ALERT, "Senate passes election security bill")
            putString("id", "1000001")
        }
        PushManager(null).deliverPush(context, PushMessage(push))
        // Idling the main looper delivers the broadcast before the activity is built, so the recap
        // already has the push.
        shadowOf(Looper.getMainLooper()).idle()

        // setup() takes the activity through create, start and resume, so its list is filled.
        val activity = Robolectric.buildActivity(NotificationsRecapActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.notifications_recycler)
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without this.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Exactly one item, the push delivered above.
        assertEquals(1, list.adapter!!.itemCount)
        val headline = list.getChildAt(0).findViewById<TextView>(R.id.notification_list_item_headline)
        assertEquals("Senate passes election security bill", headline.text.toString())

        headline.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The detail is shown in the same RecyclerView id, so the view is looked up again and laid
        // out again before its children are read.
        val detail = activity.findViewById<RecyclerView>(R.id.notifications_recycler)
        detail.measure(0, 0); detail.layout(0, 0, 1000, 2000)
        assertEquals("Senate passes election security bill",
            detail.getChildAt(0).findViewById<TextView>(R.id.detail_headline).text.toString())
        // The detail's second row holds the JSON, and the JSON text is the assertion message so a
        // failure prints it.
        val json = detail.getChildAt(1).findViewById<TextView>(R.id.detail_json).text.toString()
        assertTrue(json, json.contains("\"id\":\"1000001\""))
    }
}
