package com.alravik.android.news.entities

/**
 * A subscription product offered on the subscription screen: its store SKU, the offer it belongs
 * to, and optional title and promotional text that override the store's price texts.
 */
class IabSku(val sku: String,
             val category: IabCategory = IabCategory.GENERAL,
             val title: CharSequence? = null,
             val promoText: CharSequence? = null)
