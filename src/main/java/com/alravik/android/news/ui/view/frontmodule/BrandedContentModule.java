/*
 * Wraps one Content item as a front module whose view is either a FrontArticle card or a
 * PublisherAdView taken from a supplied layout. getView builds the card lazily, and
 * setBrandedContentView swaps in the ad view while no usable size is known. setAdSize later
 * resizes that ad to a cell's measured size, posting the change to the main thread.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.ui.activity.ActivityStandaloneNews;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.FrontArticle;
import com.alravik.android.news.ui.view.FrontContentViewModel;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.FrontUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class BrandedContentModule extends Front.FrontModule {

    /**
     * The view returned by getView, either the FrontArticle card built by initView or the ad view
     * chosen in setBrandedContentView.
     */
    private View view;
    private PublisherAdView adView;
    private Content content;
    private Context context;

    /**
     * Ad width and height in dp, written by setAdSize; while either is still zero,
     * setBrandedContentView treats the size as unknown.
     */
    private int width = 0;
    private int height = 0;

    public BrandedContentModule(Context context, View view, Content content) {
        this.view = view;
        this.content = content;
        this.context = context;
    }

    /**
     * The view model is mapped on the calling thread, but setData is posted to the main looper, so
     * the returned card may still be empty when it is first added to a cell.
     */
    private void initView(Context context) {
        final FrontArticle frontArticle = new FrontArticle(context);
        final FrontContentViewModel frontContentViewModel = FrontContentViewModel.Mapper.map(content, null, null, context, FrontContentViewModel.Theme.THEME_LIGHT, FrontContentViewModel.FrontType.HOME);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Counts as viewed only when content exists and viewed-content tracking is
                // enabled; otherwise it is false.
                boolean viewed = content == null || !RealmDb.identifyViewedContentEnabled ? false : RealmDb.isViewed(content.getId());
                frontArticle.setData(frontContentViewModel, null, viewed);
            }
        });
        this.view = frontArticle;
        frontArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = ActivityStandaloneNews.getFrontClickLaunchIntent(context, content.getId(), content.getClassification().getSection(), null);
                context.startActivity(intent);
            }
        });
    }

    public void setBrandedContentView(View adView) {
        // Takes the first child of adViewContainer in the given layout as the ad view.
        this.adView = (PublisherAdView) ((ViewGroup)adView.findViewById(R.id.adViewContainer)).getChildAt(0);
        // For example, before setAdSize has run, width is 0, so the ad gets MEDIUM_RECTANGLE and
        // becomes the module's view.
        if(width == 0 || height == 0 || this.adView.getAdSize().getHeight() <= 3) {
            this.adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            view = this.adView;
        }
    }

    @Override
    public View getView(ViewGroup parent) {
        if (view == null) {
            initView(parent.getContext());
        }
        else if(view.getParent() != null) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void update(Context context) {
        initView(context);
    }

    @Override
    public Type getType() {
        return Type.CONTENT;
    }

    public void setAdSize(int width, int height, Context context) {
        // Does nothing until an ad view has been set, so sizes measured earlier are not stored.
        if(view != null && adView != null){
            // For example, if pxToDp gives 302, the stored width is 300.
            this.width = (FrontUtils.pxToDp(context, width)) - 2 ; //2dp margin left/right
            this.height = (FrontUtils.pxToDp(context, height)) - 2; //2dp margin top/bottom
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // A cell measured at 0 px gives -2 here, so the ad falls back to 300 by 250.
                    if (BrandedContentModule.this.width <= 0 ||
                            BrandedContentModule.this.height <= 0) {
                        BrandedContentModule.this.width = 300;
                        BrandedContentModule.this.height = 250;
                    }
                    AdSize adSize = new AdSize(BrandedContentModule.this.width,
                            BrandedContentModule.this.height);
                    adView.setAdSizes(adSize);
                }
            });
        }
    }
}
