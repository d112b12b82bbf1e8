/*
 * setData installs a pager adapter that builds a new gloss card for each page on demand, binds it
 * from the caller's adapter, and removes it when the pager drops the page. The style is read when
 * a page is built, so setStyle must come before pages are built to apply to every card. Each card
 * reports its clicks to the caller's click listener, together with its page position.
 */
package com.alravik.android.news.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.news.ui.view.frontmodule.IconStatusUpdateRegistrationListener;

/**
 * Several stories in one front cell, one gloss card per page; the style (0 small, 1 medium,
 * 2 large) sets the cards' headline size.
 */
public class MultiContentView extends ViewPager {

    public interface MultiContentAdapter {
        int getCount();

        FrontContentViewModel getViewModel(int position, Context context);

        MultiContentClickListener getMultiContentClickListener();
    }

    public interface MultiContentClickListener {
        void onShareClicked(View view, int position);

        void onContentClicked(View view, int position);

        void onSaveClicked(View view, int position);
    }

    private int style;

    public MultiContentView(Context context) {
        this(context, null);
    }

    public MultiContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gives each instance its own generated id, so several of these pagers on one screen do
        // not share an id.
        setId(View.generateViewId());
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setData(final MultiContentAdapter multiContentAdapter, final IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return multiContentAdapter.getCount();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                FrontGlossArticle card = new FrontGlossArticle(container.getContext());
                card.setStyle(style);
                // The view model for this position is built with the container's context.
                card.setData(multiContentAdapter.getViewModel(position, container.getContext()), iconStatusUpdateRegistrationListener);
                // Fetched once per page; each lambda captures the page position, so a card's
                // clicks always report the page it was built for.
                final MultiContentClickListener listener = multiContentAdapter.getMultiContentClickListener();
                card.setContentClickListener(v -> listener.onContentClicked(v, position));
                card.setShareClickListener(v -> listener.onShareClicked(v, position));
                card.setSaveClickListener(v -> listener.onSaveClicked(v, position));
                // The card must be added here, because destroyItem removes the returned object and
                // isViewFromObject matches it against the page view.
                container.addView(card);
                return card;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // The page key is the card itself, so a view matches only the card built for it.
                return view == object;
            }
        });
    }
}
