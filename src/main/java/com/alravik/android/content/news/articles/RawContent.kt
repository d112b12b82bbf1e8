package com.alravik.android.content.news.articles

/**
 * An asset as the content API sent it, before any mapping to entities.
 */
typealias RawContent = Map<*, *>
