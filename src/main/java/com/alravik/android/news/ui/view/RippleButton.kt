/*
 * Button whose background is always wrapped in, or reconfigured as, a ripple that uses a stored
 * color and mask. The color and mask come from XML, with defaults when absent. setRippleColor and
 * setMask update both the stored value and the current ripple, so later background changes keep
 * them.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.alravik.android.news.R

class RippleButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatButton(context, attrs, defStyle) {

    private var rippleColor: Int
    private lateinit var rippleDrawable: RippleDrawable
    private var mask: Drawable?

    init {
        val attributes = context.obtainStyledAttributes(
                attrs, R.styleable.RippleButton, defStyle, 0)

        // Index 1 is the ripple color; without it the dark-background ripple color is used.
        rippleColor = attributes.getColor(
                1,
                ContextCompat.getColor(context, R.color.ripple_color_dark_background))

        // Index 0 is the mask; when it is absent the pill-shaped mask is loaded.
        this.mask = attributes.getDrawable(0)
        if (this.mask == null) {
            this.mask = resources.getDrawable(R.drawable.pill_button_ripple_mask)
        }

        rippleDrawable = RippleDrawable(
                ColorStateList.valueOf(rippleColor),
                background, mask)

        background = rippleDrawable
    }

    override fun setBackground(background: Drawable?) {
        // An existing ripple is reused but recolored and given the stored mask, so its content
        // layer is kept.
        if (background is RippleDrawable) {
            (background as RippleDrawable?)!!.setColor(ColorStateList.valueOf(rippleColor))
            (background as RippleDrawable?)!!.setDrawableByLayerId(android.R.id.mask, mask)
            rippleDrawable = background
            super.setBackground(background)
        } else {
            // Any other drawable, or null, becomes the content of a new ripple, which is
            // remembered for later color or mask changes.
            super.setBackground(RippleDrawable(
                    ColorStateList.valueOf(rippleColor),
                    background, mask)
                    .apply { rippleDrawable = this })
        }
    }

    fun setRippleColor(color: Int) {
        rippleColor = color
        rippleDrawable.setColor(ColorStateList.valueOf(color))
    }

    fun setMask(mask: Drawable) {
        this.mask = mask
        rippleDrawable.setDrawableByLayerId(android.R.id.mask, mask)
    }
}
