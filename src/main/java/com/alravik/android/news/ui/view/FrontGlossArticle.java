package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

/**
 * The large card of galleries, videos and promoted stories: the standard card whose image takes
 * the card's shape (card type) and whose headline takes the style's size.
 */
public class FrontGlossArticle extends FrontArticle {

    /** Headline sizes (sp) of styles 0 (standard), 1 (lead) and 2 (gallery). */
    private static final float[] STYLE_TEXT_SIZES = {18f, 24f, 20f};

    private float imageHeightRatio = 9f / 16f;

    public FrontGlossArticle(Context context) {
        super(context);
    }

    /** A card built for one content: it reads the content's headline to accessibility at once. */
    public FrontGlossArticle(Context context, Content content) {
        super(context);
        if (content != null) {
            setContentDescription(content.getTitle());
        }
    }

    public FrontGlossArticle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(FrontContentViewModel data, IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener) {
        setData(data, iconStatusUpdateRegistrationListener, false);
    }

    public void setStyle(int style) {
        TextView headline = findViewById(R.id.main_text);
        if (headline != null && style >= 0 && style < STYLE_TEXT_SIZES.length) {
            headline.setTextSize(TypedValue.COMPLEX_UNIT_SP, STYLE_TEXT_SIZES[style]);
        }
    }

    /**
     * The card's image shape: 2 tall (4:3 portrait), -2 square-ish (3:4), -3 landscape full width
     * (9:16), and 16:9 for every other type.
     */
    public void setCardType(int cardType) {
        switch (cardType) {
            case 2:
                imageHeightRatio = 4f / 3f;
                break;
            case -2:
                imageHeightRatio = 3f / 4f;
                break;
            default:
                imageHeightRatio = 9f / 16f;
                break;
        }
        requestLayout();
    }

    /** Leaves room at the top for the toolbar drawn over the first card of a media front. */
    public void setPaddingForToolbar() {
        TypedValue value = new TypedValue();
        int toolbarHeight = 0;
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            toolbarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        setPadding(getPaddingLeft(), toolbarHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View image = findViewById(R.id.image);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (image != null && width > 0) {
            image.getLayoutParams().height = (int) (width * imageHeightRatio);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
