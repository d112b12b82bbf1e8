/* Stand-in for the Wireless Registry observer SDK (not served here): only the member the app calls. There are
 * no radios to scan on this machine, so no scan is started. */
package com.wirelessregistry.observersdk.observer;

import android.content.Context;

public final class ObserverJobService {

    private ObserverJobService() {
    }

    public static void startScans(Context context) {
    }
}
