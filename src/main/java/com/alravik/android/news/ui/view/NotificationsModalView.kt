/*
 * Presents a two-button prompt whose wording depends on whether notifications are already enabled,
 * a choice fixed by the constructor argument. All views are looked up and their text filled in
 * during init, so the modal is ready once constructed. Each button first calls the optional
 * ModalClickListener, then fades the view out and detaches it from its parent. Touches elsewhere
 * on the modal are absorbed so they do not reach the content beneath.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.alravik.android.news.R

class NotificationsModalView(context: Context, val notificationsEnabled: Boolean) : FrameLayout(context) {
    private lateinit var header: TextView
    private lateinit var description: TextView
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button

    /**
     * May stay null; the buttons then just close the modal.
     */
    private var modalClickListener: ModalClickListener? = null

    init {
        inflate(context, R.layout.notifications_modal_view, this)
        header = findViewById(R.id.header)
        description = findViewById(R.id.description)
        positiveButton = findViewById(R.id.positive_button)
        negativeButton = findViewById(R.id.negative_button)

        // The listener runs before the fade-out starts, while the view is still attached.
        positiveButton.setOnClickListener {
            modalClickListener?.onPositiveButtonClick()
            closeCurrentView()
        }

        negativeButton.setOnClickListener {
            modalClickListener?.onNegativeButtonClick()
            closeCurrentView()
        }

        setConsumeAllTouchEvents()
        // Must come after the lookups above, since updateText writes to the lateinit views.
        updateText()
    }

    /**
     * Picks one of two string sets; for example, with notificationsEnabled true, all four labels
     * come from the notifications_enabled resources.
     */
    private fun updateText() {
        if (notificationsEnabled) {
            header.text = resources.getString(R.string.notifications_enabled_header)
            description.text = resources.getString(R.string.notifications_enabled_description)
            positiveButton.text = resources.getString(R.string.notifications_enabled_positive_button)
            negativeButton.text = resources.getString(R.string.notifications_enabled_negative_button)
        } else {
            header.text = resources.getString(R.string.notifications_disabled_header)
            description.text = resources.getString(R.string.notifications_disabled_description)
            positiveButton.text = resources.getString(R.string.notifications_disabled_positive_button)
            negativeButton.text = resources.getString(R.string.notifications_disabled_negative_button)
        }
    }

    fun setListener(modalClickListener: ModalClickListener) {
        this.modalClickListener = modalClickListener
    }

    interface ModalClickListener {
        fun onPositiveButtonClick()
        fun onNegativeButtonClick()
    }

    /**
     * Intercept touch events inside this view to prevent them from being handled by other layouts underneath.
     */
    private fun setConsumeAllTouchEvents() {
        setOnTouchListener { _, _ ->
            true // first block the touch event
        }
    }

    /**
     * Detaching waits for onAnimationEnd so the fade-out is seen, and the parent check skips
     * removal if the view has already been detached.
     */
    private fun closeCurrentView() {
        val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                if (parent != null) {
                    (parent as ViewGroup).removeView(this@NotificationsModalView)
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        this.startAnimation(animation)
    }
}
