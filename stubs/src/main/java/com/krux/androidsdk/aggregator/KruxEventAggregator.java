/* Stand-in for the Krux (Salesforce DMP) SDK (not served here): only the members the app calls. Nothing is
 * sent: page views and events are dropped, with no server to take them. */
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;

public final class KruxEventAggregator {

    private KruxEventAggregator() {
    }

    public static void initialize(Context context, String configId, KruxSegments segmentsCallback, boolean debug,
                                  KruxConsentCallback consentCallback) {
    }

    public static void trackPageView(String pageUrl, Bundle pageAttributes, Bundle userAttributes) {
    }

    public static void fireEvent(String eventUid, Bundle attributes) {
    }

    public static void consentSetRequest(Bundle consentAttributes) {
    }
}
