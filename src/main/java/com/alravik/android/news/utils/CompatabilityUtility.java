/*
 * Sets an activity's requested orientation from its screen-size bucket: portrait for the small and
 * normal buckets, and the sensor when allowSensorOrientation is called.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Orientation rules by screen size: small and normal screens (phones) are held in portrait, larger
 * ones follow the sensor.
 */
public class CompatabilityUtility {

    private CompatabilityUtility() {
        throw new AssertionError();
    }

    private static boolean isSmallOrNormalScreen(Activity activity) {
        // Masking screenLayout leaves only the size bucket. Large, xlarge and undefined fall
        // outside the check, so those activities keep whatever orientation they had.
        int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size == Configuration.SCREENLAYOUT_SIZE_SMALL || size == Configuration.SCREENLAYOUT_SIZE_NORMAL;
    }

    public static void forcePortraitOrientationOnSmallAndNormal(Activity activity) {
        if (isSmallOrNormalScreen(activity)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Applies to every screen size, so calling it on a phone lifts the portrait lock.
     */
    public static void allowSensorOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
}
