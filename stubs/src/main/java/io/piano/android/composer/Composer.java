/* Stand-in for the Piano Composer SDK (not served here): only the member the app calls. It keeps the
 * application id; no experience is fetched without the Piano server. */
package io.piano.android.composer;

import android.content.Context;

public final class Composer {

    private static String aid;
    private static boolean sandbox;

    private Composer() {
    }

    public static synchronized void init(Context context, String aid, boolean sandbox) {
        Composer.aid = aid;
        Composer.sandbox = sandbox;
    }
}
