/* Stand-in for the Urban Airship SDK (not served here): the activity a notification's wrapped intent opens;
 * it sends on the app's own content (or delete) intent and closes. */
package com.urbanairship.push;

import android.app.Activity;
import android.app.PendingIntent;
import android.os.Bundle;

public class NotificationProxyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PendingIntent target = getIntent().getParcelableExtra("com.urbanairship.push.EXTRA_NOTIFICATION_CONTENT_INTENT");
        if (target == null) {
            target = getIntent().getParcelableExtra("com.urbanairship.push.EXTRA_NOTIFICATION_DELETE_INTENT");
        }
        if (target != null) {
            try {
                target.send();
            } catch (PendingIntent.CanceledException ignored) {
                // the app cancelled it: nothing to open
            }
        }
        finish();
    }
}
