/*
 * Each hat pairs a segment string with the label shown for it; ForSubscribers has an empty segment
 * string.
 */
package com.alravik.android.news.utils.notification

/**
 * The hats a push notification can carry above its headline: the breaking news segment's label and
 * the label for premium stories ("Breaking | Subscribers" when both apply).
 */
enum class Hats(val segment: String, val title: String) {
    BreakingNews("breaking", "Breaking"),
    ForSubscribers("", "Subscribers")
}
