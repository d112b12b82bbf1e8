package com.alravik.android.news.ui.view

import android.view.View

/** The model of a targeted template row: it fills the row's view each time the row is bound. */
interface ActionViewModel {
    fun bind(view: View)
}
