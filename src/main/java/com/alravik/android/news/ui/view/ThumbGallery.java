/*
 * Gallery whose getCurrentPosition returns the horizontal scroll offset that Gallery computes, not
 * an item index.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class ThumbGallery extends Gallery {

    public ThumbGallery(Context context) {
        super(context);
    }

    public ThumbGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCurrentPosition() {
        return super.computeHorizontalScrollOffset();
    }
}
