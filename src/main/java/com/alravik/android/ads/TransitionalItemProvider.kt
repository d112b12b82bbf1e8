/*
 * Builds a position table once, in the constructor, mapping each adapter position to an item index
 * or an ad marker; getCount, isAdPosition and getItem then read that table. For example, five
 * items with frequency 2, no first position and ads on give item0, item1, ad, item2, item3, ad,
 * item4, for a count of 7.
 */
package com.alravik.android.ads

import com.alravik.android.content.news.articles.entities.Content

/**
 * Lays out a gallery's (or an article pager's) items with transitional ads between them: the
 * first ad after [firstAdPosition] items (after [baseAdFrequency] items when that is not set),
 * then one after every [baseAdFrequency] further items. Ads only go between items, never after
 * the last one. With ads off or a frequency of 0 there are none. A non-zero [isBreakinGallery]
 * opens the gallery with an ad before its first item.
 */
class TransitionalItemProvider(
    items: List<Content>,
    isBreakinGallery: Int,
    firstAdPosition: Int,
    baseAdFrequency: Int,
    transitionalAdEnabled: Boolean
) {

    /** The items without ads, in order. */
    val originalContentItems: List<Content> = items

    /** For each position, the index of its item in [originalContentItems], or [AD] for an ad. */
    private val positions = ArrayList<Int>()

    init {
        // Ads need both the flag and a positive frequency, and the opening ad also needs at least
        // one item.
        val adsOn = transitionalAdEnabled && baseAdFrequency > 0
        if (adsOn && isBreakinGallery != 0 && items.isNotEmpty()) {
            positions.add(AD)
        }
        // A first position of zero or less falls back to the frequency.
        var nextAdAfter = if (firstAdPosition > 0) firstAdPosition else baseAdFrequency
        for (index in items.indices) {
            positions.add(index)
            val shown = index + 1
            // shown < items.size keeps an ad off the end: with 4 items and frequency 2 there is
            // one ad, after the second item.
            if (adsOn && shown == nextAdAfter && shown < items.size) {
                positions.add(AD)
                nextAdAfter += baseAdFrequency
            }
        }
    }

    /** Items and ads together. */
    fun getCount(): Int = positions.size

    /**
     * A position out of range is not an ad, because getOrNull gives null.
     */
    fun isAdPosition(position: Int): Boolean = positions.getOrNull(position) == AD

    /** The item at a position, or null at an ad position. */
    fun getItem(position: Int): Content? = positions[position].let { if (it == AD) null else originalContentItems[it] }

    private companion object {
        /**
         * -1 cannot collide with an item index, which is never negative.
         */
        const val AD = -1
    }
}
