/*
 * Keeps one mode and reapplies it to every child's layout params, both when the mode changes and
 * when a child is added, so later children match the current mode. setParamountMode also toggles
 * the layout's own visibility and requests a layout so the new params take effect.
 */
package com.alravik.android.ads.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds a front ad and shapes it for the kind of ad that came back: a Paramount (full width,
 * tall) ad fills the width, a poster ad keeps its own size centred, a collapsed slot takes no room.
 */
public class ParamountLayout extends FrameLayout {

    public enum ParamountMode {
        PARAMOUNT,
        POSTER,
        COLLAPSE
    }

    /** The mode a front slot starts in until its ad reports back, by front layout. */
    public static final ParamountMode DEFAULT_PARAMOUNT_MODE_SINGLECOLUMN = ParamountMode.POSTER;
    public static final ParamountMode DEFAULT_PARAMOUNT_MODE_MULTICOLUMN = ParamountMode.POSTER;

    /**
     * Starts as POSTER, and a null mode passed later also means POSTER.
     */
    private ParamountMode paramountMode = ParamountMode.POSTER;

    public ParamountLayout(Context context) {
        super(context);
    }

    public ParamountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamountMode getParamountMode() {
        return paramountMode;
    }

    public void setParamountMode(ParamountMode mode) {
        paramountMode = mode != null ? mode : ParamountMode.POSTER;
        // COLLAPSE hides the whole layout with GONE, so it takes no room; either other mode makes
        // it visible again.
        setVisibility(paramountMode == ParamountMode.COLLAPSE ? View.GONE : View.VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            applyMode(getChildAt(i));
        }
        requestLayout();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A new child takes the current mode, even before any setParamountMode call.
        applyMode(child);
    }

    private void applyMode(View child) {
        LayoutParams params = (LayoutParams) child.getLayoutParams();
        // Children without layout params are left as they are.
        if (params == null) {
            return;
        }
        // PARAMOUNT stretches the child across the width, while POSTER and COLLAPSE wrap it and
        // centre it.
        if (paramountMode == ParamountMode.PARAMOUNT) {
            params.width = LayoutParams.MATCH_PARENT;
            params.gravity = android.view.Gravity.NO_GRAVITY;
        } else {
            params.width = LayoutParams.WRAP_CONTENT;
            params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        }
    }
}
