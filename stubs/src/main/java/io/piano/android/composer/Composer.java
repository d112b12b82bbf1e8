/* Stand-in for the Piano Composer SDK (not served here): only the member the app calls. Without the Piano
 * server there is no experience to fetch, so init sets up nothing. */
package io.piano.android.composer;

import android.content.Context;

public final class Composer {

    private Composer() {
    }

    public static void init(Context context, String aid, boolean sandbox) {
    }
}
