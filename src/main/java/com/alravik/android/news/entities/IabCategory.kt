/*
 * Two offer categories; an IabSku is GENERAL unless it is built with RETARGET.
 */
package com.alravik.android.news.entities

/**
 * The offer a subscription SKU belongs to: the general one, or the one for former subscribers.
 */
enum class IabCategory {
    GENERAL,
    RETARGET,
}
