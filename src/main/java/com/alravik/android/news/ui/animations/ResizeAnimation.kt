package com.alravik.android.news.ui.animations

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

/**
 * This is an animation that will resize itself from a starting height to a
 * provided height.
 */
class ResizeAnimation
/**
 * @param view  view to be animated
 * @param targetHeight  target height of view.
 * @param startHeight starting height.
 */
(val view: View, val targetHeight: Int, val startHeight: Int) : Animation() {
    /**
     * Indicator whether user is limiting or extending height.
     */
    val isGrowing: Boolean = this.targetHeight > this.startHeight

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        val newHeight: Int
        if (this.isGrowing) {
            // Growing adds the height difference scaled by time to startHeight, e.g. start 100, target 300
            // at half time gives 200 and ends at 300.
            newHeight = (this.startHeight + (this.targetHeight - this.startHeight) * interpolatedTime).toInt()
        } else {
            // Shrinking subtracts the height difference scaled by time from startHeight, e.g. start 300, target 100
            // at half time gives 200 and ends at 100.
            newHeight = (this.startHeight - (this.startHeight - this.targetHeight) * interpolatedTime).toInt()
        }
        // Assumes the view already has layout params.
        this.view.layoutParams.height = newHeight
        this.view.requestLayout()
    }
}
