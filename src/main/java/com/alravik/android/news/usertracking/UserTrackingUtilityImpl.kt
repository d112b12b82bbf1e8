package com.alravik.android.news.usertracking

/**
 * Page views and viewed content are recorded through [RealmDb]; this is the application's handle.
 */
class UserTrackingUtilityImpl : UserTrackingUtility
