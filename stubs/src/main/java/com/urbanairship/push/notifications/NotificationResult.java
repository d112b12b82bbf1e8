/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship.push.notifications;

import android.app.Notification;

public class NotificationResult {

    private final Notification notification;

    private NotificationResult(Notification notification) {
        this.notification = notification;
    }

    public static NotificationResult notification(Notification notification) {
        return new NotificationResult(notification);
    }

    public Notification getNotification() {
        return notification;
    }
}
