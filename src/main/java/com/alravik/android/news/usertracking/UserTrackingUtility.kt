package com.alravik.android.news.usertracking

/**
 * The user tracking the application hands to its activities.
 */
interface UserTrackingUtility
