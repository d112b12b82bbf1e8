@file:JvmName("NotificationReceiverKt")

package com.alravik.android.news.receiver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.notification.NotificationView
import com.urbanairship.UAirship
import com.urbanairship.push.NotificationProxyActivity
import java.util.UUID

/**
 * The broadcast a dismissed notification sends: NotificationReceiver clears its state.
 */
fun createNotificationCancelledIntent(context: Context, notificationId: Int): Intent =
    Intent(context, NotificationReceiver::class.java)
        .setAction(Intent.ACTION_DELETE)
        .putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)

/**
 * Wraps a notification's target so that NotificationReceiver fires it only once Urban Airship and
 * the app config are ready.
 */
fun getIndirectIntent(context: Context, target: PendingIntent, requestCode: Int): PendingIntent =
    PendingIntent.getBroadcast(
        context, requestCode,
        Intent(context, NotificationReceiver::class.java).putExtra(StringTags.ALERT_TARGET_INTENT, target),
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

/**
 * Like getIndirectIntent, with the push payload, so the response (or dismissal) is also reported
 * to Urban Airship. Each intent gets its own category, so wraps of different targets never share
 * one PendingIntent.
 */
fun getPushAlertIndirectUAIntent(
    context: Context,
    target: PendingIntent,
    uaBundle: Bundle,
    isDelete: Boolean,
    notificationId: Int
): Intent = Intent(context, NotificationReceiver::class.java)
    .addCategory(UUID.randomUUID().toString())
    .putExtra(StringTags.ALERT_TARGET_INTENT, target)
    .putExtra(StringTags.ALERT_UA_BUNDLE, uaBundle)
    .putExtra(StringTags.ALERT_ACTION_IS_DELETE, isDelete)
    .putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)

/**
 * Fires the target through Urban Airship's proxy (which reports the response or dismissal), once
 * initialization is done.
 */
fun sendIntentAfterInitialization(
    context: Context,
    target: PendingIntent,
    isDelete: Boolean,
    uaBundle: Bundle,
    notificationId: Int
) = broadcastAfterAirshipInitialization(
    context,
    NotificationView.wrapIntentForUrbanAirshipAnalytics(context, target, isDelete, uaBundle, notificationId)
)

/**
 * Fires the target once initialization is done; with no push payload the proxy only sends it on.
 */
fun sendIntentAfterInitialization(target: PendingIntent) {
    val context = UAirship.getApplicationContext()
    broadcastAfterAirshipInitialization(
        context,
        Intent(context, NotificationProxyActivity::class.java)
            .addCategory(UUID.randomUUID().toString())
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("com.urbanairship.push.EXTRA_NOTIFICATION_CONTENT_INTENT", target)
    )
}
