/*
 * Reads and writes vendor and group consent statuses as ints in a private "consent" preferences
 * file, keyed by the vendor or group id. A status is resolved in two steps: the vendor's own entry
 * first, then the advertising tools group. The opt-out flag is kept apart, in the preferences from
 * PreferencesSynchKeeper, under a key that the content module reads.
 */
package com.alravik.android.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;

/**
 * The user's consent to the ad and tracking vendors (the "Do not sell" choice), kept in
 * preferences. A vendor without a status of its own follows the advertising tools group it belongs
 * to; with neither stored, its status is NOT_DETERMINED, which the SDK gates treat as not denied.
 */
public class ConsentService {

    /**
     * -1 is also the default for a missing key, so storing NOT_DETERMINED is the same as storing
     * nothing.
     */
    public static final int NOT_DETERMINED = -1;
    public static final int DENIED = 0;
    public static final int GRANTED = 1;

    public static final String ADVERTISING_TOOLS = "advertising_tools";
    public static final String ADJUST_ID = "adjust";
    public static final String KRUX_ID = "krux";
    public static final String COMSCORE_ID = "comscore";

    private static final String PREFS_NAME = "consent";
    // read by content's PreferencesManager.getIsOneTrustOptedOut
    private static final String OPTED_OUT_KEY = "Preferences.ONETRUST_OPTED_OUT";

    private ConsentService() {
        // Static-only, so even a reflective call to the constructor fails.
        throw new AssertionError();
    }

    /**
     * Loads the stored statuses, so the SDK gates at start read them without waiting on the disk.
     */
    public static void init(Context context) {
        prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        // Always goes through the application context, so any context a caller passes reaches the
        // same file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int authorizationStatus(Context context, String vendorId) {
        int status = prefs(context).getInt(vendorId, NOT_DETERMINED);
        // For example, krux unset with the group stored as DENIED gives DENIED, while a stored
        // vendor status of GRANTED wins over the group.
        return status != NOT_DETERMINED ? status : authorizationStatusForGroupId(context, ADVERTISING_TOOLS);
    }

    public static int authorizationStatusForGroupId(Context context, String groupId) {
        return prefs(context).getInt(groupId, NOT_DETERMINED);
    }

    /**
     * Records the user's choice for a vendor or a group id.
     */
    public static void setAuthorizationStatus(Context context, String id, int status) {
        // Setting ADVERTISING_TOOLS changes the result for every vendor without a status of its
        // own. apply writes to disk in the background, but later reads see the value at once.
        prefs(context).edit().putInt(id, status).apply();
    }

    public static void optOut(Context context) {
        setOptedOut(context, true);
    }

    public static void optIn(Context context) {
        setOptedOut(context, false);
    }

    private static void setOptedOut(Context context, boolean optedOut) {
        // Writes to a different preferences file than the statuses and leaves every vendor status
        // as it is.
        PreferencesSynchKeeper.getSharedPreferences(context).edit().putBoolean(OPTED_OUT_KEY, optedOut).apply();
    }
}
