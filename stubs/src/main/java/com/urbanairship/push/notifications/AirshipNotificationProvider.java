/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls; the app's provider
 * subclasses it and supplies all three steps. */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.PushMessage;

/**
 * Abstract here, with no default for any step; in the Airship SDK this provider is a concrete
 * class that builds the notification itself.
 */
public abstract class AirshipNotificationProvider {

    protected final Context context;
    protected final AirshipConfigOptions configOptions;

    public AirshipNotificationProvider(Context context, AirshipConfigOptions configOptions) {
        this.context = context;
        this.configOptions = configOptions;
    }

    public abstract NotificationArguments onCreateNotificationArguments(Context context, PushMessage message);

    public abstract NotificationResult onCreateNotification(Context context, NotificationArguments arguments);

    public abstract void onNotificationCreated(Context context, Notification notification, NotificationArguments arguments);
}
