@file:JvmName("AlravikNewsNotificationProviderKt")

package com.alravik.android.news.utils.notification

import android.content.Context

/**
 * Replaces a notification that is about to be shown again in another form (the topic notification
 * when its story arrives as a content alert): the old one is dismissed with all its state.
 */
internal fun replaceNotificationHandler(context: Context): (Int) -> Unit = { notificationId ->
    NotificationView.notificationDismissed(context, notificationId)
}
