/*
 * Lists the settings element kinds, each returned by exactly one concrete class from typeId, so
 * adding an element class means adding a constant here.
 */
package com.alravik.android.news.entities.settings

/**
 * The kind of a settings element, one per concrete PreferenceElement class; the settings lists
 * pick the row layout by it.
 */
enum class PrefType {
    PREFERENCE_SCREEN,
    TABBED_PREFERENCE_SCREEN,
    PREFERENCE_TAB,
    PREFERENCE_CATEGORY,
    SWITCH_PREFERENCE,
    ALERT_SWITCH_PREFERENCE,
    CHECK_BOX_PREFERENCE,
    TIME_PREFERENCE,
    EDIT_TEXT_PREFERENCE,
    LIST_PREFERENCE,
    ACTIVITY_ITEM,
    ACTION_ITEM,
    DIALOG_ITEM,
    LAWYERESE_ITEM,
}
