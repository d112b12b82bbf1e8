package com.alravik.android.news.staticvalues;

/**
 * <p>
 * Keys for intent extras, saved instance state and fragment arguments, and the fixed messages
 * that mark particular errors. Every key is distinct, so extras put under one never collide with
 * another.
 * </p>
 */
public final class StringTags {

    private StringTags() {
    }

    // Navigation extras and saved state
    public static final String SECTION = "com.alravik.android.news.SECTION";
    public static final String MODULE = "com.alravik.android.news.MODULE";
    public static final String DEEP_LINK = "com.alravik.android.news.DEEP_LINK";
    public static final String DEEP_LINK_TITLE = "com.alravik.android.news.DEEP_LINK_TITLE";
    public static final String FROM_INITIAL_LAUNCH = "com.alravik.android.news.FROM_INITIAL_LAUNCH";
    public static final String FROM_WIDGET_STORY = "com.alravik.android.news.FROM_WIDGET_STORY";
    public static final String SAME_ACTIVITY = "com.alravik.android.news.SAME_ACTIVITY";
    public static final String FORCED_TO_PORTRAIT = "com.alravik.android.news.FORCED_TO_PORTRAIT";
    public static final String ARTICLE_ID = "com.alravik.android.news.ARTICLE_ID";
    public static final String ASSET_ID = "com.alravik.android.news.ASSET_ID";
    public static final String SEARCH_RESULTS = "com.alravik.android.news.SEARCH_RESULTS";
    public static final String GENERIC_INT = "com.alravik.android.news.GENERIC_INT";
    public static final String DIALOG_FRAGMENT = "com.alravik.android.news.DIALOG_FRAGMENT";

    // Sharing
    public static final String SHARE_FROM = "com.alravik.android.news.SHARE_FROM";
    public static final String TWITTER_ONLY = "com.alravik.android.news.TWITTER_ONLY";
    public static final String VIDEO_PLAYLIST_SHARE = "com.alravik.android.news.VIDEO_PLAYLIST_SHARE";

    // Alerts (notification intents)
    public static final String ALERT_ID = "com.alravik.android.news.ALERT_ID";
    public static final String ALERT_IS_TOPICS_TYPE = "com.alravik.android.news.ALERT_IS_TOPICS_TYPE";
    public static final String ALERT_NOTIFICATION_ID = "com.alravik.android.news.ALERT_NOTIFICATION_ID";
    public static final String ALERT_TARGET_INTENT = "com.alravik.android.news.ALERT_TARGET_INTENT";
    public static final String ALERT_UA_BUNDLE = "com.alravik.android.news.ALERT_UA_BUNDLE";
    public static final String ALERT_ACTION_IS_DELETE = "com.alravik.android.news.ALERT_ACTION_IS_DELETE";

    // Exception messages that select a particular error dialog
    public static final String ERROR_TOO_MANY_LOCATIONS = "Too many weather locations";
    public static final String DOWNLOAD_FAILURES = "One or more downloads failed";
}
