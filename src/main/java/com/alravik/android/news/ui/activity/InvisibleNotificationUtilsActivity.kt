/*
 * Reads the extras built by createSaveArticleIntent, dismisses the notification, logs a "save"
 * push action and stores the article with a centered toast when saved-article space allows. With
 * no intent or no article id it only finishes.
 */
package com.alravik.android.news.ui.activity

import android.os.Bundle
import android.view.Gravity
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.alravik.android.news.R
import com.alravik.android.news.entities.SavedContent
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.notification.NotificationView

/*
  * InvisibleNotificationUtilsActivity purpose is to
  * create invisible activity to handle
  * the user interaction when touch the "Save" button inside the notification
  */
class InvisibleNotificationUtilsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this.intent != null) {
            val articleId = this.intent.getStringExtra(StringTags.ARTICLE_ID)
            if (articleId != null) {
                // A missing alert text or alert id becomes an empty string, and a missing
                // notification id becomes 0.
                val pushMessageAlert = (this.intent.getStringExtra("com.urbanairship.push.ALERT") ?: "")

                val alertId = this.intent.getStringExtra(StringTags.ALERT_ID) ?: ""
                val isTopicsType = this.intent.getBooleanExtra(StringTags.ALERT_IS_TOPICS_TYPE, false)

                val notificationId = this.intent.getIntExtra(StringTags.ALERT_NOTIFICATION_ID, 0)

                NotificationView.notificationDismissed(this, notificationId)
                AnalyticsUtility.trackPushAlertAction(
                    alertId, articleId, pushMessageAlert, isTopicsType, "save",
                    this.applicationContext, ""
                )
                val context = this@InvisibleNotificationUtilsActivity
                // When there is no space the article is not stored and no toast appears, but the
                // notification is still dismissed and the action still tracked.
                if (SavedContent.isSavedArticlesSpaceAvailable(context)) {
                    SavedContent.put(articleId)
                    val toast = Toast.makeText(context, R.string.saved_message, Toast.LENGTH_LONG)
                    toast.setGravity(Gravity.CENTER, 0, 0)
                    toast.show()
                }
            }
        }
        // Called on every path, so the activity never stays on screen.
        this.finish()
    }
}
