/*
 * Draws one small circular image per page of a ViewPager. The image for the current page uses the
 * filled drawable and the others use the transparent one. setViewPager registers this view as the
 * pager's page-change listener and builds the images through notifyDataSetChanged. Later
 * selections reach onPageSelected, which restyles the existing images and then forwards the event.
 * Tapping an image moves the pager to the page stored in that image's tag, and an optional outer
 * listener receives each page event forwarded here.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.R;

import java.util.ArrayList;
import java.util.List;

public class CirclePageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener
{
    @SuppressWarnings("unusued")
    private static final String TAG = CirclePageIndicator.class.getSimpleName();

    /**
     * Each image carries its page index as an Integer tag set in notifyDataSetChanged. Images
     * exist only after a pager is attached, so pager is set whenever this runs.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pageIndex = (Integer) v.getTag();
            pager.setCurrentItem(pageIndex);
        }
    };

    private LinearLayout itemContainer;

    /**
     * Defaults for the selected and unselected images. The attribute-reading constructors may
     * replace them, while the single-argument constructor keeps them.
     */
    private int indicatorDrawable = R.drawable.page_indicator_circle;
    private int transparentIndicatorDrawable = R.drawable.page_indicator_circle_trans;

    private ViewPager pager;
    /**
     * Receives the events the pager delivers to this view, because setViewPager takes over the
     * pager's listener slot.
     */
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Matches the children of itemContainer in page order, so setCurrentItem can look up an image
     * by page position.
     */
    private List<ImageView> items;

    private Context context;
    private TypedArray attributes;

    public CirclePageIndicator(Context context) {
        super(context);
        this.context = context;
        setup();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Indexes 0 and 1 follow the order of the CirclePageIndicator styleable array, and a
        // missing attribute falls back to the field default. Recycling in finally returns the
        // TypedArray even if a read throws.
        attributes = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        try {
            indicatorDrawable = attributes.getResourceId(0, R.drawable.page_indicator_circle);
            transparentIndicatorDrawable = attributes.getResourceId(1, R.drawable.page_indicator_circle_trans);

        } finally {
            attributes.recycle();
        }

        this.context = context;
        setup();
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        attributes = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
        try {
            indicatorDrawable = attributes.getResourceId(0, R.drawable.page_indicator_circle);
            transparentIndicatorDrawable = attributes.getResourceId(1, R.drawable.page_indicator_circle_trans);
        } finally {
            attributes.recycle();
        }

        this.context = context;
        setup();
    }

    private void setup()
    {
        // Inflates the layout into this view, and that layout must contain the container looked up
        // next.
        inflate(getContext(), R.layout.view_pager_indicator, this);

        itemContainer = (LinearLayout) findViewById(R.id.pager_indicator_container);
        items = new ArrayList<ImageView>();
    }

    public void notifyDataSetChanged()
    {
        // Without a pager or adapter nothing is rebuilt, and any earlier images stay as they are.
        if (pager != null && (pager.getAdapter() != null))
        {
            // Clearing both the container and the list keeps them the same length before
            // rebuilding, so repeated calls do not pile up images.
            itemContainer.removeAllViews();
            items.clear();

            for (int i = 0; i < pager.getAdapter().getCount(); i++)
            {
                ImageView imageView = new ImageView(context);
                LayoutParams imageViewSize = new LayoutParams((int) getResources().getDimension(R.dimen.dpr_double_spacing),
                        (int) getResources().getDimension(R.dimen.dpr_double_spacing));

                int margin = (int) getResources().getDimension(R.dimen.dpr_single_spacing);
                imageViewSize.setMargins(margin, 0, margin, 0);
                imageView.setLayoutParams(imageViewSize);
                // Joins the two string resources around the one-based page number and the page
                // total. For index 2 of 5 pages it is the first string, then 3, then the second
                // string, then 5.
                imageView.setContentDescription(getResources().getString(R.string.currentPagePrefix) +
                        String.valueOf(i + 1) + getResources().getString(R.string.numberOfPagesPrefix) +
                        String.valueOf(pager.getAdapter().getCount()));

                if (i == pager.getCurrentItem())
                {
                    imageView.setImageResource(indicatorDrawable);
                }
                else
                {
                    imageView.setImageResource(transparentIndicatorDrawable);
                }
                imageView.setTag(i);
                imageView.setOnClickListener(itemClickListener);

                items.add(imageView);

                itemContainer.addView(imageView);
            }
        }
    }

    public ViewPager getViewPager()
    {
        return pager;
    }

    public void setViewPager(ViewPager viewPager)
    {
        pager = viewPager;
        // Replaces whatever listener the pager had, so outer code must register through
        // setOnPageChangeListener here to still get page events.
        pager.setOnPageChangeListener(this);

        notifyDataSetChanged();
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener()
    {
        return onPageChangeListener;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        onPageChangeListener = listener;
    }

    /**
     * Only swaps drawables on the images already built, so it expects items to hold at least as
     * many entries as the adapter count.
     */
    private void setCurrentItem(int position)
    {
        if (pager != null && (pager.getAdapter() != null))
        {
            int count = pager.getAdapter().getCount();

            for (int i = 0; i < count; i++)
            {
                ImageView imageView = items.get(i);
                if (imageView != null)
                {
                    if (i == position)
                    {
                        imageView.setImageResource(indicatorDrawable);
                    }
                    else
                    {
                        imageView.setImageResource(transparentIndicatorDrawable);
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        if (onPageChangeListener != null)
        {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        if (onPageChangeListener != null)
        {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // The indicator is updated before the outer listener hears of the selection.
        setCurrentItem(position);

        if (onPageChangeListener != null)
        {
            onPageChangeListener.onPageSelected(position);
        }
    }
}
