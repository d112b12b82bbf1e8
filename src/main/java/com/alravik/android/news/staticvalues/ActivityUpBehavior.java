package com.alravik.android.news.staticvalues;

/**
 * What the action bar's up button does in an activity: go back, run the activity's own up
 * handling, or nothing (settings screens).
 */
public enum ActivityUpBehavior {
    BACK,
    CUSTOM,
    SETTINGS
}
