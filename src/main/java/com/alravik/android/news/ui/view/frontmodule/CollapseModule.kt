/*
 * Fills a front slot with nothing: a new GONE view on each call, with no content type and no
 * updates.
 */
package com.alravik.android.news.ui.view.frontmodule

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.alravik.android.news.ui.view.Front

/** An empty cell, for a grouping slot whose module type the app does not show. */
class CollapseModule : Front.FrontModule() {

    /**
     * GONE rather than INVISIBLE, so the slot takes no layout space.
     */
    override fun getView(parent: ViewGroup): View = View(parent.context).apply { visibility = View.GONE }

    override fun getType(): Type = Type.NONE

    override fun update(context: Context) {}
}
