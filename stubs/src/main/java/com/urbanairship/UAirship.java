/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. No server: the
 * channel is never registered, pushes and in-app messages arrive only if something hands them in. */
package com.urbanairship;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.iam.InAppMessageManager;
import com.urbanairship.push.PushManager;

import java.util.ArrayList;
import java.util.List;

public class UAirship {

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static final Object lock = new Object();
    private static UAirship sharedAirship;
    private static Context applicationContext;
    private static final List<OnReadyCallback> pendingCallbacks = new ArrayList<>();

    private final AirshipConfigOptions airshipConfigOptions;
    private final AirshipChannel channel = new AirshipChannel();
    private final PushManager pushManager = new PushManager(channel);
    private final InAppMessageManager inAppMessagingManager = new InAppMessageManager();

    private UAirship(AirshipConfigOptions options) {
        airshipConfigOptions = options;
    }

    /** Called once by Autopilot (per Application): the instance is shared before readyCallback runs, then queued callbacks run. */
    static void takeOff(Context context, AirshipConfigOptions options, OnReadyCallback readyCallback) {
        List<OnReadyCallback> queued;
        UAirship airship;
        synchronized (lock) {
            // once per process: a test runner's new Application is a new process
            if (sharedAirship != null && applicationContext == context.getApplicationContext()) {
                return;
            }
            applicationContext = context.getApplicationContext();
            airship = new UAirship(options);
            sharedAirship = airship;
            queued = new ArrayList<>(pendingCallbacks);
            pendingCallbacks.clear();
        }
        // as the SDK does: the notification channel its notifications post on exists from take off
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = options.notificationChannel != null ? options.notificationChannel : "com.urbanairship.default";
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        if (readyCallback != null) {
            readyCallback.onAirshipReady(airship);
        }
        for (OnReadyCallback callback : queued) {
            callback.onAirshipReady(airship);
        }
    }

    public static UAirship shared() {
        synchronized (lock) {
            // The SDK also throws when take off has not begun, but blocks while take off is under
            // way; here the instance is set before any ready callback runs, so nothing waits.
            if (sharedAirship == null) {
                throw new IllegalStateException("Take off must be called before shared()");
            }
            return sharedAirship;
        }
    }

    /** Runs the callback now when flying, else once take off has happened. */
    public static void shared(OnReadyCallback callback) {
        UAirship airship;
        synchronized (lock) {
            airship = sharedAirship;
            if (airship == null) {
                pendingCallbacks.add(callback);
                return;
            }
        }
        // Runs the callback on the calling thread at once, where the SDK posts it to the main
        // looper and returns a Cancelable.
        callback.onAirshipReady(airship);
    }

    public static Context getApplicationContext() {
        synchronized (lock) {
            if (applicationContext == null) {
                throw new IllegalStateException("TakeOff must be called first.");
            }
            return applicationContext;
        }
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public AirshipChannel getChannel() {
        return channel;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public InAppMessageManager getInAppMessagingManager() {
        return inAppMessagingManager;
    }
}
