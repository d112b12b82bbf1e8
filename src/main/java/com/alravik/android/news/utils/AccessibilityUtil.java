/*
 * Two static switches over importantForAccessibility. One hides a single view together with all
 * its descendants from accessibility services. The other resets the activity's content root to
 * AUTO, so the system decides again for it and the views below.
 */
package com.alravik.android.news.utils;

import android.app.Activity;
import android.view.View;

/**
 * Keeps views out of the screen reader's reach while they must not be read (a hidden banner, the
 * front behind the onboarding) and lets the front be read again once onboarding is done.
 */
public class AccessibilityUtil {

    /**
     * Only static methods; no instances are made.
     */
    private AccessibilityUtil() {
    }

    public static void disableAccessibility(View view) {
        // A null view is ignored.
        if (view != null) {
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Makes the activity's content readable again (its root and everything under it).
     */
    public static void enableAccessibilityPostOnboarding(Activity activity) {
        if (activity == null) {
            return;
        }
        // A missing content view leaves everything as it is.
        View content = activity.findViewById(android.R.id.content);
        if (content != null) {
            content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }
}
