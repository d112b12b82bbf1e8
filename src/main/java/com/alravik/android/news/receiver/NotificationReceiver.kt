/*
 * Broadcast receiver for notification actions. An intent carrying a target PendingIntent is handed
 * to sendIntentAfterInitialization; otherwise, a delete action reports the dismissal to
 * NotificationView.
 */
package com.alravik.android.news.receiver

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.notification.NotificationView

class NotificationReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        (intent.getParcelableExtra<Parcelable>(StringTags.ALERT_TARGET_INTENT) as? PendingIntent)?.let {
            val bundle = intent.getBundleExtra(StringTags.ALERT_UA_BUNDLE)
            // With the Airship bundle, the delete flag and the notification id (0 when absent) are
            // passed along too. Without the bundle, only the PendingIntent is passed.
            if (bundle != null) {
                sendIntentAfterInitialization(context, it,
                    intent.getBooleanExtra(StringTags.ALERT_ACTION_IS_DELETE, false),
                    bundle, intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0))
            } else {
                sendIntentAfterInitialization(it)
            }
            // Returning here keeps the dismissal branch below from also running.
            return
        }

        if (intent.action == Intent.ACTION_DELETE) {
            val notificationId = intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0)
            NotificationView.notificationDismissed(context, notificationId)
        }
    }
}
