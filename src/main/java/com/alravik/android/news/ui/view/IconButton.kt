/*
 * Compound button that shows an image, a title or both. The view is built from the icon_button
 * layout. On creation it reads an optional drawable and title from XML attributes and passes them
 * to the nullable setData, which hides whichever is missing. The other setters each force a fixed
 * combination: the resource-plus-title setData shows both, the title-only setData hides the icon,
 * and the image setters hide the title.
 */
package com.alravik.android.news.ui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.alravik.android.content.ui.GlideImageView
import com.alravik.android.news.R

class IconButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var icon: GlideImageView
    private lateinit var title: TextView

    private var drawable: Drawable? = null
    private var titleString: String? = null

    private lateinit var layout: LinearLayout

    init {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        inflate(context, R.layout.icon_button, this)

        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title)

        layout = findViewById(R.id.layout)

        if (attrs != null) {
            // Indices 0 and 1 are positions in the IconButton styleable array, not attribute ids;
            // recycle runs in finally so the array is returned even if reading throws.
            val array = context.obtainStyledAttributes(attrs, R.styleable.IconButton)
            try {
                drawable = array.getDrawable(0)
                titleString = array.getString(1)

            } finally {
                array.recycle()
            }
        }
        // When built from code with no attributes, both values stay null, so icon and title start
        // hidden until a setter is called.
        setData(drawable, titleString)
    }

    /**
     * Accepts a drawable and a title
     *
     *
     * Whichever of the two is null gets hidden
     *
     *
     * @param iconSource
     * @param buttonTitle
     */
    fun setData(iconSource: Drawable?, buttonTitle: String?) {

        if (buttonTitle == null) {
            title.visibility = View.GONE
        } else {
            title.visibility = View.VISIBLE
            title.text = buttonTitle
        }
        if (iconSource == null) {
            icon.visibility = View.GONE
        } else {
            icon.visibility = View.VISIBLE
            icon.setImageDrawable(iconSource)
        }
    }

    /**
     * Always shows both parts, since neither argument can be null here.
     */
    fun setData(iconSource: Int, buttonTitle: String) {
        title.visibility = View.VISIBLE
        icon.visibility = View.VISIBLE
        icon.setImageResource(iconSource)
        title.text = buttonTitle
    }

    fun setData(buttonTitle: String) {
        icon.visibility = View.GONE
        title.visibility = View.VISIBLE
        title.text = buttonTitle
    }

    fun setImageUrl(iconURL: String) {
        title.visibility = View.GONE
        icon.visibility = View.VISIBLE
        // Loading the URL is left to GlideImageView; the title is hidden even if it was set
        // before.
        icon.setImageUrl(iconURL)
    }

    fun setImageResource(icon: Int) {
        title.visibility = View.GONE
        this.icon.visibility = View.VISIBLE
        this.icon.setImageResource(icon)
    }

}
