/*
 * Declares the read-only shape of a config topic offered to the reader.
 */
package com.alravik.android.news.entities.topics

/**
 * A topic offered to the reader to follow, as listed in the app config (suggested, trending and
 * featured topics). Topics are told apart by id.
 */
interface SuggestedTopic {
    val id: String
    val displayName: String
    /** Label shown above a trending topic's headline; null when the config gives none. */
    val hat: String?
}
