/*
 * Builds and posts push-alert notifications with a custom expanded layout, either for one piece of
 * content or for a followed-topic alert, and clears up after them when one is dismissed. display
 * picks the path from the DisplayOptions subtype. Both paths share one builder setup, fill a
 * RemoteViews, attach tap, dismiss and action PendingIntents (wrapped for Urban Airship when a
 * bundle is present), post the notification, and only then load its image, which re-posts it.
 * Topic alerts are always posted under TOPIC_ALERT_ID, so a new one replaces the last; content
 * alerts use their own notificationId. notificationDismissed cancels pending intents by the same
 * request codes the show methods used.
 */
package com.alravik.android.news.utils.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.alravik.android.news.receiver.AlravikNewsUAAutoPilot
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import com.bumptech.glide.request.transition.Transition
import com.alravik.android.content.news.articles.entities.Content
import com.alravik.android.news.R
import com.alravik.android.news.entities.topics.FollowedTopic
import com.alravik.android.news.receiver.createNotificationCancelledIntent
import com.alravik.android.news.receiver.getIndirectIntent
import com.alravik.android.news.receiver.getPushAlertIndirectUAIntent
import com.alravik.android.news.staticvalues.MANAGE_TOPICS_ALERT_ID
import com.alravik.android.news.staticvalues.MY_TOPICS_ACTION_ALERT_ID
import com.alravik.android.news.staticvalues.MY_TOPICS_MAIN_ALERT_ID
import com.alravik.android.news.staticvalues.TOPIC_ALERT_ID
import com.alravik.android.news.staticvalues.StringTags
import com.alravik.android.news.ui.activity.ActivityPushAlertReceiver
import com.alravik.android.news.ui.activity.ActivityShare
import com.alravik.android.news.ui.activity.InvisibleNotificationUtilsActivity
import com.alravik.android.news.ui.activity.createSaveArticleIntent
import com.alravik.android.news.utils.SharingUtility
import com.urbanairship.push.NotificationProxyActivity
import java.util.UUID

class NotificationView {
  /**
   * Every member is in the companion object, so the class is used only through static-style calls
   * and holds no per-instance state.
   */
  companion object {
    /**
     * Ids of content notifications, shared across calls. This file only removes from it, in
     * notificationDismissed. getActiveContentNotifications hands out this same instance, so
     * callers can also add to it.
     */
    private val activeContentNotifications = HashSet<Int>()

    /**
     * Only FollowTopics and ContentDisplayOptions post anything; any other subtype reaches the
     * empty else branch and is silently ignored.
     */
    fun display(context: Context, options: DisplayOptions) {
      when (options) {
        is DisplayOptions.FollowTopics -> {
          showFollowTopics(context, options)
        }
        is DisplayOptions.ContentDisplayOptions -> {
          showContent(context, options)
        }
        else -> { }
      }
    }

    /**
     * Shared base for both notification kinds. Auto-cancel removes the notification when it is
     * tapped. onlyAlertOnce stops a repost under the same id from sounding or vibrating again.
     * DecoratedCustomViewStyle keeps the system header and actions around the custom expanded
     * view.
     */
    private fun initNotificationBuilder(context: Context,
                                        onlyAlertOnce: Boolean,
                                        contentTitle: String,
                                        contentText: String): NotificationCompat.Builder {
      val nb = NotificationCompat.Builder(context, AlravikNewsUAAutoPilot.CHANNEL_ID)
              .setColor(ContextCompat.getColor(context, R.color.navigation_news_color))
              .setAutoCancel(true)
              .setOnlyAlertOnce(onlyAlertOnce)
              .setStyle(NotificationCompat.DecoratedCustomViewStyle())

      // On API 24 and up only the small icon is set. Older versions use the app icon as the small
      // icon and decode notification_icon into a bitmap for the large icon.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        nb.setSmallIcon(R.drawable.notification_icon)
      } else {
        @Suppress("DEPRECATION")
        nb.setSmallIcon(R.drawable.icon)
          .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.notification_icon))
      }
      // Title and text are set on the builder as well, because only the expanded view is custom;
      // the collapsed form uses the standard layout with these strings.
      nb.setContentTitle(contentTitle).setContentText(contentText)
      return nb
    }

    private fun showContent(context: Context, options: DisplayOptions.ContentDisplayOptions) {
      // onlyAlertOnce is true here because loadImage re-posts this same notification id once the
      // image arrives, and that second post must not alert the user again.
      val nb = initNotificationBuilder(context, true, options.contentTitle(), options.contentText())

      // Loads the custom notification views.
      val customNotificationView = RemoteViews(context.packageName,
              options.bigLayout)

      // The hat view is made visible and filled only when a hat exists; otherwise its visibility
      // stays as the layout defines it.
      options.hat?.let {
        customNotificationView.setViewVisibility(R.id.notif_hat, View.VISIBLE)
        customNotificationView.setTextViewText(R.id.notif_hat, it)
      }

      customNotificationView.setTextViewText(R.id.notif_headline, options.contentTitle())
      customNotificationView.setTextViewText(R.id.notif_text, options.contentText())
      // The gradient and the type icon are shown together, and only when an icon resource is
      // supplied.
      options.icon()?.let {
        customNotificationView.setViewVisibility(R.id.gradient, View.VISIBLE)
        customNotificationView.setImageViewResource(R.id.type_icon, it)
        customNotificationView.setViewVisibility(R.id.type_icon, View.VISIBLE)
      }
      // The RemoteViews is kept in a local because loadImage later changes this same object and
      // re-posts it.
      nb.setCustomBigContentView(customNotificationView)

      // Set the content intent
      nb.setContentIntent(
        wrapIntentForUrbanAirship(context,
                createContentPendingIntent(
                        context,
                        options.notificationId,
                        options.contentId,
                        options.headline,
                        options.alertId,
                        options.description,
                        null,
                        options.associatedUrl,
                        options.category
                ),
                false,
                options.uaBundle,
                options.notificationId)
      )

      //set the delete intent
      @Suppress("FoldInitializerAndIfToElvis")
      if (options.contentId != null) {
        // The dismiss broadcast uses notificationId as its request code, so each content
        // notification gets its own. FLAG_CANCEL_CURRENT voids any earlier one with that code. It
        // is only attached when the alert has a contentId.
        val deleteActiveContentNotificationsPI = PendingIntent.getBroadcast(
                context, options.notificationId, createNotificationCancelledIntent(context, options.notificationId),
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // isDelete = true, so when a bundle is present the wrapper reports a dismissal rather than
        // a tap.
        nb.setDeleteIntent(
          wrapIntentForUrbanAirship(context,
                  deleteActiveContentNotificationsPI,
                  true,
                  options.uaBundle,
                  options.notificationId)
        )
      }

      //don't set alerts that didn't resolve content
      options.content?.let { content ->

        //share
        var alertSharePI : PendingIntent? = null
        // Returns null when the share intent cannot be built. In that case no share button is
        // added.
        createSharePendingIntent(
                context,
                content,
                options.headline,
                options.alertId,
                false,
                options.notificationId)?.let {
          alertSharePI = it
        }
        alertSharePI?.let {
          nb.addAction(R.drawable.ic_share_white,
                  context.getString(R.string.ua_notification_button_share),
                  it)
        }


        //save
        try {
          val contentId = content.id
          // The save action is not passed through wrapIntentForUrbanAirship; it goes through
          // getIndirectIntent inside createSaveArticlePendingIntent instead.
          val alertSavePI = createSaveArticlePendingIntent(
                  context,
                  contentId,
                  options.headline,
                  options.alertId,
                  false,
                  options.notificationId
          )
          nb.addAction(R.drawable.ic_fave_off_white,
                  context.getString(R.string.ua_notification_button_save),
                  alertSavePI)

        } catch (t: Throwable) {

        }

      }

      // The notification is posted first so the user sees it at once; the image, if any, is filled
      // in later by reposting the same notification object.
      val updatedNotification = nb.build()
      val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      systemNotificationManager.notify(options.notificationId, updatedNotification)

      // This must follow notify: NotificationTarget re-posts the passed Notification under
      // notificationId when the bitmap is ready, which updates the notification already shown.
      options.imageUrl?.let {
        loadImage(
          context,
          it,
          R.id.notif_image,
          R.id.notif_image_frame,
          customNotificationView,
          updatedNotification,
          options.notificationId
        )
      }
    }

    private fun showFollowTopics(context: Context, options: DisplayOptions.FollowTopics) {
      // Only the multi-topic state suppresses repeat alerts. Single-topic and content-style topic
      // alerts sound each time they replace the notification under TOPIC_ALERT_ID.
      val nb = initNotificationBuilder(context, options.state == TopicNotificationState.MULTI_TOPIC, options.contentTitle, options.contentText)

      // MULTI_TOPIC opens my topics. SINGLE_TOPIC opens the first matching topic. Any other state
      // opens the topic's content, passing the first topic id as the tag, which makes the content
      // intent flag it as a topic alert. The last two branches need matchingTopics to be
      // non-empty, or get(0) throws.
      val alertPI = when (options.state) {
        TopicNotificationState.MULTI_TOPIC ->
          createMyTopicsPendingIntent(context, options.alertId, options.contentId, options.headline, false)
        TopicNotificationState.SINGLE_TOPIC ->
          createTopicPendingIntent(
            context,
            options.alertId,
            options.headline,
            options.matchingTopics.get(0)
          )
        else ->
          createContentPendingIntent(
              context,
              TOPIC_ALERT_ID,
              options.topicContentId,
              options.headline,
              options.alertId,
              options.description,
              options.matchingTopics.get(0).id,
              "",
              "")
      }

      // Unlike content alerts, the topic dismiss broadcast is always attached and always uses the
      // fixed TOPIC_ALERT_ID request code.
      val deleteActiveTopicNotificationsPI = PendingIntent.getBroadcast(context,
              TOPIC_ALERT_ID,
              createNotificationCancelledIntent(context, TOPIC_ALERT_ID),
              PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)

      var alertManageTopicsPI: PendingIntent?
      val deleteActiveTopicNotifications = wrapIntentForUrbanAirship(context,
              deleteActiveTopicNotificationsPI,
              true,
              options.uaBundle,
              TOPIC_ALERT_ID)

      // Loads the custom notification views.
      val customNotificationView = RemoteViews(context.packageName, options.bigLayout)

      // The headline, not contentTitle, fills the expanded view's headline, so the two can differ
      // from the collapsed title.
      customNotificationView.setTextViewText(R.id.notif_headline, options.headline)
      customNotificationView.setTextViewText(R.id.notif_text, options.contentText)
      options.icon()?.let {
        customNotificationView.setViewVisibility(R.id.gradient, View.VISIBLE)
        customNotificationView.setImageViewResource(R.id.type_icon, it)
        customNotificationView.setViewVisibility(R.id.type_icon, View.VISIBLE)
      }

      nb.setCustomBigContentView(customNotificationView)

      // Apply the notification PI
      nb.setContentIntent(
              wrapIntentForUrbanAirship(context,
                  alertPI,
                  false,
                  options.uaBundle,
                  TOPIC_ALERT_ID))

      nb.setDeleteIntent(
              wrapIntentForUrbanAirship(context,
                  deleteActiveTopicNotifications,
                  true,
                  options.uaBundle,
                  TOPIC_ALERT_ID))

      //don't set alerts that didn't resolve content
      options.content?.let { content ->
        //share
        var alertSharePI : PendingIntent? = null
        // isTopicsType true and TOPIC_ALERT_ID go into the share intent's extras, so the share
        // screen can tell this came from a topic alert.
        createSharePendingIntent(
                context,
                content,
                options.headline,
                options.alertId,
                true,
                TOPIC_ALERT_ID)?.let {
          alertSharePI = it
        }
        alertSharePI?.let {
          nb.addAction(R.drawable.ic_share_white,
                  context.getString(R.string.ua_notification_button_share),
                  it)
        }

        //save
        try {
          val alertSavePI = createSaveArticlePendingIntent(context, content.id, options.headline, options.alertId, true, TOPIC_ALERT_ID)
          nb.addAction(R.drawable.ic_fave_off_white,
                  context.getString(R.string.ua_notification_button_save),
                  alertSavePI)

        } catch (t: Throwable) {

        }

        //my topics
        val alertMyTopicsPI = createMyTopicsPendingIntent(context, options.alertId, content.id, options.headline, true)
        // createMyTopicsPendingIntent was called with isAction = true, so this button uses
        // MY_TOPICS_ACTION_ALERT_ID and does not replace the multi-topic tap intent, which uses
        // MY_TOPICS_MAIN_ALERT_ID.
        val wrappedMyTopicsIntent = wrapIntentForUrbanAirship(context,
                alertMyTopicsPI,
                false,
                options.uaBundle,
                TOPIC_ALERT_ID)

        nb.addAction(R.drawable.ic_format_list_bulleted_white_24dp,
                context.getString(R.string.my_topics_title),
                wrappedMyTopicsIntent)
      }

      //manage topics
      alertManageTopicsPI = wrapIntentForUrbanAirship(context,
              createManageTopicsPendingIntent(context, options.alertId, options.contentId, options.headline),
              false,
              options.uaBundle,
              TOPIC_ALERT_ID)

      // The manage-topics button is added even when content did not resolve, unlike share, save
      // and my topics.
      nb.addAction(R.drawable.ic_format_list_bulleted_white_24dp,
              context.getString(R.string.manage_topics_title),
              alertManageTopicsPI)

      val updatedNotification = nb.build()
      val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // Reusing TOPIC_ALERT_ID replaces any topic notification still on screen instead of stacking
      // a new one.
      systemNotificationManager.notify(TOPIC_ALERT_ID, updatedNotification)

      options.imageUrl?.let {
        loadImage(
          context,
          it,
          R.id.notif_image,
          R.id.notif_image_frame,
          customNotificationView,
          updatedNotification,
          TOPIC_ALERT_ID
        )
      }

    }

    /**
     * The fixed request code plus FLAG_CANCEL_CURRENT means each new topic alert voids the
     * manage-topics intent held by the previous one.
     */
    private fun createManageTopicsPendingIntent(context: Context,
                                                alertId: String?,
                                                contentId: String?,
                                                pushMessageAlert: String?): PendingIntent {
      val manageTopicsIntent = ActivityPushAlertReceiver.getPushAlertManageTopicsIntent(context, alertId, contentId, pushMessageAlert)
      manageTopicsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
              Intent.FLAG_ACTIVITY_CLEAR_TOP)
      return PendingIntent.getActivity(context,
              MANAGE_TOPICS_ALERT_ID,
              manageTopicsIntent,
              PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Two fixed request codes, chosen by isAction, keep the tap version and the button version
     * apart. FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras,
     * rather than voiding it.
     */
    private fun createMyTopicsPendingIntent(context: Context,
                                            alertId: String?,
                                            contentId: String?,
                                            pushMessageAlert: String?,
                                            isAction: Boolean): PendingIntent {
      val myTopicsIntent = ActivityPushAlertReceiver.getPushAlertMyTopicsIntent(context, alertId, contentId, pushMessageAlert, isAction)
      myTopicsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
              Intent.FLAG_ACTIVITY_CLEAR_TOP)
      return PendingIntent.getActivity(context,
              if (isAction) { MY_TOPICS_ACTION_ALERT_ID } else { MY_TOPICS_MAIN_ALERT_ID } ,
              myTopicsIntent,
              PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }


    /**
     * This shares TOPIC_ALERT_ID with the topic dismiss broadcast, but one is an activity
     * PendingIntent and the other a broadcast, so they do not clash.
     */
    private fun createTopicPendingIntent(context: Context,
                                         alertId: String?,
                                         alertHeadline: String?,
                                         alertTopicTag: FollowedTopic): PendingIntent {
      val topicIntent = ActivityPushAlertReceiver.getPushAlertTopicIntent(context, alertId, alertHeadline, alertTopicTag.id, alertTopicTag.displayName)
      topicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
              Intent.FLAG_ACTIVITY_CLEAR_TOP)
      return PendingIntent.getActivity(context,
              TOPIC_ALERT_ID,
              topicIntent,
              PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }


    /**
     * The lint suppression covers the ignored result of into(). The request runs asynchronously
     * and updates the notification only on success; a failed load leaves it without an image.
     */
    @SuppressLint("CheckResult")
    private fun loadImage(
      context: Context,
      imageUrl: String,
      targetImageResource: Int,
      imageContainerResource: Int,
      remoteViews: RemoteViews,
      notification: Notification,
      notificationId: Int
    ) {
      // NotificationTarget puts the bitmap into targetImageResource on remoteViews, then calls
      // notify with notificationId and the same Notification.
      val notificationTarget = object : NotificationTarget(
        context,
        targetImageResource,
        remoteViews,
        notification,
        notificationId
      ) {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
          // The container is made visible before super runs, so the repost that super triggers
          // already includes the visible frame.
          remoteViews.setViewVisibility(imageContainerResource, View.VISIBLE)
          super.onResourceReady(resource, transition)
        }
      }

      // The application context ties the request to the app rather than to a screen lifecycle, so
      // the load is not stopped when a screen closes.
      Glide.with(context.applicationContext)
        .asBitmap()
        .load(imageUrl)
        .into(notificationTarget)
    }

    /**
     * The URL intent is chosen only when there is no contentId and a URL exists. Every other case,
     * including both being null, builds a content intent. The topic flag is derived from the tag:
     * showContent passes null and gets false; the topic fallback passes a topic id and gets true.
     */
    private fun createContentPendingIntent(context: Context,
                                                  requestCode:Int,
                                                  contentId: String?,
                                                  alertHeadline: String?,
                                                  alertId: String?,
                                                  alertDescription: String?,
                                                  alertTopicTag: String?,
                                                  associatedUrl: String?,
                                                  category: String?): PendingIntent {
      val intent: Intent
      if (contentId == null && associatedUrl != null) {
        intent = ActivityPushAlertReceiver.getPushAlertAssociatedUrlIntent(
                context,
                requestCode,
                null,
                alertHeadline,
                alertId,
                alertDescription,
                alertTopicTag,
                false,
                associatedUrl,
                category)
      } else {
        intent = ActivityPushAlertReceiver.getPushAlertContentIntent(
                context,
                requestCode,
                contentId,
                alertHeadline,
                alertId,
                alertDescription,
                alertTopicTag,
                (alertTopicTag != null),
                category)
      }

      // NEW_TASK is needed to start an activity from a notification outside any task; CLEAR_TOP
      // drops activities above an existing instance of the target.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
              Intent.FLAG_ACTIVITY_CLEAR_TOP)

      return PendingIntent.getActivity(context,
              requestCode,
              intent,
              PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /**
     * Returns null when content is null or SharingUtility cannot build a share intent. requestCode
     * is both the PendingIntent request code and the notification-id extra, so the share screen
     * knows which notification it came from.
     */
    private fun createSharePendingIntent(context: Context,
                                                content: Content?,
                                                pushMessageAlert: String?,
                                                alertId: String?,
                                                isTopicsType: Boolean,
                                                requestCode: Int): PendingIntent? {
      var pendingIntent: PendingIntent? = null
      content?.let {
        val sharingIntent = SharingUtility.createShareContentIntent(context, content, ActivityShare.ShareFrom.PUSH_ALERT)
        sharingIntent?.let {
          it.putExtra("com.urbanairship.push.ALERT", pushMessageAlert)
          it.putExtra(StringTags.ALERT_ID, alertId)
          it.putExtra(StringTags.ALERT_IS_TOPICS_TYPE, isTopicsType)
          it.putExtra(StringTags.ALERT_NOTIFICATION_ID, requestCode)
          pendingIntent = PendingIntent.getActivity(context, requestCode, it, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }
      }
      return pendingIntent
    }

    /**
     * The save-article activity intent is built as a PendingIntent first, then handed to
     * getIndirectIntent, whose result is what the button fires.
     */
    private fun createSaveArticlePendingIntent(context: Context, contentId: String, pushMessageAlert: String?, alertId: String?, isTopicsType: Boolean, requestCode: Int): PendingIntent {
      val activityPendingIntent =
              PendingIntent.getActivity(
                      context,
                      requestCode,
                      createSaveArticleIntent(context, contentId, pushMessageAlert, alertId, isTopicsType, requestCode),
                      PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
      return getIndirectIntent(context, activityPendingIntent, requestCode)
    }

    /**
     * With no bundle the original PendingIntent is returned unchanged. With one, the tap or
     * dismissal goes to a broadcast that carries the original intent, the bundle, the dismiss flag
     * and the notification id.
     */
    private fun wrapIntentForUrbanAirship(context: Context,
                                          contentIntent: PendingIntent,
                                          isDelete: Boolean,
                                          uaBundle: Bundle?,
                                          notificationId: Int) : PendingIntent {
      uaBundle?.let {
        val analyticsIntent = getPushAlertIndirectUAIntent(context, contentIntent, uaBundle, isDelete, notificationId)
        return PendingIntent.getBroadcast(context, 0, analyticsIntent, PendingIntent.FLAG_IMMUTABLE)
      }
      return contentIntent
    }

    /**
     * Builds a plain Intent for NotificationProxyActivity rather than a PendingIntent. isDelete
     * picks both the action and the extra key under which contentIntent is stored.
     */
    fun wrapIntentForUrbanAirshipAnalytics(context: Context,
                                          contentIntent: PendingIntent,
                                          isDelete: Boolean,
                                          uaBundle: Bundle,
                                          notificationId: Int) : Intent {

      val action = if (isDelete) {
        "com.urbanairship.push.ACTION_NOTIFICATION_DISMISSED"
      } else {
        "com.urbanairship.push.ACTION_NOTIFICATION_RESPONSE"
      }

      val intentKey = if (isDelete) {
        "com.urbanairship.push.EXTRA_NOTIFICATION_DELETE_INTENT"
      } else {
        "com.urbanairship.push.EXTRA_NOTIFICATION_CONTENT_INTENT"
      }

      // The random category matters because Intent.filterEquals compares categories but not
      // extras. Without it, PendingIntents built from these intents could collapse into one.
      val intent = Intent(context, NotificationProxyActivity::class.java)
              .setAction(action)

              // a unique category keeps each wrapped intent distinct
              .addCategory(UUID.randomUUID().toString())
              .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
              .putExtra("com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE", uaBundle)
              .putExtra("com.urbanairship.push.NOTIFICATION_ID", notificationId)
              .putExtra(intentKey, contentIntent)

      return intent
    }

    /**
     * Returns the live set, not a copy; changes made by callers affect notificationDismissed's
     * bookkeeping.
     */
    fun getActiveContentNotifications() : HashSet<Int> {
      return activeContentNotifications
    }

    /**
     * JvmStatic makes this a true static method, so Java callers can call it without going through
     * Companion.
     */
    @JvmStatic
    fun notificationDismissed(context: Context, notificationId:Int) {
      // Topic dismissals also void the fixed-code topic intents (both my-topics codes and
      // manage-topics), because those codes are not tied to a notification id.
      if (notificationId == TOPIC_ALERT_ID) {
        //resets the current topic notification
        CurrentTopicNotification.reset(context)
        cancelPendingIntent(context,
                MY_TOPICS_MAIN_ALERT_ID,
                Intent(context, ActivityPushAlertReceiver::class.java))

        cancelPendingIntent(context,
                MY_TOPICS_ACTION_ALERT_ID,
                Intent(context, ActivityPushAlertReceiver::class.java))

        cancelPendingIntent(context,
                MANAGE_TOPICS_ALERT_ID,
                Intent(context, ActivityPushAlertReceiver::class.java))
      } else {
        // Removing an id that is not in the set does nothing.
        activeContentNotifications.remove(notificationId)
      }

      val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      // The notification is cancelled explicitly as well, so it goes away even when this is
      // reached without the user swiping it.
      systemNotificationManager.cancel(notificationId)

      // The following cancels match intents made with notificationId as the request code, which is
      // what the content, share and save intents used; a match also needs the same target
      // component.
      cancelPendingIntent(context,
              notificationId,
              Intent(context, ActivityPushAlertReceiver::class.java))

      cancelPendingIntent(context,
              notificationId,
              Intent(context, ActivityShare::class.java))

      cancelPendingIntent(context,
              notificationId,
              Intent(context, InvisibleNotificationUtilsActivity::class.java))
    }

    private fun cancelPendingIntent(context: Context, requestCode: Int, cancelIntent: Intent) {

      // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancelling never
      // creates one as a side effect.
      val pendingIntent = PendingIntent.getActivity(context, requestCode, cancelIntent, PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)

      if (pendingIntent != null) {
        pendingIntent.cancel()
      }

    }
  }
}
