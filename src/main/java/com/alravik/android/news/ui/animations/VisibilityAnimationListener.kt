/*
 * Attached as the listener of a view's property animation, it applies the chosen visibility when
 * that animation finishes.
 */
package com.alravik.android.news.ui.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Gives a view the visibility it should have once its animation ends (e.g. GONE after fading
 * out) and restores its alpha, so it shows fully the next time it is made visible.
 */
class VisibilityAnimationListener(private val view: View, private val visibilityAtEnd: Int) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.visibility = visibilityAtEnd
        view.alpha = 1f
        // A view reuses one property animator, so the listener is removed to keep later animations
        // from reapplying this visibility.
        view.animate().setListener(null)
    }
}
