/*
 * Builds a PublisherAdView inside a FrameLayout at construction, choosing the ad unit from the
 * site code and cst and the sizes from the placement. The request is sent only on the first getAd
 * call and carries the AdParams targeting, the taxonomy and any category exclusions set before
 * that call. Load results go through the inner Listener to the request listener, and app events go
 * through onAppEvent to the interaction listener. After cancelAdRequest neither listener hears
 * anything more. pause and resume only forward to the ad view.
 */
package com.alravik.android.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.ads.entities.CriteoConfig;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;
import java.util.Map;

/**
 * Requests one ad for a placement from the ad server and reports the outcome to its listener.
 * The ad view is a container (id adViewContainer) holding the PublisherAdView at index 0.
 *
 * The ad's app events drive the interaction listener: "collapse" hides the ad, "flow" names the
 * content to show instead, "bcLoaded"/"bcClicked" report a branded content ad.
 */
public class DfpAdRetriever {

    public static final String EVENT_COLLAPSE = "collapse";
    public static final String EVENT_FLOW = "flow";
    public static final String EVENT_BRANDED_LOADED = "bcLoaded";
    public static final String EVENT_BRANDED_CLICKED = "bcClicked";

    private final String placement;
    private final AdUtility.AdRequestListener requestListener;
    private final AdUtility.AdInteractionListener interactionListener;
    private final AdParams adParams;
    private final String taxonomy;
    private final FrameLayout container;
    private final PublisherAdView adView;
    /**
     * One instance, so the offline path in getAd reports through the same listener the SDK calls.
     */
    private final Listener listener = new Listener();
    /**
     * Read only by buildRequest, so it takes effect only if set before the first getAd.
     */
    private List<String> categoryExclusions;
    /**
     * requested makes getAd send at most one request.
     */
    private boolean requested;
    /**
     * cancelled blocks any later request and silences every callback.
     */
    private boolean cancelled;

    public DfpAdRetriever(Activity activity, AdConfiguration adConfig, String placement, String cst,
                          AdParams adParams, AdUtility.AdRequestListener requestListener,
                          AdUtility.AdInteractionListener interactionListener, String taxonomy,
                          CriteoConfig criteoConfig) {
        this.placement = placement;
        this.requestListener = requestListener;
        this.interactionListener = interactionListener;
        this.adParams = adParams;
        this.taxonomy = taxonomy;

        adView = new PublisherAdView(activity);
        adView.setAdUnitId(getAdUnitId(activity, cst));
        adView.setAdSizes(getAdSizes(placement));
        adView.setAdListener(listener);
        // App events are routed by name in onAppEvent.
        adView.setAppEventListener(this::onAppEvent);

        container = new FrameLayout(activity);
        container.setId(R.id.adViewContainer);
        // The ad view is the container's only child, at index 0.
        container.addView(adView);
    }

    /** "/siteCode/cst", or the test ad unit when the developer settings choose the test server. */
    static String getAdUnitId(Context context, String cst) {
        String site = ApplicationConfiguration.getAppConfig(context).getSiteCode();
        // Underscores in cst become path levels. Site "abc" with cst "news_local" gives
        // "/abc/news/local", and a null or empty cst gives "/abc".
        String path = "/" + site + (cst != null && !cst.isEmpty() ? "/" + cst.replace('_', '/') : "");
        // The test suffix goes last, as in "/abc/news/local/test".
        return AdUtility.isTestAdServer(context) ? path + "/test" : path;
    }

    private static AdSize[] getAdSizes(String placement) {
        // Native placements take only the fluid size.
        if (placement != null && placement.startsWith("native")) {
            return new AdSize[]{AdSize.FLUID};
        }
        // Gallery, interstitial and high-impact placements allow the 1x1 size first, then the
        // medium rectangle.
        if (AdUtility.PLACEMENT_TRANSITIONAL_GALLERY.equals(placement) || "Interstitial".equals(placement)
                || placement != null && placement.contains("high_impact")) {
            return new AdSize[]{new AdSize(1, 1), AdSize.MEDIUM_RECTANGLE};
        }
        // Every other placement, null included, allows a banner, a medium rectangle or 1x1.
        return new AdSize[]{AdSize.BANNER, AdSize.MEDIUM_RECTANGLE, new AdSize(1, 1)};
    }

    public void setCategoryExclusions(List<String> categoryExclusions) {
        this.categoryExclusions = categoryExclusions;
    }

    public PublisherAdView getAdView() {
        return adView;
    }

    /**
     * The ad's container, after sending the request (once). Without a network the request fails
     * at once, as the ad SDK reports a network error, and the listener hears "not retrieved".
     */
    public View getAd() {
        // Later calls only return the container, and a cancelled retriever never sends a request.
        if (!requested && !cancelled) {
            requested = true;
            if (isOnline(container.getContext())) {
                adView.loadAd(buildRequest());
            } else {
                // Reported synchronously inside this call, before the container is returned.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        }
        return container;
    }

    PublisherAdRequest buildRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (adParams != null) {
            // AdParams has already dropped empty values, so every entry is sent.
            for (Map.Entry<String, String> entry : adParams.getTargeting().entrySet()) {
                builder.addCustomTargeting(entry.getKey(), entry.getValue());
            }
            if (adParams.getContentUrl() != null && !adParams.getContentUrl().isEmpty()) {
                builder.setContentUrl(adParams.getContentUrl());
            }
        }
        // Only null is skipped here; empty values are not filtered out as they are in AdParams.
        if (taxonomy != null) {
            builder.addCustomTargeting("taxonomy", taxonomy);
        }
        if (categoryExclusions != null) {
            for (String exclusion : categoryExclusions) {
                builder.addCategoryExclusion(exclusion);
            }
        }
        return builder.build();
    }

    private static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or active network counts as offline.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** Stops the ad from reporting back; a pending request is dropped. */
    public void cancelAdRequest() {
        cancelled = true;
        // Swapping in a bare AdListener cuts the SDK off from Listener before the view is
        // destroyed.
        adView.setAdListener(new AdListener());
        adView.destroy();
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    private void onAppEvent(String name, String info) {
        // No events reach the page after cancel, or when there is no interaction listener.
        if (interactionListener == null || cancelled) {
            return;
        }
        switch (name) {
            case EVENT_COLLAPSE:
                // Always position 0, since this retriever holds a single ad.
                interactionListener.collapseAd(0);
                break;
            case EVENT_FLOW:
                interactionListener.onFlowAdReceived(info);
                break;
            case EVENT_BRANDED_LOADED:
                interactionListener.onBrandedContentAdLoaded();
                break;
            case EVENT_BRANDED_CLICKED:
                // info: "premium|url|title"
                String[] parts = info != null ? info.split("\\|", 3) : new String[0];
                // Missing parts become false or null, and any first part other than "true" (in any
                // case) means not premium.
                interactionListener.onBrandedContentAdClicked(parts.length > 0 && Boolean.parseBoolean(parts[0]),
                        parts.length > 1 ? parts[1] : null, parts.length > 2 ? parts[2] : null);
                break;
            default:
                break;
        }
    }

    private class Listener extends AdListener {
        @Override
        public void onAdLoaded() {
            // Load outcomes are dropped after cancel.
            if (requestListener != null && !cancelled) {
                requestListener.onAdRetrieved(placement);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (requestListener != null && !cancelled) {
                requestListener.onAdNotRetrieved(placement);
            }
        }

        @Override
        public void onAdOpened() {
            // Not gated on cancelled, but after cancelAdRequest the SDK no longer calls this
            // Listener.
            if (interactionListener != null) {
                interactionListener.onAdInteraction();
            }
        }
    }
}
