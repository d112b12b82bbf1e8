/*
 * Callbacks a page implements to follow its host's pause, resume and destroy.
 */
package com.alravik.android.news.utils;

/**
 * The part of an activity's lifecycle that pager pages and their ads follow.
 */
public interface MinimalLifecycleListener {
    void onPause();

    void onResume();

    void onDestroy();
}
