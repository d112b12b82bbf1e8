/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. It keeps the flags,
 * tags, quiet time and notification provider it is given; nothing sends them to a server. */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.push.notifications.AirshipNotificationProvider;
import com.urbanairship.push.notifications.NotificationArguments;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushManager {

    /** Broadcast to the app's package for each delivered push, the payload under EXTRA_PUSH_MESSAGE_BUNDLE. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";

    private final AirshipChannel channel;
    private final Set<String> tags = new HashSet<>();
    private boolean userNotificationsEnabled;
    private boolean pushEnabled = true;
    private boolean quietTimeEnabled;
    private Date quietTimeStart;
    private Date quietTimeEnd;
    private AirshipNotificationProvider notificationProvider;

    public PushManager(AirshipChannel channel) {
        this.channel = channel;
    }

    public synchronized boolean isUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized boolean isPushEnabled() {
        return pushEnabled;
    }

    public synchronized void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public synchronized void setNotificationProvider(AirshipNotificationProvider provider) {
        notificationProvider = provider;
    }

    public synchronized boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public synchronized void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
    }

    /** Always two elements, start and end, either null until set. */
    public synchronized Date[] getQuietTimeInterval() {
        // The SDK returns null instead of this array when no interval is set.
        return new Date[] {copy(quietTimeStart), copy(quietTimeEnd)};
    }

    public synchronized void setQuietTimeInterval(Date start, Date end) {
        quietTimeStart = copy(start);
        quietTimeEnd = copy(end);
    }

    public String getChannelId() {
        return channel.getId();
    }

    /** A copy: changing it changes nothing until it is handed to setTags. */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        tags.addAll(newTags);
    }

    private static Date copy(Date date) {
        return date == null ? null : new Date(date.getTime());
    }

    /**
     * Delivers a push as the SDK does on receipt (the start command and tests call it): with push
     * enabled, the registered provider builds the notification, which is posted under the provider's
     * tag and id, then the app's receivers get ACTION_PUSH_RECEIVED.
     */
    public void deliverPush(Context context, PushMessage message) {
        AirshipNotificationProvider provider;
        synchronized (this) {
            if (!pushEnabled) {
                return;
            }
            provider = notificationProvider;
        }
        if (provider != null) {
            NotificationArguments arguments = provider.onCreateNotificationArguments(context, message);
            Notification notification = provider.onCreateNotification(context, arguments).getNotification();
            if (notification != null) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.notify(arguments.getNotificationTag(), arguments.getNotificationId(), notification);
                provider.onNotificationCreated(context, notification, arguments);
            }
        }
        context.sendBroadcast(new Intent(ACTION_PUSH_RECEIVED)
                .setPackage(context.getPackageName())
                .putExtra(EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle()));
    }
}
