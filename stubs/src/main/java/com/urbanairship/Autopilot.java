/* Stand-in for the Urban Airship SDK (not served here): only the members the app calls. */
package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Takes off with the Autopilot class the manifest names in the meta-data "com.urbanairship.autopilot"
 * (started by UrbanAirshipProvider, as the SDK does).
 */
public class Autopilot implements UAirship.OnReadyCallback {

    static final String AUTOPILOT_MANIFEST_KEY = "com.urbanairship.autopilot";

    public static void automaticTakeOff(Context context) {
        Context appContext = context.getApplicationContext();
        String className;
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            className = metaData == null ? null : metaData.getString(AUTOPILOT_MANIFEST_KEY);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (className == null) {
            return;
        }
        Autopilot autopilot;
        try {
            autopilot = (Autopilot) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Unable to create the autopilot " + className, e);
        }
        UAirship.takeOff(appContext, autopilot.createAirshipConfigOptions(appContext), autopilot);
    }

    @Override
    public void onAirshipReady(UAirship airship) {
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        // Gives options whose keys are all null, while the SDK's default gives null so that take
        // off reads airshipconfig.properties; here no properties file is read.
        return new AirshipConfigOptions.Builder().build();
    }
}
