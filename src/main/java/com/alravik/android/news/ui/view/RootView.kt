/*
 * Provides the root frame of a screen. Its one method walks the view's context down to the hosting
 * Activity and sets that window's status bar colour.
 */
package com.alravik.android.news.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Root of a screen's layout: holds the content and the views laid over it (modals, snackbars),
 * and colours the window's status bar for the screen.
 */
class RootView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setColorResIdForStatusBar(@ColorRes colorResId: Int) {
        var ctx = context
        // Unwraps wrappers such as a theme wrapper until it reaches an Activity or a context that
        // wraps nothing.
        while (ctx is ContextWrapper && ctx !is Activity) {
            ctx = ctx.baseContext
        }
        (ctx as? Activity)?.window?.statusBarColor = ContextCompat.getColor(context, colorResId)
    }
}
