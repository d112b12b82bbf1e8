/*
 * Static helpers that check and request coarse location through the AndroidX compat classes. The
 * private constructor keeps the class from being instantiated.
 */
package com.alravik.android.news.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Location permission, which the weather module and local fronts use. The answer comes back to
 * the activity's onRequestPermissionsResult with the request code given here.
 */
public class PermissionsUtility {

    /** ALLOWED granted; DENIED refused this time; BLOCKED refused with "never ask again". */
    public enum PermissionState {
        ALLOWED,
        DENIED,
        BLOCKED
    }

    private PermissionsUtility() {
    }

    public static boolean hasLocationPermissions(Context context) {
        // Only coarse location is checked; the result is true just when ContextCompat reports
        // PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestLocationPermission(Activity activity, int requestCode) {
        // A null activity requests nothing, so no result callback follows.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity,
                    new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
        }
    }
}
