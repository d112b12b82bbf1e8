/*
 * Presents an array of content items as a swipeable MultiContentView with a CirclePageIndicator.
 * The Style chosen at construction becomes an integer style for the view. An inner adapter serves
 * view models and click handlers from the contents array and headline overrides. Clicks are
 * forwarded to the news list click listener with the item at the tapped position.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.view.CirclePageIndicator;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.ui.view.MultiContentView;

public class MultiContentModule extends Front.FrontModule {

    public enum Style {
        LARGE,
        MEDIUM,
        SMALL
    }

    /**
     * Integer passed to setStyle: LARGE is 2, MEDIUM 1, SMALL 0; the initial 1 stays if no case
     * matches.
     */
    private int multiContentViewStyle = 1;

    private Content[] contents;
    private LongSparseArray<String> frontHeadlines;

    private MultiContentView.MultiContentAdapter multiContentAdapter;
    private IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener;

    public MultiContentModule(Content[] contents,
                              LongSparseArray<String> frontHeadlines,
                              Style style,
                              IconStatusUpdateRegistrationListener iconStatusUpdateRegistrationListener,
                              NewsListFragment.NewsListClickListener newsListClickListener) {
        super(newsListClickListener);
        this.contents = contents;
        this.frontHeadlines = frontHeadlines;
        this.iconStatusUpdateRegistrationListener = iconStatusUpdateRegistrationListener;

        switch (style) {
            case LARGE:
                multiContentViewStyle = 2;
                break;
            case MEDIUM:
                multiContentViewStyle = 1;
                break;
            case SMALL:
                multiContentViewStyle = 0;
                break;
            default:
        }

        // One adapter is shared by every view that getView builds.
        multiContentAdapter = new MultiContentAdapter();
    }

    @Override
    public View getView(ViewGroup parent) {
        // Each call builds a new frame, pager and indicator, so views from earlier calls are not
        // reused.
        FrameLayout frameLayout = new FrameLayout(parent.getContext());

        MultiContentView multiContentView = new MultiContentView(frameLayout.getContext());
        multiContentView.setStyle(multiContentViewStyle);
        multiContentView.setData(multiContentAdapter, iconStatusUpdateRegistrationListener);

        CirclePageIndicator circlePageIndicator = new CirclePageIndicator(frameLayout.getContext());
        // The indicator is bound to the pager so it follows page changes.
        circlePageIndicator.setViewPager(multiContentView);

        frameLayout.addView(multiContentView);
        // Added after the pager, so the FrameLayout draws the indicator on top of it.
        frameLayout.addView(circlePageIndicator);

        return frameLayout;
    }

    @Override
    public Type getType() {
        return Type.MULTICONTENT;
    }

    @Override
    public void update(Context context) {
    }

    private class MultiContentAdapter implements MultiContentView.MultiContentAdapter {
        @Override
        public int getCount() {
            // Page count equals the number of content items.
            return contents.length;
        }

        @Override
        public FrontContentViewModel getViewModel(int position, Context context) {
            Content content = contents[position];
            // The position is used as the key; a missing key yields a null headline, which goes to
            // the mapper.
            String headline = frontHeadlines.get(position);
            Image defaultImage = null;
            // Pages always use the dark theme, the home front type and no default image.
            FrontContentViewModel.Theme theme = FrontContentViewModel.Theme.THEME_DARK;
            FrontContentViewModel.FrontType frontType = FrontContentViewModel.FrontType.HOME;

            return FrontContentViewModel.Mapper.map(content, headline, defaultImage, context, theme, frontType);
        }

        @Override
        public MultiContentView.MultiContentClickListener getMultiContentClickListener() {
            return new MultiContentView.MultiContentClickListener() {
                @Override
                public void onShareClicked(View view, int position) {
                    newsListClickListener.onShareClicked(contents[position],  view);
                }

                @Override
                public void onContentClicked(View view, int position) {
                    // Passes the module's own position and section type along with the tapped
                    // item.
                    newsListClickListener.onContentClicked(contents[position], view, getPosition(), sectionType);
                }

                @Override
                public void onSaveClicked(View view, int position) {
                    newsListClickListener.onSaveClicked(contents[position],  view);
                }
            };
        }

    }

}
