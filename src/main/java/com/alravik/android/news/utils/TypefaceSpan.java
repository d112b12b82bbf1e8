/*
 * Loads the font once, when the span is made. It then sets that font on the paint both when text
 * is measured and when it is drawn, so line widths and breaks are worked out with the same font
 * that is drawn.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import androidx.annotation.FontRes;
import androidx.core.content.res.ResourcesCompat;

/**
 * Sets one of the app's font resources (R.font) on a stretch of text, keeping its size and colour.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    public TypefaceSpan(Context context, @FontRes int fontResId) {
        typeface = ResourcesCompat.getFont(context, fontResId);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // When getFont gave back no typeface, the paint keeps the one it already had.
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
