/*
 * Turns a nested configuration map into a news-list row whose views are built at bind time. The
 * list item comes from build(). transform() fills the mutable fields from the map first, and turns
 * each subview entry into its own new ConfigurableViewImpl. onBind() then clears the row's
 * ViewGroup and draws the top-level plain or image content. After that it adds a vertical
 * container holding each subview's makeView() result. Every later step reads the fields set by
 * transform(), so transform() has to run before build() and onBind().
 */
package com.alravik.android.news.impl.targeting.templates

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat

import com.alravik.android.content.ui.FlexGlideImageView
import com.alravik.android.news.R
import com.alravik.android.news.adapter.SectionNewsListViewModel
import com.alravik.android.news.entities.targeting.Template.ConfigurableView
import com.alravik.android.news.impl.targeting.TransformUtil
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.ButtonViewAttributes
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.ConfigurableViewAttributes
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.ImageViewAttributes
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.PaddingViewAttributes
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.PlainViewAttributes
import com.alravik.android.news.impl.targeting.templates.configurable_attrs.TextViewAttributes
import com.alravik.android.news.ui.activity.ActivityDeepLink
import com.alravik.android.news.ui.view.model.NewsListViewModel
import com.alravik.android.news.utils.AnalyticsUtility
import com.alravik.android.news.utils.FrontUtils
import com.alravik.android.news.utils.PreferencesManager
import com.alravik.android.news.utils.Utils

import java.util.Locale

class ConfigurableViewImpl : ConfigurableView {
    /**
     * Chooses the branch in onBind(), makeView() and transform(); transform() throws if the map
     * leaves it null.
     */
    var type: String? = null
    var tapAction: String? = null
    var tapAnalytics: String? = null
    var backgroundColor: String? = null
    /**
     * Concrete subclass depends on type, and the casts in onBind()/makeView() assume that match
     * holds.
     */
    var additionalInfo: ConfigurableViewAttributes? = null
    var subviews: List<ConfigurableView>? = null

    override fun build(): NewsListViewModel.NewsListItem {
        // The row item carries this object itself, so the adapter can later call onBind() on it.
        return SectionNewsListViewModel.ConfigurableViewItem(
            31,
            this
        )
    }

    override fun onBind(itemView: View?) {
        itemView?.let {
            val context = it.context
            val viewGroup = it as ViewGroup
            // Item views can be recycled, so old children are removed before rebuilding; otherwise
            // views would pile up on each bind.
            viewGroup.removeAllViews()

            when(type) {
                "plain" -> {
                    // Background Color
                    backgroundColor?.let { color -> it.setBackgroundColor(parseColor(color)) }
                    // In night mode, any configured background color is replaced by the theme's
                    // standard background; with no color set, the view's background stays
                    // untouched.
                    if (PreferencesManager.getNightModeEnabled(context) && backgroundColor != null) {
                        it.setBackgroundColor(ContextCompat.getColor(context,
                            R.color.standard_background_color))
                    }

                    // Add Subviews if they exist
                    addSubviews(viewGroup)
                }
                "image" -> {
                    val attributes = additionalInfo as ImageViewAttributes
                    val imageView = FlexGlideImageView(context)

                    // Set image
                    imageView.setImageUrl(attributes.imageURL)

                    // Set aspect ratio
                    val ratio = attributes.aspectRatio.split("/")[1].toIntOrNull()
                    imageView.setHeightRatio(FrontUtils.dpToPx(context, ratio ?: 0))
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    viewGroup.addView(imageView)

                    // Add Subviews if they exist
                    addSubviews(viewGroup)
                }
                else -> throw IllegalArgumentException("Top Level of Configurable View can only be Plain or ImageView")
            }
        }
    }

    /**
     * Builds one child view for addSubviews(); an unknown type yields an empty View rather than
     * throwing.
     */
    override fun makeView(context: Context): View {
        return when(type) {
            "text", "actionText" -> {
                val textView = TextView(context)
                val attributes = additionalInfo as TextViewAttributes

                // Add Text
                if (type == "actionText") {
                    // Action text is parsed as HTML, and the link movement method makes its
                    // embedded links tappable, so it gets no row-level click listener below.
                    textView.movementMethod = LinkMovementMethod.getInstance()
                    textView.text = Utils.getTextFromHtml(attributes.text)
                    textView.setTextColor(ContextCompat.getColor(context,
                        R.color.usat_blue))
                } else {
                    textView.text = attributes.text
                }

                // Set text alignment
                when (attributes.alignment.lowercase(Locale.ROOT)) {
                    "left" -> textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                    "right" -> textView.textAlignment = View.TEXT_ALIGNMENT_VIEW_END
                    else -> textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                }

                // Set text style
                when (attributes.style) {
                    "title" -> {
                        TextViewCompat.setTextAppearance(textView,
                            R.style.configurableview_title)
                        // Set after the text appearance so this fixed sp size overrides whatever
                        // size the style defines.
                        textView.textSize = 22f
                    }
                    else -> {
                        TextViewCompat.setTextAppearance(textView,
                            R.style.configurableview_body)
                        textView.textSize = 15f
                    }
                }

                // Set OnClick (plain text views only)
                if (type == "text") {
                    // The listener is attached only when a tap action exists; without one the text
                    // is not clickable.
                    tapAction?.let {
                        textView.setOnClickListener(object: View.OnClickListener {
                            override fun onClick(view: View) {
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("usat://*.news.example/$tapAction"),
                                    context, ActivityDeepLink::class.java))
                            }
                        })
                    }
                }

                textView
            }
            "padding" -> {
                val attributes = additionalInfo as PaddingViewAttributes
                // The height is given in dp and converted to pixels; the width always fills the
                // parent, so this view only adds vertical space.
                val height = FrontUtils.dpToPx(context, attributes.height)
                val view = View(context)
                val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                view.layoutParams = params
                view
            }
            "image" -> {
                val imageView = FlexGlideImageView(context)
                val attributes = additionalInfo as ImageViewAttributes

                // Set image
                imageView.setImageUrl(attributes.imageURL)

                // Set aspect ratio
                val height = attributes.aspectRatio.split("/")[1].toIntOrNull()
                val heightDpAdj = FrontUtils.dpToPx(context, height ?: 0)
                val width = attributes.aspectRatio.split("/")[0].toIntOrNull()
                val widthDpAdj = FrontUtils.dpToPx(context, width ?: 0)

                imageView.setHeightRatio(heightDpAdj)
                imageView.setWidthRatio(widthDpAdj)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                // Set OnClick
                tapAction?.let {
                    imageView.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View) {
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("usat://*.news.example/$tapAction"),
                                context, ActivityDeepLink::class.java))
                        }
                    })
                }

                imageView
            }
            "button" -> {
                val button = Button(context)
                val attributes = additionalInfo as ButtonViewAttributes

                // Set text
                button.text =  attributes.text

                // Set Style
                when (attributes.style) {
                    "confirm" -> {
                        button.background = ContextCompat.getDrawable(context,
                            R.drawable.configurableview_confirm_button)
                        // Below API 23 only the deprecated Context-taking overload exists, so the
                        // call is chosen by SDK level; a style other than confirm or regular keeps
                        // the platform button look.
                        if (Build.VERSION.SDK_INT < 23) {
                            button.setTextAppearance(context, R.style.configurableview_confirm_button)
                        } else {
                            button.setTextAppearance(R.style.configurableview_confirm_button)
                        }
                    }
                    "regular" -> {
                        button.background = ContextCompat.getDrawable(context,
                            R.drawable.configurableview_regular_button)
                        if (Build.VERSION.SDK_INT < 23) {
                            button.setTextAppearance(context, R.style.configurableview_regular_button)
                        } else {
                            button.setTextAppearance(R.style.configurableview_regular_button)
                        }
                    }
                }

                // Set OnClick
                tapAction?.let {
                    button.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View) {
                            // The analytics event fires before navigation and only for a non-empty
                            // name; a null or empty tapAnalytics just navigates.
                            tapAnalytics?.let { eventName ->
                                if (eventName.isNotEmpty()) {
                                    AnalyticsUtility.trackGenericEvent(eventName, context)
                                }
                            }
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("usat://*.news.example/$tapAction"),
                                context, ActivityDeepLink::class.java))
                        }
                    })
                }
                button
            }
            else -> {
                View(context)
            }
        }
    }

    /**
     * No post-processing step can reject this view.
     */
    override fun postProcess(): Boolean {
        return true
    }

    override fun transform(input: Map<String, Any>): ConfigurableView {
        // Kept as a local function so TransformUtil.transform receives it together with the input
        // map and the class's simple name.
        val transform = fun(data: Map<String, *>) {
            // Type is read first because the additionalInfo branch below picks its attribute class
            // from it.
            data["type"]?.let { this.type = it as String }
            if (this.type == null) throw IllegalArgumentException("view type is not set")

            data["tapAction"]?.let {
                var tempTapAction = it as String
                if (tempTapAction.contains("usat://")) {
                    tempTapAction = tempTapAction.substring(tempTapAction.indexOf("usat://") + 7)
                }
                this.tapAction = tempTapAction
            }
            data["tapAnalytics"]?.let { this.tapAnalytics = it as String }
            data["backgroundColor"]?.let { this.backgroundColor = it as String }
            data["additionalInfo"]?.let { info ->
                val additionalInfoObject = when(this.type) {
                    "plain" -> PlainViewAttributes()
                    "image" -> ImageViewAttributes()
                    "button" -> ButtonViewAttributes()
                    "text" -> TextViewAttributes()
                    "padding" -> PaddingViewAttributes()
                    "actionText" -> TextViewAttributes()
                    else ->  {
                        null
                    }
                }

                // When the type has no attribute class, the elvis branch throws, so additionalInfo
                // is only ever set with a subclass matching type.
                additionalInfoObject?.let { this.additionalInfo = it.transform(info as Map<String, Any>) }
                    ?: let { throw IllegalArgumentException("view with out a type or type of ${this.type} in configurableview") }
            }
            data["subviews"]?.let {
                // Each subview map becomes a fresh instance, and the same type checks apply
                // recursively at every nesting depth.
                this.subviews = (it as MutableList<Any>).map { subviewData -> ConfigurableViewImpl().transform(subviewData as Map<String, Any>) }
            }
        }

        TransformUtil.transform(transform, input, this::class.java.simpleName)

        // Returns the same instance, now filled in, so callers can chain build() directly.
        return this
    }

    /**
     * Accepts "#RGB", "#RRGGBB" or "#RRGGBBAA" and returns a color int; any other length throws.
     */
    fun parseColor(rgbaHex: String): Int {
        return when (rgbaHex.length) {
            7 -> Color.parseColor(rgbaHex)
            // "#abc" becomes "#aabbcc" by doubling each digit after the '#'.
            4 -> Color.parseColor("#" + rgbaHex.substring(1).map { "$it$it" }.joinToString("")) // Adds second hex color char per digit
            // Color.parseColor expects alpha first, so "#11223344" is reordered to "#44112233".
            9 -> Color.parseColor(
                "#" + (rgbaHex.substring(7)  // pulls the last (alpha)
                        + rgbaHex.substring(1, 7)) // the color digits without the leading #
            ) // Moves the alpha to the front
            else -> throw IllegalArgumentException("Unknown color")
        }
    }

    /**
     * Does nothing without subviews. Otherwise it appends one vertical container after any content
     * already added, so an image row shows the image above the subviews.
     */
    private fun addSubviews(viewGroup: ViewGroup) {
        subviews?.let { views ->
            val container = LinearLayout(viewGroup.context)
            container.orientation = LinearLayout.VERTICAL
            // setPadding takes raw pixels, so this 50-pixel side inset is not scaled by screen
            // density, unlike the dp-converted sizes elsewhere.
            container.setPadding(50, 0, 50, 0)
            viewGroup.addView(container)

            views.forEach {
                // Children are added in list order; each one's layout comes from its own
                // makeView() branch.
                container.addView(it.makeView(viewGroup.context))
            }
        }
    }
}
