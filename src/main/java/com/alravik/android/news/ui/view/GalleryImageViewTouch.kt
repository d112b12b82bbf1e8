/*
 * Both url setters go through load, which skips the request when the hosting activity is already
 * destroyed and otherwise hands the url to Glide with this view as the target. Zoom callbacks from
 * the ImageViewTouch base, both during a gesture and after an animation, feed updateZoomState.
 * That method updates isZoomed and notifies the listener only when the slide changes between
 * fitted and zoomed.
 */
package com.alravik.android.news.ui.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase

/**
 * A zoomable fullscreen gallery slide: loads its image by url and tells a listener when the
 * slide goes from fitted to zoomed in and back.
 */
class GalleryImageViewTouch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ImageViewTouch(context, attrs, defStyle) {

    interface ZoomStateChangeListener {
        fun onZoomStateChanged(isZoomed: Boolean)
    }

    private var zoomStateChangeListener: ZoomStateChangeListener? = null
    /**
     * Written only by updateZoomState, so it mirrors the last zoom change seen, whether or not a
     * listener was set.
     */
    var isZoomed = false
        private set

    init {
        // Starts fitted, so the whole image shows before any zoom.
        displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
    }

    fun setZoomStateChangeListener(listener: ZoomStateChangeListener?) {
        zoomStateChangeListener = listener
    }

    fun setImageUrl(url: String?) {
        load(url, null)
    }

    /** Loads the gallery's first slide and logs, with the gallery id, when it is shown or fails. */
    fun setImageUrlTrackGallery(url: String?, galleryId: String?) {
        // Both callbacks only log and return false, so Glide still sets the image or handles the
        // failure itself.
        load(url, object : RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                Log.d(TAG, "gallery $galleryId: first slide failed to load", e)
                return false
            }

            override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                Log.d(TAG, "gallery $galleryId: first slide shown from $dataSource")
                return false
            }
        })
    }

    private fun load(url: String?, listener: RequestListener<Drawable>?) {
        // Walks through context wrappers to the activity; a context with no activity behind it
        // does not stop the load.
        val activity = findActivity(context)
        // Glide refuses a destroyed activity; the slide then stays empty.
        if (activity != null && activity.isDestroyed) return
        Glide.with(this).load(url).listener(listener).into(this)
    }

    override fun onZoom(scale: Float) {
        super.onZoom(scale)
        updateZoomState(scale)
    }

    override fun onZoomAnimationCompleted(scale: Float) {
        super.onZoomAnimationCompleted(scale)
        updateZoomState(scale)
    }

    private fun updateZoomState(scale: Float) {
        // Scales within a small margin above the minimum count as still fitted, so a zoom-out that
        // stops just above the minimum reports fitted.
        val zoomed = scale > minScale + ImageViewTouchBase.MIN_SCALE_DIFF
        // Only changes are reported: the many callbacks of one pinch at the same state notify
        // once.
        if (zoomed != isZoomed) {
            isZoomed = zoomed
            zoomStateChangeListener?.onZoomStateChanged(zoomed)
        }
    }

    /**
     * Unwraps recursively: an Activity is returned, a wrapper is searched through its base
     * context, and anything else ends with null.
     */
    private fun findActivity(context: Context?): Activity? = when (context) {
        is Activity -> context
        is ContextWrapper -> findActivity(context.baseContext)
        else -> null
    }

    private companion object {
        const val TAG = "GalleryImageViewTouch"
    }
}
