/*
 * Binds one front-page hero story to an inflated card: headline, tablet-only description, time,
 * top info, image, save and share icons and a content-type badge. init inflates the layout once
 * and caches the child views, then setData fills them from a FrontContentViewModel each time the
 * card is bound. setData resets visibility and colours in both branches, so a reused card shows no
 * state from an earlier story. Click listeners and the short-card headline style are applied
 * separately by callers.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alravik.android.content.news.articles.entities.Image
import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener
import com.alravik.android.news.ui.view.natives.FrontArticleTopInfoView
import com.alravik.android.news.usertracking.RealmDb
import com.alravik.android.news.utils.Utils

open class FrontBigStoryHeroArticle : FrameLayout {
	protected var save: SavedArticleIcon? = null
	protected var share: ImageView? = null
	protected var timeBottom: TextView? = null
	/**
	 * Property initializers run before a secondary constructor's body, so this is already set when
	 * init reads it.
	 */
	private var layoutResId = R.layout.front_big_story_hero_article
	private var mainText: FrontArticleHeadlineTextView? = null
	private var topInfo: FrontArticleTopInfoView? = null
	private var chatter: TextView? = null
	private var imageView: FlexGlideImageView? = null
	private var contentTypeImageView: IconButton? = null

	private var useTopicHat: Boolean = false

	constructor(context: Context) : super(context) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		init()
	}

	constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
		init()
	}

	/**
	 * Child lookups are nullable, and setData reaches them with safe calls, so an id missing from
	 * the layout just skips that part.
	 */
	private fun init() {
		inflate(context, layoutResId, this)

		useTopicHat = false
		mainText = findViewById<FrontArticleHeadlineTextView>(R.id.main_text)
		topInfo = findViewById<FrontArticleTopInfoView>(R.id.top_info)
		chatter = findViewById(R.id.chatter)
		timeBottom = findViewById(R.id.time2)
		imageView = findViewById<FlexGlideImageView>(R.id.image)
		save = findViewById<SavedArticleIcon>(R.id.icon_1)
		share = findViewById<ImageView>(R.id.icon_2)
		contentTypeImageView = findViewById<IconButton>(R.id.content_type_image)
	}

	/**
	 * Uses the 16_9 crop when the caller gives none.
	 */
	open fun setData(frontContentViewModel: FrontContentViewModel, listener: IconStatusUpdateRegistrationListener?, viewed: Boolean) {
		setData(frontContentViewModel, listener, viewed, "16_9")
	}

	fun setData(frontContentViewModel: FrontContentViewModel, listener: IconStatusUpdateRegistrationListener?, viewed: Boolean, defaultCropToUse: String?) {
		// The grey viewed colours apply only when the content was viewed and the viewed-content
		// feature is switched on.
		if (viewed && RealmDb.identifyViewedContentEnabled) {
			mainText?.setTextColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
			chatter?.setTextColor(ContextCompat.getColor(context, R.color.viewed_content_grey))
		} else {
			mainText?.setTextColor(ContextCompat.getColor(context, R.color.standard_prominent_text_color))
			chatter?.setTextColor(ContextCompat.getColor(context, R.color.front_article_chatter_text_color))
		}

		mainText?.setPromoContent(frontContentViewModel.isPromoContent)
		mainText?.text = frontContentViewModel.title
		val res = context.resources
		// Only tablets show the long description; on other devices the chatter view is removed
		// from layout.
		if (res.getBoolean(R.bool.isTablet)) {
			chatter?.visibility = View.VISIBLE
			chatter?.text = frontContentViewModel.getLongDescription()
		} else {
			chatter?.visibility = View.GONE
		}

		if (frontContentViewModel.time != null) {
			timeBottom?.visibility = View.VISIBLE
			timeBottom?.text = frontContentViewModel.time
			timeBottom?.contentDescription = Utils.getTalkbackTime(frontContentViewModel.time)
		} else {
			timeBottom?.visibility = View.GONE
		}
		topInfo?.setData(frontContentViewModel, useTopicHat, true)

		imageView?.visibility = View.VISIBLE
		// Image sources are tried in order: a positive module position hides the image, then an
		// Image object is used, with the given crop when there is one, then a URL string. When the
		// URL is null as well, setImage does nothing and the view keeps what it showed before.
		if (frontContentViewModel.sectionModulePosition > 0) {
			replaceImageWithPosition(frontContentViewModel.sectionModulePosition)
		} else if (frontContentViewModel.image != null) {
			if (defaultCropToUse != null) {
				setImage(frontContentViewModel.image, defaultCropToUse)
			} else {
				setImage(frontContentViewModel.image)
			}
		} else {
			setImage(frontContentViewModel.imageUrl)
		}

		// A saveIcon of -10 hides the save button. Otherwise the icon is set up with the story's
		// id, drawables and title, and registered with the listener for saved-article updates.
		if (frontContentViewModel.saveIcon == -10) {
			save?.visibility = View.GONE
		} else {
			save?.visibility = View.VISIBLE
			save?.init(frontContentViewModel.id, R.drawable.ic_fave_on_blue, R.drawable.ic_fave_off_gray, frontContentViewModel.title)
			save?.let { listener?.registerForSavedArticleUpdates(it) }
		}

		share?.setImageResource(frontContentViewModel.shareIcon)

		contentTypeImageView?.run {
			// NO_ICON hides the badge; any other value is passed to the IconButton together with
			// aux_text.
			if (frontContentViewModel.contentTypeIcon == FrontContentViewModel.NO_ICON) {
				visibility = View.GONE
			} else {
				visibility = View.VISIBLE
				val drawable = frontContentViewModel.contentTypeIcon
				val text = frontContentViewModel.aux_text
				setData(drawable, text)
			}
		}

	}

	fun setUseTopicHat(useTopicHat: Boolean) {
		this.useTopicHat = useTopicHat
	}

	fun setContentClickListener(onClickListener: OnClickListener?) {
		this.setOnClickListener(onClickListener)
	}

	fun setShareClickListener(onClickListener: OnClickListener?) {
		// Throws if the layout has no icon_2 view, as setSaveClickListener does for icon_1.
		share!!.setOnClickListener(onClickListener)
	}

	open fun setSaveClickListener(onClickListener: OnClickListener?) {
		save!!.setOnClickListener(onClickListener)
	}

	fun setImage(image: String?) {
		if (image != null) imageView?.setImageUrl(image)
	}

	fun setImage(image: Image?) {
		if (image != null) imageView?.setImage(image)
	}

	fun setImage(image: Image?, defaultCropToUse: String?) {
		if (image != null) imageView?.setImage(image, false, defaultCropToUse)
	}

	fun replaceImageWithPosition(position: Int) {
		imageView?.visibility = View.GONE
	}

	/**
	 * Uses the short-card dimension in pixels and its line limit in place of the layout's headline
	 * size.
	 */
	fun setIsShortCard() {
		mainText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimensionPixelSize(R.dimen.front_article_headline_short_text_size).toFloat())
		mainText?.maxLines = resources.getInteger(R.integer.front_article_headline_short_text_max_lines)
	}
}
