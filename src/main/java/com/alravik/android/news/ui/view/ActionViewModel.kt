package com.alravik.android.news.ui.view

import android.view.View

/**
 * The content of an ActionViewTemplate: fills the template's views and sets their actions.
 */
interface ActionViewModel {
    fun bind(view: View)
}
