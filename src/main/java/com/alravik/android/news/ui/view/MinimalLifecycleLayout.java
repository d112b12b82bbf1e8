/*
 * Implements the same lifecycle interface it forwards to. Whoever drives this layout calls
 * onPause, onResume and onDestroy on it, and each call goes to the listener set most recently.
 * With no listener set every call does nothing, and replacing the listener stops calls to the old
 * one.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alravik.android.news.utils.MinimalLifecycleListener;

/**
 * A page container that passes the lifecycle calls it gets on to the view it holds (a flow article
 * that replaced an interstitial ad).
 */
public class MinimalLifecycleLayout extends FrameLayout implements MinimalLifecycleListener {

    /**
     * Null until set, and may be set back to null to stop forwarding.
     */
    private MinimalLifecycleListener lifecycleListener;

    public MinimalLifecycleLayout(Context context) {
        super(context);
    }

    public MinimalLifecycleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLifecycleListener(MinimalLifecycleListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    @Override
    public void onPause() {
        if (lifecycleListener != null) {
            lifecycleListener.onPause();
        }
    }

    @Override
    public void onResume() {
        if (lifecycleListener != null) {
            lifecycleListener.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (lifecycleListener != null) {
            lifecycleListener.onDestroy();
        }
    }
}
