/*
 * Decides from the installed version code whether the app must or should update, and shows a
 * notice dialog pointing at the update URL. Both checks read the version through getVersionCode,
 * and the grace check reuses the expired check, so the two never hold at once.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.pm.PackageInfoCompat;

import com.alravik.android.news.entities.ForceUpgradeConfig;

/**
 * Compares this app's version code with the forced-upgrade config: below the minimum the version
 * is expired (it must update), below the recommended one it is in its grace period (it is asked to).
 */
public class ForcedUpdateUtility {

    private ForcedUpdateUtility() {
    }

    public static boolean isVersionExpired(Context context, ForceUpgradeConfig config) {
        return getVersionCode(context) < config.getMinimumVersionCode();
    }

    public static boolean isVersionInGracePeriod(Context context, ForceUpgradeConfig config) {
        // Example with minimum 100 and recommended 130: code 120 is in grace, 90 is expired and
        // not in grace, and 130 is neither.
        return !isVersionExpired(context, config) && getVersionCode(context) < config.getRecommendedVersionCode();
    }

    /**
     * The config's message with a button that opens its update URL, and one that dismisses it.
     */
    public static void showNoticeDialog(final Activity activity, final ForceUpgradeConfig config) {
        new AlertDialog.Builder(activity)
                .setMessage(config.getMessage())
                .setPositiveButton("UPDATE", (dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.getUpdateUrl())));
                    } catch (ActivityNotFoundException e) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("LATER", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static long getVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // An unresolvable package reads as 0, which any positive minimum treats as expired.
            return 0;
        }
    }
}
