/*
 * Builds the intent that InvisibleNotificationUtilsActivity reads, with the same extra keys it
 * looks up. JvmName fixes the class name Java callers use.
 */
@file:JvmName("InvisibleNotificationUtilsActivityKt")

package com.alravik.android.news.ui.activity

import android.content.Context
import android.content.Intent
import com.alravik.android.news.staticvalues.StringTags

fun createSaveArticleIntent(
    context: Context,
    contentId: String,
    pushMessageAlert: String?,
    alertId: String?,
    isTopicsType: Boolean,
    notificationId: Int
): Intent {
    return Intent(context.applicationContext, InvisibleNotificationUtilsActivity::class.java).apply {
        this.putExtra(StringTags.ARTICLE_ID, contentId)
        // The alert text and alert id may be null; the receiving activity turns null into an empty
        // string.
        this.putExtra("com.urbanairship.push.ALERT", pushMessageAlert)
        this.putExtra(StringTags.ALERT_ID, alertId)
        this.putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType)
        this.putExtra(StringTags.ALERT_NOTIFICATION_ID, notificationId)
    }
}
