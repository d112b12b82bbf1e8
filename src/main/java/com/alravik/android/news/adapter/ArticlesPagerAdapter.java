/*
 * Builds the pages of a swipeable pager from the items of a TransitionalItemProvider, choosing per
 * position between article, promo, video, playlist, gallery, augmented reality and ad pages.
 * getItemViewType classifies a position, and instantiateItem builds, tags and attaches the
 * matching view. Ad pages each get a DfpAdRetriever, kept in a sparse array keyed by position and
 * cancelled when the page is destroyed or the adapter is. setPrimaryItem tracks the current and
 * previous position, notifies page listeners and moves pause/resume between article views. When an
 * ad delivers a content id, FlowAdInteractionListener loads that article and swaps it into the ad
 * page.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.activity.ManageFollowTopicsActivity;
import com.alravik.android.news.ui.view.HideAdDialogView;
import com.alravik.android.news.ui.view.MinimalLifecycleLayout;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.VerticalGalleryContainerView;
import com.alravik.android.news.ui.view.natives.ArticleView;
import com.alravik.android.news.ui.view.natives.AssetLandingPage;
import com.alravik.android.news.ui.view.web.PromoViewContainer;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.MinimalLifecycleListener;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ArticlesPagerAdapter extends PagerAdapter implements MinimalLifecycleListener
{
	/**
	 * View-type codes returned by getItemViewType and switched on in instantiateItem. Together
	 * with the private codes below they use 0 to 6, so every new code must stay distinct from all
	 * of them.
	 */
	public static final int VIDEO = 3;
	public static final int GALLERY = 4;
	public static final int AUGMENTED_REALITY = 6;
    /**
     * Ad position name passed to every DfpAdRetriever this adapter creates.
     */
    public static final String AD_POSITION_TRANSITIONAL = "transitional";
    /**
     * Each built page's root view is tagged with this prefix plus its position, e.g. "POSITION3"
     * for page 3.
     */
    public static final String POSITION_TAG_PREFIX = "POSITION";
    private static final int STANDARD_ARTICLE = 0;
    private static final int INTERSTITIAL_AD = 1;
    private static final int PROMO_ARTICLE = 2;

	public static final int VIDEO_PLAYLIST = 5;

	private LayoutInflater inflater;
	private TransitionalItemProvider itemProvider;
	private List<PageSelectedListener> pageSelectedListeners;
	private String originatingSection, originatingCst, ssts, sectionCst;
	private String sectionUrl;
	private Float textSize;
	private Context context;
	private ArticleAdapter.ArticleViewListener articleViewListener;
	private AdConfiguration adConfig;
	private ArticleView currentArticleView;
	/**
	 * One retriever per live ad page, keyed by page position. destroyItem removes an entry and
	 * onDestroy cancels every remaining one.
	 */
	private SparseArray<DfpAdRetriever> adRetrievers = new SparseArray<>();
	/**
	 * Stays -1 until the first setPrimaryItem. lastPosition holds the previously current page, and
	 * getNextPos compares the two.
	 */
	private int currentPosition= -1;
	private int lastPosition = -1;
    /**
     * Page position at which setPrimaryItem calls onAdCollapse. Pages start at 0, so -1 matches
     * none.
     */
    public int skipAdAt = -1;
	private AdUtility.AdRequestListener adRequestListener;
	private AdUtility.AdInteractionListener adInteractionListener;
	private AssetLandingPage.AssetLandingPageClickListener assetLandingPageClickListener;
	private ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener;
	private PaywallView.InteractionHandler paywallInteractionListener;
	private AdUtility.GetFlowGalleryTouchListener getFlowGalleryTouchListener;
	private List<RecyclerView.OnScrollListener> onScrollListeners;
	private View.OnTouchListener paywallMeterMessageOnTouchListener;

	/**
	 * Wrapper around the ad view of the most recently built ad page. The request listener
	 * reconfigures it once an ad arrives.
	 */
	private ViewGroup innerAdView;

	/**
	 * Pending scroll state for one page number. getArticleView consumes it once on tablets.
	 */
	private Pair<Integer, Parcelable> pageNumberToScrollState;

    /**
     * Position of the most recently created ad retriever. The shared request listener reads it to
     * find the ad view to resize.
     */
    private int interstitialAdRetrieverPos = -1;
	private View adView;

	/**
	 * Only stores its arguments and reads the ad configuration once. Scroll listeners start empty
	 * and are added through addOnScrollListener before the article views that should receive them
	 * are built.
	 */
	public ArticlesPagerAdapter(Context context, TransitionalItemProvider itemProvider, String sectionCst,
								String ssts, String originatingCst, String sectionUrl, Float textSize,
								List<PageSelectedListener> pageSelectedListeners,
								AssetLandingPage.AssetLandingPageClickListener assetLandingPageClickListener,
								String originatingSection,
								ArticleAdapter.ArticleViewListener articleViewListener,
								PaywallView.InteractionHandler paywallInteractionListener,
								AdUtility.GetFlowGalleryTouchListener getFlowGalleryTouchListener)
	{
		inflater = LayoutInflater.from(context);
		this.itemProvider = itemProvider;
		this.adConfig = ApplicationConfiguration.getAdConfig(context);
        this.sectionCst = sectionCst;
		this.originatingCst = originatingCst;
		this.ssts = ssts;
		this.sectionUrl = sectionUrl;
		this.textSize = textSize;
		this.pageSelectedListeners = pageSelectedListeners;
		this.originatingSection = originatingSection;
		this.context = context;
		this.articleViewListener = articleViewListener;
		this.assetLandingPageClickListener = assetLandingPageClickListener;
		this.paywallInteractionListener = paywallInteractionListener;
		this.getFlowGalleryTouchListener = getFlowGalleryTouchListener;
		onScrollListeners = new ArrayList<>();


	}

	/**
	 * The returned object is the view itself, which is why isViewFromObject compares by identity.
	 * Every branch attaches the view to the container before returning it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = null;
        int type = getItemViewType(position);

		switch (type)
        {
            case STANDARD_ARTICLE:
            {
				// Each article page built sets the analytics screen name, even if the page is only
				// preloaded off-screen.
				AnalyticsUtility.setScreenName("article");
                Article article = (Article) itemProvider.getItem(position);
                view = getArticleView(container.getContext(), article, position, false);
                break;
            }

            case INTERSTITIAL_AD:
            {
                // The ad layout's root must be a MinimalLifecycleLayout. FlowAdInteractionListener
                // holds it so it can later put an article in place of the ad.
                view = inflater.inflate(R.layout.fragment_articles_view_pager_advertisement, container, false);
                MinimalLifecycleLayout lifecycleLayout = (MinimalLifecycleLayout) view;
                AdParams adParams = new AdParams.MutableBuilder(context)
						.setPageType(AdUtility.PageType.STORY)
						.setContentUrl(sectionUrl)
						.setFontSize(textSize)
						.setIsNightMode(PreferencesManager.getNightModeEnabled(context))
						.setCst(sectionCst)
						.setSsts(Utils.getCategory(ssts))
						.build();
				// Both listener fields are overwritten by every new ad page, so they always belong
				// to the latest one.
				adInteractionListener = new FlowAdInteractionListener(this, lifecycleLayout, position);
				adRequestListener = new AdUtility.AdRequestListener() {
                    @Override
                    public void onAdRetrieved(String id) {
                        PublisherAdView adView = null;
                        // Finds the retriever by the last ad position recorded rather than by this
                        // page's position.
                        if (interstitialAdRetrieverPos != -1) {
                            DfpAdRetriever interstitialAdRetriever = adRetrievers.get(interstitialAdRetrieverPos);
                            if (interstitialAdRetriever != null) {
                                adView = interstitialAdRetriever.getAdView();
                            }
                        }

                        // Only an ad whose size has height 1 is resized to fill the page. Ads of
                        // any other size are left as delivered.
                        if (adView != null && adView.getAdSize().getHeight() == 1 ) {
                            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

                            int columnNumber = context.getResources().getInteger(R.integer.numberOfFrontCols);
                            int pixelHeight;
                            // The pixel height depends on the front column count. With 1 column
                            // and 1080 px width it is 1080 × 13 / 11 ≈ 1276 px. With 2 columns and
                            // 1920 px height it is 1920 × 9 / 21 − 1 ≈ 821 px. Otherwise width × 9
                            // / 21 − 1 is used.
                            if (columnNumber == 1) {
                                pixelHeight = (int) (metrics.widthPixels * 13.0f / 11.0f);
                            } else {
                                if (columnNumber == 2) {
                                    pixelHeight = (int) (metrics.heightPixels * 9.0f / 21.0f - 1.0f);
                                } else {
                                    pixelHeight = (int) (metrics.widthPixels * 9.0f / 21.0f - 1.0f);
                                }
                            }
                            // Both dimensions are converted to dp and reduced by 1, since AdSize
                            // takes dp values.
                            int height = FrontUtils.pxToDp(context, pixelHeight) - 1;
                            int pixelWidth = metrics.widthPixels;
                            int width = FrontUtils.pxToDp(context, pixelWidth) - 1;
                            adView.setAdSizes(new AdSize(width, height));
                            if (innerAdView != null) {
                                HideAdDialogView.configureParamount(innerAdView, "articleInterstitial");
                            }
							AnalyticsUtility.setScreenName("interstitialad");
                        }
                    }
                    @Override
                    public void onAdNotRetrieved(String id) {
                        //do nothing
                    }
                };

                // The inflated view's context must be an Activity, or this cast throws
                // ClassCastException.
                DfpAdRetriever adRetriever = new DfpAdRetriever((Activity) view.getContext(), adConfig,
                        AD_POSITION_TRANSITIONAL, sectionCst, adParams, adRequestListener, adInteractionListener, "Interstitial",
						ApplicationConfiguration.getAppConfig(context).getCriteoConfig());

                // Cancels any retriever already stored for this position before replacing it, so
                // the older request is not left running.
                if (adRetrievers.get(position) != null) {
                    adRetrievers.get(position).cancelAdRequest();
                }

                adRetrievers.put(position, adRetriever);
                interstitialAdRetrieverPos = position;
                // When getAd returns null, the page remains the empty ad layout until the ad is
                // loaded.
                adView = adRetriever.getAd();
                if (adView != null) {
                    innerAdView = (ViewGroup) inflater.inflate(R.layout.fullscreen_gallery_view_pager_advertisement_inner, lifecycleLayout, false);
                    innerAdView.addView(adView);
                    HideAdDialogView.configure(innerAdView, "articleInterstitial", false);
                    lifecycleLayout.addView(innerAdView);
                }
                break;
            }

            case PROMO_ARTICLE:
            {
                Content content = itemProvider.getItem(position);
                // The paywall is skipped if either the meter or a previous view of this content
                // allows it.
                boolean paywallDisabled = Utils.isPaywallDisabledByMeter(context, content) || Utils.isPaywallDisabledByPreviousView(context, content);
                view = inflater.inflate(R.layout.promo_article_view, container, false);
                PromoViewContainer promoViewContainer = view.findViewById(R.id.promo_webview_container);
                promoViewContainer.setData(content, paywallDisabled);
                // This content-id tag goes on the inner container. The root view still receives
                // the position tag below.
                promoViewContainer.setTag(itemProvider.getItem(position).getId());
                promoViewContainer.setPaywallViewInteractionHandler(paywallInteractionListener);
                if(paywallMeterMessageOnTouchListener != null) {
                    promoViewContainer.setOnTouchListener(paywallMeterMessageOnTouchListener);
                }
                break;
            }

            case VIDEO:
			{
				Video video = (Video) itemProvider.getItem(position);
				// Related items are drawn from the provider's original content list, filtered
				// against this video's id.
				List<Content> relatedArticles = UtilNews.filterRelatedContent(context, itemProvider.getOriginalContentItems(), video.getId());
				AssetLandingPage assetLandingPage = new AssetLandingPage(container.getContext());
				assetLandingPage.setOnTopicFollowListener(onTopicFollowListener);
                assetLandingPage.addRelatedArticles(relatedArticles);
                assetLandingPage.setAssetLandingPageClickListener(assetLandingPageClickListener);
                assetLandingPage.setVideo(video, true, context);
				view = assetLandingPage;
				break;
			}

			case VIDEO_PLAYLIST:
			{
				VideoPlaylist playlist = (VideoPlaylist) itemProvider.getItem(position);
                List<Content> relatedArticles = UtilNews.filterRelatedContent(context, itemProvider.getOriginalContentItems(), playlist.getId());
                AssetLandingPage assetLandingPage = new AssetLandingPage(container.getContext());
                assetLandingPage.setOnTopicFollowListener(onTopicFollowListener);
                assetLandingPage.addRelatedArticles(relatedArticles);
                assetLandingPage.setAssetLandingPageClickListener(assetLandingPageClickListener);
                assetLandingPage.setVideoPlaylist(playlist, true);
                view = assetLandingPage;
				break;
			}
			case AUGMENTED_REALITY:
			case GALLERY:
			{
				// Only galleries on phones use the vertical gallery. Tablet galleries and all
				// augmented reality items get a landing page instead.
				if (type == GALLERY && !context.getResources().getBoolean(R.bool.isTablet))
                {
					AssetGallery gallery = (AssetGallery) itemProvider.getItem(position);
					VerticalGalleryContainerView galleryContainer = new VerticalGalleryContainerView(container.getContext());
					galleryContainer.setAssetGallery(gallery, originatingSection, position, originatingCst,
							gallery.getSectionPublicationName());
					view = galleryContainer;
				}
				else
                {
					Content content = itemProvider.getItem(position);
					List<Content> relatedArticles = UtilNews.filterRelatedContent(context, itemProvider.getOriginalContentItems(), content.getId());
					AssetLandingPage galleryLanding = new AssetLandingPage(container.getContext());
					galleryLanding.setOnTopicFollowListener(onTopicFollowListener);
					galleryLanding.addRelatedArticles(relatedArticles);
					galleryLanding.setAssetLandingPageClickListener(assetLandingPageClickListener);
					if (type == GALLERY) {
						AssetGallery gallery = (AssetGallery) content;
						galleryLanding.setAssetGallery(gallery, true, context, originatingSection);
					} else {
						galleryLanding.setAugmentedReality(content, true);
					}
					view = galleryLanding;
				}
				break;
			}
		}
		if(view != null) {
			// Tags the page's root view, e.g. "POSITION4" for the page at position 4.
			view.setTag(POSITION_TAG_PREFIX + position);
		}
		container.addView(view);
		return view;
	}

	public ArticleView getCurrentArticleView()
	{
		return currentArticleView;
	}

	/**
	 * Depends on setPrimaryItem having set currentPosition to a real page first.
	 */
	public Topic getCurrentArticlePrimaryTag() {
		return itemProvider.getItem(getCurrentPosition()).getPrimaryTag();
	}

	public void setOnTopicFollowListener(ManageFollowTopicsActivity.OnTopicFollowListener onTopicFollowListener)
	{
		this.onTopicFollowListener = onTopicFollowListener;
	}

	/**
	 * Continues in the direction of the last swipe. From 3 to 4 this returns 5, and from 5 to 4 it
	 * returns 3.
	 */
	public int getNextPos() {
		if (currentPosition > lastPosition) {
			return currentPosition + 1;
		} else {
			return currentPosition - 1;
		}
	}

    public void skipAdAt(int position) {
        skipAdAt = position;
	}

	/**
	 * gettingFlow is true only when FlowAdInteractionListener builds an article to replace an ad
	 * page. It is passed through to the article view.
	 */
	private ArticleView getArticleView(Context context, Article article, int position, boolean gettingFlow)
	{
		ArticleView articleView = new ArticleView(context);
		List<Content> related = UtilNews.filterRelatedContent(context, itemProvider.getOriginalContentItems(), article.getId());
		boolean disablePaywall =
				Utils.isPaywallDisabledByMeter(context, article) || Utils.isPaywallDisabledByPreviousView(context, article);
        articleView.setOnTopicFollowListener(onTopicFollowListener);
		articleView.setArticleInfo(article, related, originatingSection, disablePaywall, gettingFlow, originatingCst, onTopicFollowListener);
		articleView.setArticleViewListener(articleViewListener);
		articleView.setPaywallInteractionListener(paywallInteractionListener);
		articleView.addAllOnScrollListeners(onScrollListeners);

		// On tablets, restore the saved scroll state if it belongs to this page
		if (context.getResources().getBoolean(R.bool.isTablet) && pageNumberToScrollState != null && position == pageNumberToScrollState.first)
		{
			articleView.restoreRecyclerViewState(pageNumberToScrollState.second);
			pageNumberToScrollState = null;
		}

		return articleView;
	}

	@Override
	public int getCount()
	{
		return itemProvider.getCount();
	}

	private boolean isAd(int position)
	{
		return itemProvider.isAdPosition(position);
	}

	/**
	 * The order of checks decides ties. An ad position wins over everything. An item with an
	 * augmented reality id becomes AUGMENTED_REALITY, even if it is a promo, but only when the AR
	 * feature is supported. VRVIDEO is treated as VIDEO, and any unmatched content type becomes
	 * STANDARD_ARTICLE.
	 */
	public int getItemViewType(int position)
	{
		int type;
		if (isAd(position))
		{
			type = INTERSTITIAL_AD;
		}
		else if (SupportedFeaturesKt.supports("AR") && itemProvider.getItem(position).getAugmentedRealityId() != null)
        {
            type = AUGMENTED_REALITY;
        }
		else if (itemProvider.getItem(position).isPromo()) {
			type = PROMO_ARTICLE;
		}
		else if ((itemProvider.getItem(position).getContentType() == Content.ContentType.VIDEO) || (itemProvider.getItem(position).getContentType() == Content.ContentType.VRVIDEO))
		{
			type = VIDEO;
		}
		else if (itemProvider.getItem(position).getContentType() == Content.ContentType.VIDEO_PLAYLIST) {
			type = VIDEO_PLAYLIST;
		}
        else if (itemProvider.getItem(position).getContentType() == Content.ContentType.PHOTOS) {
			type = GALLERY;

		} else
		{
			type = STANDARD_ARTICLE;
		}

		return type;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}

	/**
	 * Ad pages cancel and drop their retriever and do not receive onDestroy. Other pages receive
	 * onDestroy only if their view implements MinimalLifecycleListener.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View v = (View) object;
		container.removeView(v);
		if (isAd(position))
        {
			DfpAdRetriever adRetriever = adRetrievers.get(position);
			if (adRetriever != null)
			{
				adRetriever.cancelAdRequest();
			}
			adRetrievers.remove(position);
		}
        else
		{
			if (v instanceof MinimalLifecycleListener)
            {
				((MinimalLifecycleListener) v).onDestroy();
			}
		}
	}

	/**
	 * The pager calls this repeatedly for the same page, so the work runs only when the position
	 * changes. Listeners are notified first, then the positions shift, then the old article view
	 * is paused before the new one resumes. Only STANDARD_ARTICLE pages become currentArticleView.
	 * Any other page leaves it null, so later pause, resume and scroll-state calls do nothing.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{
		if (position != currentPosition) {
			Content content = getContent(position);
			for (PageSelectedListener listener : pageSelectedListeners) {
				listener.onPageSelected(content, position);
			}
			lastPosition = currentPosition;
			currentPosition = position;
			if (currentArticleView != null) {
				currentArticleView.onPause();
			}
			if (getItemViewType(position) == STANDARD_ARTICLE) {
				currentArticleView = (ArticleView) object;
				currentArticleView.onResume();
			} else {
				currentArticleView = null;
			}
            // Reaching the page marked by skipAdAt tells the article listener to collapse the ad.
            if (position == skipAdAt) {
                articleViewListener.onAdCollapse();
            }
		}

		super.setPrimaryItem(container, position, object);
	}

	private Content getContent(int position)
	{
		// Ad positions yield null, so page listeners receive null content for ad pages.
		return isAd(position) ? null : itemProvider.getItem(position);
	}

	public int getCurrentPosition()
	{
		return currentPosition;
	}


	public void setTextSize(Float textSize)
	{
		this.textSize = textSize;
	}

	public Float getTextSize()
	{
		return textSize;
	}

	@Override
	public void onPause()
	{
		if (currentArticleView != null)
		{
			currentArticleView.onPause();
		}
	}

	/**
	 * Returns null unless the current page is a standard article.
	 */
	public Parcelable onSaveScrollState()
	{
		Parcelable parcelable = null;
		if (currentArticleView != null)
		{
			parcelable = currentArticleView.getRecyclerViewState();
		}
		return parcelable;
	}

	/**
	 * Stored rather than applied. getArticleView applies it on tablets when the page with this
	 * position is next built.
	 */
	public void onRestoreScrollState(int position, Parcelable scrollState)
	{
		pageNumberToScrollState = new Pair<>(position, scrollState);
	}

	@Override
	public void onResume()
	{
		if (currentArticleView != null)
		{
			currentArticleView.onResume();
		}
	}

	/**
	 * Cancels every stored ad request but leaves the entries in the array.
	 */
	@Override
	public void onDestroy()
	{
		for (int i = 0; i < adRetrievers.size(); i++)
		{
			adRetrievers.valueAt(i).cancelAdRequest();
		}
	}

	/**
	 * POSITION_NONE makes the pager destroy and rebuild every page whenever the data set changes,
	 * so page types are re-evaluated each time.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	public boolean isAdPosition(int position)
	{
		// Unlike isAd, this checks for a null provider and returns false in that case.
		boolean isAd = itemProvider != null && itemProvider.isAdPosition(position);
		return isAd;
	}

	/**
	 * Only article views built after this call receive the listener, because getArticleView hands
	 * over the list at build time.
	 */
	public void addOnScrollListener(RecyclerView.OnScrollListener listener)
	{
		onScrollListeners.add(listener);
	}

	/**
	 * Applied only to promo pages built after this call.
	 */
	public void setPaywallMeterMessageOnTouchListener(View.OnTouchListener onTouchListener)
	{
		paywallMeterMessageOnTouchListener = onTouchListener;
	}

	public interface PageSelectedListener
	{
		void onPageSelected(Content content, int position);
	}

	/**
	 * Holds the adapter and the ad layout through weak references, so a listener kept by the ad
	 * code does not keep either of them alive. position is the ad page's position and is reused
	 * for analytics and for the replacement article view.
	 */
	private static class FlowAdInteractionListener extends AdUtility.AdInteractionListener
	{
		private final WeakReference<ArticlesPagerAdapter> adapterRef;
		private final WeakReference<MinimalLifecycleLayout> containerRef;
		private String contentId;
		private int position;

		FlowAdInteractionListener(ArticlesPagerAdapter adapter, MinimalLifecycleLayout containerView, int pageNum)
		{
			adapterRef = new WeakReference<>(adapter);
			containerRef = new WeakReference<>(containerView);
			position = pageNum;
		}

		@Override
		public void collapseAd(int unusedHeight)
		{
            ArticlesPagerAdapter adapter = adapterRef.get();
            if(adapter != null) {
                adapter.articleViewListener.onAdCollapse();
			}
		}
		
		@Override
		public void onFlowAdReceived(String contentId)
		{
             ArticlesPagerAdapter adapter = adapterRef.get();
			 ViewGroup container = containerRef.get();

             if (adapter != null && container != null) {
                 this.contentId = contentId;
                 ContentApiKt.loadContent(ApiEnvironmentManager.isProduction(container.getContext()), contentId, ContentRetriever.CachePolicy.PREFER_FRESH, new StandaloneNewsRetriever());

             }
        }

		/**
		 * A non-static inner class, so it reads the contentId and position of the listener that
		 * created it.
		 */
		private class StandaloneNewsRetriever implements ContentRetrievalListener<Content>
        {
			@Override
			public void onResponse(Content content)
			{
				ArticlesPagerAdapter adapter = adapterRef.get();
				MinimalLifecycleLayout container = containerRef.get();
                // Only an Article replaces the ad. A null or non-article response, or a collected
                // adapter or layout, leaves the ad page unchanged.
                if( adapter != null && container != null && content != null && content instanceof Article )
                {
                    Article article = (Article) content;
                    AnalyticsUtility.setIsGetFlow();
                    AnalyticsUtility.trackArticle(article, "", article.getSectionPublicationName(), article.getClassification().getSubsection(), position, adapter.context);
                    UtilNews.rememberReadAsset(contentId);
                     ArticleView pagerAdView = adapter.getArticleView(container.getContext(), article, position, true);
                     // The ad views are removed before the article is added. The article view
                     // becomes the layout's lifecycle listener so lifecycle events reach it.
                     container.removeAllViews();
                     container.addView(pagerAdView);
                     container.setLifecycleListener(pagerAdView);
                }
			}

			@Override
			public void onError(Exception e)
			{
				// A failed load is only logged, and the ad page keeps its current contents.
				Log.d(ArticlesPagerAdapter.class.getSimpleName(), "Failed to retrieve Flow article with ID: " + contentId);
			}
		}
	}
}
