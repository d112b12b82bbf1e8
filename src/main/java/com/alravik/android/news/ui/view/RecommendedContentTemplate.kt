package com.alravik.android.news.ui.view

/**
 * What a recommendation request fills: the article adapters receive it back with the Taboola
 * answer in setRecommendedContentData (null when the placeholders of the list are filled).
 */
interface RecommendedContentTemplate
