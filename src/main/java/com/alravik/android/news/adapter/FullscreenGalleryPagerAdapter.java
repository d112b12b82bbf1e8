/*
 * Supplies the pages of a fullscreen photo gallery to a ViewPager, where each position is either
 * an image or an ad slot, as the TransitionalItemProvider decides. Image pages build a resized
 * image URL from the screen width and the image's crop and orientation. Ad pages create a
 * DfpAdRetriever, keep it in a SparseArray keyed by position and attach its view. setPrimaryItem
 * tracks the current and previous positions, which drive the direction-aware lookups and the
 * skipAdAt check that asks the listener to skip an ad. The lifecycle callbacks pause, resume or
 * cancel every retriever still held, and destroyItem cancels and drops a page's retriever.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.GalleryImageViewTouch;
import com.alravik.android.news.ui.view.HideAdDialogView;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.GraphicalUtilities;
import com.alravik.android.news.utils.MinimalLifecycleListener;
import com.alravik.android.utils.MinimogrifierUtils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter pager for full screen gallery.
 * This class holds all the core logic for displaying a fullscreen gallery item.
 * It also features special support for interstitial ads embedded in the gallery.
 */
public class FullscreenGalleryPagerAdapter extends PagerAdapter implements MinimalLifecycleListener {
    /**
     * Callbacks to the hosting screen: a tap on an image or ad page, and a request to move past an
     * ad page, sent from setPrimaryItem on the skipAdAt position and from the ad's collapse
     * callback.
     */
    public interface GalleryItemListener {
        void onGalleryItemClicked();
        void skipAd();
    }

    /**
     * Fallback width-to-height ratios used when an image has no size: 4:3 for horizontal images
     * and 3:4 for every other orientation.
     */
    public static final double HORIZONTAL_ASPECT_RATIO = 4.0 / 3.0;
    public static final double VERTICAL_ASPECT_RATIO = 3.0 / 4.0;

    /**
     * Multiplier on the computed display size when requesting an image, so a page 1080 px wide
     * asks for 1404 px.
     */
    public static final double IMAGE_RESOLUTION_SCALE = 1.3;

    /**
     * Retrievers for the ad pages currently instantiated, keyed by pager position; they are added
     * in instantiateItem and removed in destroyItem.
     */
    protected SparseArray<DfpAdRetriever> adRetrievers = new SparseArray<>();

    /**
     * Position of the most recently instantiated ad page, whose retriever onAdRetrieved reads; it
     * is -1 until an ad page is created.
     */
    private int interstitialAdRetrieverPos = -1;
    protected TransitionalItemProvider itemProvider;
    /**
     * Wrapper around the last attached ad view, which onAdRetrieved uses to reconfigure the
     * hide-ad controls after a resize.
     */
    private ViewGroup innerAdView;
    private AdUtility.AdRequestListener adRequestListener;
    private AdUtility.AdInteractionListener adInteractionListener;
    protected String galleryId;
    protected Classification ssts;
    protected String url;
    protected String galleryTopic;
    private String frontAssignment;
    protected String cst;
    private List<String> articleExclusions;
    protected GalleryItemListener galleryItemListener;
    protected GalleryImageViewTouch.ZoomStateChangeListener zoomStateChangeListener;
    private AssetGallery assetGallery;
    /**
     * Set after the first image page is instantiated, so only that page loads through the
     * gallery-tracking call.
     */
    private boolean tracked = false;
    /**
     * Current and previous primary positions, updated together in setPrimaryItem; both start at
     * -1, so the first selection counts as forward movement.
     */
    private int currentPosition = -1;
    private int lastPosition = -1;

    /**
     * Position at which landing on an ad page triggers skipAd; -1 matches no page.
     */
    private int skipAdAt = -1;

    /**
     * Stores only the core fields; topic, cst, front assignment and exclusions stay null and reach
     * the ad parameters as null.
     */
    public FullscreenGalleryPagerAdapter(String galleryId,
                                         String url,
                                         Classification ssts,
                                         TransitionalItemProvider itemProvider,
                                         GalleryItemListener galleryItemListener) {
        this.galleryId = galleryId;
        this.itemProvider = itemProvider;
        this.url = url;
        this.ssts = ssts;
        this.galleryItemListener = galleryItemListener;
    }

    public FullscreenGalleryPagerAdapter(String galleryId,
                                         String url,
                                         Classification ssts,
                                         TransitionalItemProvider itemProvider,
                                         GalleryItemListener galleryItemListener,
                                         boolean isFront) {
        this.galleryId = galleryId;
        this.itemProvider = itemProvider;
        this.url = url;
        this.ssts = ssts;
        this.galleryItemListener = galleryItemListener;
    }

    public FullscreenGalleryPagerAdapter(String galleryId,
                                         String galleryTopic,
                                         String url,
                                         String cst,
                                         Classification ssts,
                                         TransitionalItemProvider itemProvider,
                                         GalleryItemListener galleryItemListener,
                                         boolean isFront) {
        this.galleryId = galleryId;
        this.itemProvider = itemProvider;
        this.url = url;
        this.ssts = ssts;
        this.galleryItemListener = galleryItemListener;
        this.galleryTopic = galleryTopic;
        this.cst = cst;
    }

    /**
     * Delegates the shared fields to the five-argument constructor, then adds the values passed to
     * the ads: front assignment, article exclusions, topic and cst.
     */
    public FullscreenGalleryPagerAdapter(String galleryId,
                                         String galleryTopic,
                                         String url,
                                         String cst,
                                         Classification ssts,
                                         TransitionalItemProvider itemProvider,
                                         GalleryItemListener galleryItemListener,
                                         String frontAssignment,
                                         List<String> articleExclusions) {
        this(galleryId, url, ssts, itemProvider, galleryItemListener);
        this.frontAssignment = frontAssignment;
        this.articleExclusions = articleExclusions;
        this.galleryTopic = galleryTopic;
        this.cst = cst;
    }

    /**
     * Guesses the next page from the last move: moving from 3 to 4 gives 5, and moving from 4 to 3
     * gives 2; equal positions count as backward.
     */
    public int getNextPos() {
        return currentPosition > lastPosition ? currentPosition + 1 : currentPosition - 1;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Scans from the current position, in the direction of the last move, for the nearest ad page
     * and returns -1 if there is none; the backward scan runs down to position 1.
     */
    public int getNextAdPosition() {
        if (currentPosition > lastPosition) {
            for (int i = currentPosition + 1; i < getCount(); i++) {
                if (isAdPosition(i)) {
                    return i;
                }
            }
        } else {
            for (int i = currentPosition - 1; i > 0; i--) {
                if (isAdPosition(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Arms the skip check in setPrimaryItem; the value is kept after it fires, so landing on the
     * same ad page again skips it again.
     */
    public void skipAdAt(int position) {
        skipAdAt = position;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Only a real change of page shifts currentPosition into lastPosition, so repeated calls
        // for the same page keep the direction intact.
        if (position != currentPosition) {
            lastPosition = currentPosition;
            currentPosition = position;

            // Skip the ad when landing on the position flagged by skipAdAt.
            if (isAdPosition(currentPosition) && position == skipAdAt) {
                galleryItemListener.skipAd();
            }
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(container.getContext());
        // The provider's flag decides whether this page is built from the ad layout or the image
        // layout.
        if (itemProvider.isAdPosition(position)) {
            final ViewGroup adContainer = (ViewGroup) layoutInflater.inflate(R.layout.fullscreen_gallery_view_pager_advertisement, container, false);
            view = adContainer;

            // Ad targeting combines the gallery id, url, topic, cst, classification and front
            // assignment with the horizontal-gallery page type.
            AdParams params = new AdParams.MutableBuilder(container.getContext())
                    .setContentId(galleryId)
                    .setPageType(AdUtility.PageType.GALLERY_HORIZONTAL)
                    .setTopic(galleryTopic)
                    .setContentUrl(url)
                    .setCst(cst)
                    .setSsts(ssts)
                    .setFrontAssignment(frontAssignment)
                    .build();
            AdConfiguration adConfig = ApplicationConfiguration.getAdConfig(container.getContext());

            // Reassigned for each ad page, so both listener fields hold the ones created for the
            // most recent ad page.
            adRequestListener = new AdUtility.AdRequestListener() {
                @Override
                public void onAdRetrieved(String message) {
                    PublisherAdView adView = null;
                    DfpAdRetriever adRetriever = null;
                    if (interstitialAdRetrieverPos != -1) {
                        adRetriever = adRetrievers.get(interstitialAdRetrieverPos);
                        if (adRetriever != null) {
                            adView = adRetriever.getAdView();
                        }
                    }

                    // An ad returned with a height of 1 is resized to fill the container.
                    if (adView != null && adView.getAdSize().getHeight() == 1) {
                        // Sizes are in dp, each one less than the container's.
                        int containerWidth = container.getWidth();
                        // Example: a container 1100 px wide gives 1100 × 13 / 11 = 1300 px of
                        // height; both values then go through pxToDp and lose 1.
                        int adHeight = (int) ((float) containerWidth * 13F / 11.0F);
                        adHeight = FrontUtils.pxToDp(container.getContext(), adHeight) - 1;
                        int adWidth = containerWidth;
                        adWidth = FrontUtils.pxToDp(container.getContext(), adWidth) - 1;
                        adView.setAdSizes(new AdSize(adWidth, adHeight));

                        // Reapplies the hide-ad setup through configureParamount once the ad has
                        // been resized.
                        if (innerAdView != null) {
                            HideAdDialogView.configureParamount(innerAdView, "photoGallery");
                        }
                    }
                }

                // Nothing happens on failure; the page keeps whatever it already holds.
                @Override
                public void onAdNotRetrieved(String message) {

                }
            };

            // Collapsing the ad is handled like a skip request, whatever position is passed.
            adInteractionListener = new AdUtility.AdInteractionListener() {
                @Override
                public void collapseAd(int position) {
                    galleryItemListener.skipAd();
                }
            };

            String taxonomy = "Gallery";

            DfpAdRetriever adRetriever = new DfpAdRetriever((Activity) container.getContext(), adConfig,
                    AdUtility.PLACEMENT_TRANSITIONAL_GALLERY, cst, params, adRequestListener, adInteractionListener,
                    taxonomy, ApplicationConfiguration.getAppConfig(container.getContext()).getCriteoConfig());

            // Merges article-level and gallery-level category exclusions; the LinkedHashSet drops
            // duplicates and keeps the article entries first, so [a, b] and [b, c] give [a, b, c].
            Set<String> exclusionsSet = new LinkedHashSet<>();

            List<String> exclusionsList;
            if (assetGallery != null) {
                exclusionsList = assetGallery.getExclusions();
            } else {
                exclusionsList = new ArrayList<>();
            }

            if (articleExclusions != null && !articleExclusions.isEmpty()) {
                exclusionsSet.addAll(articleExclusions);
            }
            if (exclusionsList != null && !exclusionsList.isEmpty()) {
                exclusionsSet.addAll(exclusionsList);
            }

            adRetriever.setCategoryExclusions(new ArrayList<String>(exclusionsSet));

            // Recorded so onAdRetrieved can find this retriever; the same key lets destroyItem
            // cancel it.
            interstitialAdRetrieverPos = position;
            adRetrievers.put(position, adRetriever);

            // With no ad view the container stays empty but still forwards taps to the listener.
            View adView = adRetriever.getAd();
            if (adView != null) {
                innerAdView = (ViewGroup) layoutInflater.inflate(R.layout.fullscreen_gallery_view_pager_advertisement_inner, adContainer, false);
                innerAdView.addView(adView);

                adContainer.addView(innerAdView);
                HideAdDialogView.configure(innerAdView, "photoGallery", false);
            }

            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    galleryItemListener.onGalleryItemClicked();
                }
            });
        } else {
            view = layoutInflater.inflate(R.layout.fullscreen_gallery_item_view, container, false);

            GalleryImageViewTouch imageView = view.findViewById(R.id.fullscreen_gallery_image);

            // Only the screen width is used; the height comes from the aspect ratio.
            int screenWidth = GraphicalUtilities.getScreenWidthAndHeight(container.getContext())[0];
            Image image = (Image) itemProvider.getItem(position);
            // 0 marks an unknown ratio and selects the orientation's fallback constant below.
            double aspectRatio = 0;
            if (image.hasSize()) {
                aspectRatio = (double) image.getWidth() / image.getHeight();
            }
            String temp = "";

            // With no orientation the URL stays an empty string, and that string is still passed
            // to the image view.
            if (image.getOrientation() != null) {
                if (image.getOrientation() == Image.Orientation.HORIZONTAL) {
                    int width = screenWidth;
                    // Example: width 1080 and no size gives 1080 / (4/3) = 810, so the request is
                    // 1404 × 1053 px.
                    int height = (int) (width / (aspectRatio == 0 ? HORIZONTAL_ASPECT_RATIO : aspectRatio));
                    String bestCrop = image.getCrop("4_3");
                    // A bestCrop entry, when present, replaces the 4_3 crop.
                    bestCrop = image.getCrop("bestCrop") != null ? image.getCrop("bestCrop") : bestCrop;
                    temp = MinimogrifierUtils.produceImageResizerUrl(bestCrop, (int) (width * IMAGE_RESOLUTION_SCALE), (int) (height * IMAGE_RESOLUTION_SCALE), false);
                } else {
                    int width = screenWidth;
                    // Example: width 1080 and no size gives 1080 / 0.75 = 1440, so the request is
                    // 1404 × 1872 px.
                    int height = (int) (width / (aspectRatio == 0 ? VERTICAL_ASPECT_RATIO : aspectRatio));
                    String bestCrop = image.getCrop("3_4");
                    // A bestCrop entry, when present, replaces the 3_4 crop.
                    bestCrop = image.getCrop("bestCrop") != null ? image.getCrop("bestCrop") : bestCrop;
                    temp =  MinimogrifierUtils.produceImageResizerUrl(bestCrop, (int) (width * IMAGE_RESOLUTION_SCALE), (int) (height * IMAGE_RESOLUTION_SCALE), false);
                }
            }
            final String url = temp;
            // The first image page instantiated, which need not be position 0, is the one loaded
            // with gallery tracking.
            if (tracked) {
                imageView.setImageUrl(url);
            } else {
                imageView.setImageUrlTrackGallery(url, galleryId);
                tracked = true;
            }

            imageView.setZoomStateChangeListener(zoomStateChangeListener);
            imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    galleryItemListener.onGalleryItemClicked();
                }
            });
        }

        // Each page is attached here and removed in destroyItem; isViewFromObject relies on the
        // returned key being the view itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Ad pages also cancel their pending request and have their retriever dropped.
        container.removeView((ViewGroup) object);
        if (itemProvider != null && itemProvider.isAdPosition(position)) {
            DfpAdRetriever adRetriever = adRetrievers.get(position);
            if (adRetriever != null) {
                adRetriever.cancelAdRequest();
            }
            adRetrievers.remove(position);
        }
    }

    @Override
    public int getCount() {
        // A missing provider yields an empty pager.
        return itemProvider != null ? itemProvider.getCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    public boolean isAdPosition(int position) {
        return itemProvider != null && itemProvider.isAdPosition(position);
    }

    /**
     * Returns null for ad slots and the Image for every other slot.
     */
    public Image getItemAtPosition(int position) {
        if (itemProvider.isAdPosition(position)) {
            return null;
        } else {
            return (Image) itemProvider.getItem(position);
        }
    }

    /**
     * Must be set before pages are instantiated, because it is copied onto each image view only
     * when that view is created.
     */
    public void setZoomStateChangeListener(GalleryImageViewTouch.ZoomStateChangeListener listener) {
        zoomStateChangeListener = listener;
    }

    @Override
    public void onPause() {
        // Pauses every retriever still held, which means those of ad pages not yet destroyed.
        for (int i = 0; i < adRetrievers.size(); i++) {
            DfpAdRetriever adRetriever = adRetrievers.valueAt(i);
            adRetriever.pause();
        }
    }

    @Override
    public void onResume() {
        for (int i = 0; i < adRetrievers.size(); i++) {
            DfpAdRetriever adRetriever = adRetrievers.valueAt(i);
            adRetriever.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests but leaves the retrievers in the array.
        for (int i = 0; i < adRetrievers.size(); i++) {
            DfpAdRetriever adRetriever = adRetrievers.valueAt(i);
            adRetriever.cancelAdRequest();
        }
    }

}
