package com.alravik.android.news.staticvalues

// Unique identifiers for various notifications we display
const val TOPIC_ALERT_ID = 42
const val MANAGE_TOPICS_ALERT_ID = 44
const val MY_TOPICS_MAIN_ALERT_ID = 43
const val DIGEST_NOTIFICATION_ID = 45
const val MY_TOPICS_ACTION_ALERT_ID = 46
const val SCOREBOARD_NOTIFICATION_ID = 57293

private const val MISC_NOTIFICATION_ID_MIN = 500
private const val MISC_NOTIFICATION_MAX_ID = 1000
private const val CONTENT_NOTIFICATION_BASE = 0x10000
private const val CONTENT_NOTIFICATION_WRAP = 0x1000000
private var notificationCount = MISC_NOTIFICATION_ID_MIN

/**
 * Hashes long type content id into int type notification id range  (0x10000 - 0x100FFFF)
 * We avoid using IDs between 0-500 to avoid collisions between standalone notifications
 * and grouped notifications.
 */
fun toNotificationId(contentId: Long): Int {
    // A content id of 5 maps to 0x10005, and an id of 0x1000005 wraps to the same value.
    return ((contentId % CONTENT_NOTIFICATION_WRAP) + CONTENT_NOTIFICATION_BASE).toInt()
}

/**
 * Hashes string type content id into int type notification id range  (0x10000 - 0x100FFFF)
 * We avoid using IDs between 0-500 to avoid collisions between standalone notifications
 * and grouped notifications.
 */
fun toNotificationId(contentId: String): Int {
    // floorMod keeps negative hash codes in 0..0xFFFFFF, so the result always lies between 0x10000
    // and 0x100FFFF.
    return Math.floorMod(contentId.hashCode(), CONTENT_NOTIFICATION_WRAP) + CONTENT_NOTIFICATION_BASE
}

/**
 * The first call returns 501. After 1000 the count wraps back to 500, so ids cycle through
 * 500..1000 and stay clear of the fixed ids above.
 */
fun nextNotificationId(): Int {
    if (notificationCount == MISC_NOTIFICATION_MAX_ID) {
        notificationCount = MISC_NOTIFICATION_ID_MIN
    } else {
        notificationCount++
    }
    return notificationCount
}
