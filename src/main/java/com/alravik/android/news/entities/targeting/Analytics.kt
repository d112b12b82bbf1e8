package com.alravik.android.news.entities.targeting

import com.alravik.android.content.Transformer

/**
 * An analytics value a targeting module reports (its type and value) when it shows.
 */
interface Analytics : Transformer<Map<String, Any>?, Analytics>
