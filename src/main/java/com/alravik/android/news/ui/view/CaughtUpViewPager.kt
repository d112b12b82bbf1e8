/*
 * Shows ViewPager pages with their neighbours visible in the side padding, enlarging the centered
 * page and optionally fading the others. The pager registers itself as its own page transformer,
 * so transformPage runs for each page on every scroll step, using values set in the constructor
 * and through the setters. Scaling and page padding only happen while animation is enabled and the
 * page margin is positive.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.alravik.android.news.R
import com.alravik.android.news.utils.FrontUtils
import kotlin.math.abs
import kotlin.math.max

/**
 * Sets the margin between pages, scales the current page and fades out adjacent ones
 */
class CaughtUpViewPager : ViewPager, ViewPager.PageTransformer {

	// Renamed getter avoids clashing with ViewPager.getPageMargin(): int
	@get:JvmName("getPageMargin_2")
	var pageMargin: Int? = null
	private var fadeFactor = 0.5f

	private var fadeEnabled: Boolean = false
	private var animationEnabled: Boolean = false

	/**
	 * Zero means not yet captured: transformPage stores the first position it sees strictly
	 * between 0 and 1, and that value serves both as the centered page's position and as its extra
	 * scale, so 0.2 gives the centered page a scale of 1.2.
	 */
	private var maxScale = 0f
	private var viewPadding = 0

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		// Turning off clipping lets neighbouring pages draw into the side padding, so they show
		// beside the current page.
		clipChildren = false
		clipToPadding = false
		overScrollMode = View.OVER_SCROLL_NEVER
		setPageTransformer(false, this)
		offscreenPageLimit = 2
		pageMargin = FrontUtils.dpToPx(context, context.resources.getInteger(R.integer.caught_up_page_margin))
		viewPadding = FrontUtils.dpToPx(context, 15)
		pageMargin?.let {
			val padding = it
			setPadding(padding, viewPadding, padding, viewPadding)
		}
	}

	fun setAnimationEnabled(enable: Boolean) {
		animationEnabled = enable
	}

	fun setFadeEnabled(fadeEnabled: Boolean) {
		this.fadeEnabled = fadeEnabled
	}

	fun setFadeFactor(fadeFactor: Float) {
		this.fadeFactor = fadeFactor
	}

	override fun setPageMargin(marginPixels: Int) {
		pageMargin = marginPixels
		pageMargin?.let { setPadding(it, it, it, it) }
	}

	override fun transformPage(page: View, position: Float) {
		pageMargin?.let {
			val margin = it
			// This return leaves transformPage itself, so pages keep their scale and alpha;
			// otherwise a margin of 30 px gives each page 10 px of side padding.
			if (margin <= 0 || !animationEnabled) return

			val padding = margin / 3
			page.setPadding(padding, viewPadding, padding, viewPadding)
		}

		if (maxScale == 0f && position > 0f && position < 1f) maxScale = position

		val offset = position - maxScale
		val absOffset = abs(offset)
		when {
			offset <= -1f || offset >= 1f -> { // current page off-screen
				if (fadeEnabled) page.alpha = fadeFactor
			}
			offset == 0f -> {
				page.scaleX = 1 + maxScale
				page.scaleY = 1 + maxScale
				page.alpha = 1f
			}
			else -> {
				val oneMinusAbsOffset = 1 - absOffset
				// Scale shrinks linearly toward 1 with distance: maxScale 0.2 and offset 0.5 give
				// 1.1.
				page.scaleX = 1 + maxScale * oneMinusAbsOffset
				page.scaleY = 1 + maxScale * oneMinusAbsOffset
				// The alpha never drops below fadeFactor: an offset of 0.7 with fadeFactor 0.5
				// gives max(0.5, 0.3) = 0.5.
				if (fadeEnabled) page.alpha = max(fadeFactor, oneMinusAbsOffset)
			}
		}
	}
}
