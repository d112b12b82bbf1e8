/*
 * Builds the rows of a phone article screen from the view model's items, one RecyclerView holder
 * per item. Each item is its own view type, so onCreateViewHolder uses the view type as a position
 * into rows and builds a holder already filled for that item, while onBindViewHolder only
 * refreshes state that changes later: oembed resume, ad height and hide dialogs, related-content
 * clicks and a few modules. Ads run through requestAd, which hands an AdRequestListener and a
 * NativeAdInteractionListener to a DfpAdRetriever; those listeners flip the item's hide flag,
 * store a loaded ad view in positionToAdViewMap by position, and call notifyItemChanged so the row
 * is rebound. Galleries load their slides asynchronously through GallerySlidesRetriever, which
 * builds an AdapterInlineGallery for the holder's pager once the response arrives. The
 * position-keyed caches and the view model's item list are shared by the adapter, these listeners
 * and the recommendation methods.
 */
package com.alravik.android.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.TransitionalItemProvider;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Image;
import com.alravik.android.content.news.articles.entities.Oembed;
import com.alravik.android.content.news.articles.entities.PullQuote;
import com.alravik.android.content.news.articles.entities.TaboolaRecommendation;
import com.alravik.android.content.news.articles.entities.Video;
import com.alravik.android.content.news.articles.entities.VideoPlaylist;
import com.alravik.android.content.news.articles.entities.VrVideo;
import com.alravik.android.content.ui.FlexGlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.dig_deeper.view.DigDeeperModule;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.piano.PianoUtil;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.view.BylineTimestampTextView;
import com.alravik.android.news.ui.view.HideAdDialogView;
import com.alravik.android.news.ui.view.IconButton;
import com.alravik.android.news.ui.view.InlineViewPager;
import com.alravik.android.news.ui.view.PaywallView;
import com.alravik.android.news.ui.view.PaywallViewBlocking;
import com.alravik.android.news.ui.view.RecommendedContentTemplate;
import com.alravik.android.news.ui.view.RecommendedContentView;
import com.alravik.android.news.ui.view.RelatedContentView;
import com.alravik.android.news.ui.view.model.ArticleViewModel;
import com.alravik.android.news.ui.view.model.PhoneArticleViewModel;
import com.alravik.android.news.ui.view.natives.ArticleBodyParagraphView;
import com.alravik.android.news.ui.view.natives.ArticleImageView;
import com.alravik.android.news.ui.view.natives.AssetCaptionTextView;
import com.alravik.android.news.ui.view.natives.OembedView;
import com.alravik.android.news.ui.view.natives.RelatedTagsView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.LocalPropertiesUtil;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TeadsUtility;
import com.alravik.android.news.utils.UtilNews;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.alravik.android.utils.Network;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.teads.sdk.android.InReadAdView;

/**
 * Adapter for the phone article screen. Each item gets its own view type, its first position, so
 * onCreateViewHolder receives that position as viewType and builds a holder fully populated for
 * that one item.
 */
public class PhoneArticleAdapter extends ArticleAdapter {
  private LayoutInflater inflater;
  /**
   * Spannables parsed from paragraph HTML, cached by adapter position.
   */
  private SparseArray<Spannable> cachedHtmlTextSpans;
  /**
   * Loaded ad views keyed by adapter position. AdRequestListener fills it after a successful load,
   * and later holder creation for the same position moves the stored view into the new holder
   * instead of requesting a second ad.
   */
  private SparseArray<View> positionToAdViewMap;

  /**
   * Builds a PhoneArticleViewModel from the article and its content list, sets up the two empty
   * position caches, and reads the article text size from the user's theme.
   */
  public PhoneArticleAdapter(Context context, Article article, List<Content> assets, boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd, String originatingSection, String frontAssignment) {
    super(context, article, originatingSection, frontAssignment);
    viewModel = new PhoneArticleViewModel(article, assets, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
    this.inflater = LayoutInflater.from(context);
    this.cachedHtmlTextSpans = new SparseArray<>();
    // The stored theme name is turned into a Themes constant with valueOf, so it must match a
    // constant name exactly. With no stored name the default theme is used.
    Themes themes = PreferencesManager.getThemeString(context) != null ? Themes.valueOf(PreferencesManager.getThemeString(context)) : Themes.getDefaultTheme();
    this.articleTextSizeFromTheme = themes.getArticleTextSize(context);
    // Stays at -1 until a related-content click listener set in onBindViewHolder records a clicked
    // position.
    relatedClickedPos = -1;
    this.positionToAdViewMap = new SparseArray<>();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final Context context = parent.getContext();

    // viewType is used as an index into the first laid out items because every item is its own
    // view type. Holders are therefore never shared between items, and most content is set here
    // rather than in onBindViewHolder.
    final ArticleViewModel.ArticleItem item = rows.get(viewType);

    // Cases are grouped by the item's own view type code; codes that no case handles fall through
    // to an empty placeholder View.
    switch (item.getItemViewType()) {
      case 16:
      case 103:
        // View types 16 and 103 both render a paragraph from the item's HTML text.
        TextViewHolder viewHolder =
            new TextViewHolder(inflater.inflate(
                R.layout.fragment_articles_body_paragraph_text_view, parent, false));
        // The cache is keyed by view type, so a holder re-created for the same paragraph reuses the
        // parsed spannable instead of parsing the HTML again.
        Spannable htmlTextSpan = cachedHtmlTextSpans.get(viewType);
        // First creation for this position parses the HTML and stores the resulting spannable. The
        // text size is applied after the text is set in both branches.
        if (htmlTextSpan == null) {
          PhoneArticleViewModel.TextItem textItem = ((PhoneArticleViewModel.TextItem) item);
          viewHolder.articleBodyParagraphView.setTextFromHtml(textItem.getText());
          htmlTextSpan = viewHolder.articleBodyParagraphView.getSpannable();
          viewHolder.articleBodyParagraphView.setTextSize(articleTextSizeFromTheme);
          cachedHtmlTextSpans.put(viewType, htmlTextSpan);
        } else {
          viewHolder.articleBodyParagraphView.setTextSize(articleTextSizeFromTheme);
          viewHolder.articleBodyParagraphView.setText(htmlTextSpan);
        }

        return viewHolder;
      case 3:
        // Video rows show a thumbnail, a play label with the length, a title and a short
        // description. A thumbnail click is passed to the article listener together with the
        // article.
        final VideoViewHolder videoViewHolder = new VideoViewHolder(inflater.inflate(R.layout.nativearticle_video, parent, false));
        final Video video = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        videoViewHolder.videoThumb.setImageUrl(video.getVideostill());
        videoViewHolder.videoThumb.setDegradation(0.7f);
        videoViewHolder.videoThumb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            articleViewListener.onVideoClicked(view, video, article);
          }
        });

        // The label reads "Play | " followed by the length that Utils.formatVideoLength produces
        // from the video's length.
        videoViewHolder.auxInfo.setData(videoViewHolder.itemView.getResources().getDrawable(R.drawable.ic_video_white),
            "Play | " +
                Utils.formatVideoLength(video.getLength()));
        // The accessibility description spells the length out through Utils.getTalkbackTime
        // instead of the shorter on-screen format.
        videoViewHolder.videoThumb.setContentDescription("Video with " + video.getHeadline() + " length " + Utils.getTalkbackTime(video.getLength()));
        videoViewHolder.videoDescription.setText(video.getShortDescription());
        videoViewHolder.videoTitle.setText(video.getHeadline());
        return videoViewHolder;
      case 4:
        // Only the gallery title is set here. The pager gets its adapter later, in
        // GallerySlidesRetriever.onResponse, after the slides have been fetched.
        GalleryViewHolder galleryViewHolder = new GalleryViewHolder(
            inflater.inflate(R.layout.article_gallery_asset, parent, false));


        final AssetGallery assetGallery = (AssetGallery) ((PhoneArticleViewModel.AssetItem) item).getAsset();
        galleryViewHolder.inlineViewPager.setContentDescription("Gallery");
        galleryViewHolder.title.setText(assetGallery.getHeadline());
        // Asks for fresh gallery content for the gallery's site code; GallerySlidesRetriever holds
        // the adapter only weakly, so a late response after the adapter is gone does nothing.
        final CancelableRequest request =
            ContentApiKt.populateContent(ApiEnvironmentManager.isProduction(parent.getContext()),
                assetGallery,
                assetGallery.getSiteCode(),
                ContentRetriever.CachePolicy.PREFER_FRESH,
                new GallerySlidesRetriever(this, assetGallery, galleryViewHolder, article));
        // The request is added to the shared activeRequests list alongside the adapter's other
        // outstanding requests.
        activeRequests.add(request);

        return galleryViewHolder;
      case 5:
        // Playlists reuse the video row layout, but a click opens the whole playlist together with
        // the article's exclusions.
        final VideoViewHolder videoPlaylistViewHolder =
            new VideoViewHolder(inflater.inflate(R.layout.nativearticle_video, parent, false));
        final VideoPlaylist playlist = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        String imageUrl = playlist.getImageUrl();
        // Without a playlist image, the first video's still is used. An empty playlist with no
        // image leaves the URL null.
        if (imageUrl == null && playlist.getAssetVideos().size() > 0) {
          imageUrl = playlist.getAssetVideos().get(0).getVideostill();
        }
        videoPlaylistViewHolder.videoThumb.setImageUrl(imageUrl);
        videoPlaylistViewHolder.videoThumb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            articleViewListener.onVideoPlaylistClicked(view, playlist, article.getExclusions());
          }
        });
        // Shows the video count, for example "3 Videos" for a playlist of three.
        videoPlaylistViewHolder.auxInfo.setData(videoPlaylistViewHolder.itemView.getResources().getDrawable(R.drawable.ic_video_white),
            String.format("%s Videos", playlist.getAssetVideos().size()));
        videoPlaylistViewHolder.videoThumb.setContentDescription("Video Playlist " + playlist.getAssetVideos().size() + " videos");
        videoPlaylistViewHolder.videoDescription.setText(playlist.getDescription());
        videoPlaylistViewHolder.videoTitle.setText(playlist.getHeadline());

        return videoPlaylistViewHolder;
      case 104:
        final Image image = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        // Image rows use an ArticleImageView created in code, given match-parent width and
        // wrap-content height so it fills the row.
        ArticleImageView articleImageView = new ArticleImageView(parent.getContext());
        articleImageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT));
        articleImageView.setData(image);
        articleImageView.setContentDescription("Image");
        articleImageView.setImageClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            articleViewListener.onImageClicked(view, image);
          }
        });
        // The lead image hides its caption and shows only its credit.
        if (image.getId().equals(leadAssetId)) {
          articleImageView.hideCaption();
          articleImageView.displayImageCredit();
        }

        return new ViewHolder(articleImageView);
      case 105:
        // Pull quote rows show the quote and an attribution prefixed with a dash, for example
        // "-Staff" for an attribution of "Staff".
        PullQuoteViewHolder pullQuoteViewHolder =
            new PullQuoteViewHolder(inflater.inflate(R.layout.nativearticle_pullquote,
                parent, false));
        PullQuote pullQuote = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        pullQuoteViewHolder.tvBlurb.setText(pullQuote.getPullQuote());
        pullQuoteViewHolder.tvByline.setText(String.format("-%s", pullQuote.getAttribution()));
        return pullQuoteViewHolder;
      case 106:
        // View type 106 renders the item's text as HTML in a WebView instead of a native
        // paragraph.
        PhoneArticleViewModel.TextItem textItem = ((PhoneArticleViewModel.TextItem) item);
        WebViewHolder webViewHolder = new WebViewHolder(inflater.inflate(R.layout.nativearticle_webview, parent, false));
        // A transparent background lets the row background show through the page content.
        webViewHolder.webView.setBackgroundColor(Color.TRANSPARENT);
        // The text is wrapped into a full HTML page whose form depends on whether night mode is
        // on, then loaded as UTF-8 HTML.
        final String html = Utils.wrapContentWithHtmlTag(textItem.getText(), PreferencesManager.getNightModeEnabled(context));
        webViewHolder.webView.loadData(html, "text/html", "utf-8");
        return webViewHolder;
      case 2:
        // The oembed view gets the article listener so its own interactions reach the article
        // screen.
        OembedView oembedView = new OembedView(parent.getContext());
        final Oembed oembed = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        oembedView.setArticleViewListener(articleViewListener);
        oembedView.setData(oembed);
        return new OembedViewHolder(oembedView);
      case 7:
        // View type 7 uses the branded spike layout. For branded-content articles no ad is
        // requested and the ad frame is hidden.
        AdViewHolder adViewHolder = new AdViewHolder(
            inflater.inflate(R.layout.nativearticle_ad_branded_spike, parent, false));
        if (!isBrandedContent) {
          ArticleViewModel.AdItem adItem = ((ArticleViewModel.AdItem) item);

          // Only perform an ad request if this item's position is not mapped to an ad.
          if (positionToAdViewMap.get(viewType) != null) {
            View adView = positionToAdViewMap.get(viewType);
            if (adView.getParent() != null) {
              ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adViewHolder.adView.addView(adView);
          } else {
            // With no stored ad for this position a new request starts, and its listener reports
            // the result back by this position.
            requestAd(adItem.getAdPositionName(), adItem.getBottomAdCount(), adViewHolder,
                viewType, true);
          }
        } else {
          adViewHolder.adView.setVisibility(View.GONE);
        }
        return adViewHolder;
      case 101:
      case 102:
        // View types 101 and 102 use the plain ad layout and follow the same reuse-or-request rule
        // as view type 7, without the branded-content check.
        AdViewHolder adViewHolder2 = new AdViewHolder(
            inflater.inflate(R.layout.nativearticle_ad, parent, false));
        ArticleViewModel.AdItem adItem2 = ((ArticleViewModel.AdItem) item);

        // Only perform an ad request if this item's position is not mapped to an ad.
        if (positionToAdViewMap.get(viewType) != null) {
          View adView2 = positionToAdViewMap.get(viewType);
          if (adView2.getParent() != null) {
            ((ViewGroup) adView2.getParent()).removeView(adView2);
          }
          adViewHolder2.adView.addView(adView2);
        } else {
          requestAd(adItem2.getAdPositionName(), adItem2.getBottomAdCount(), adViewHolder2,
              viewType, false);
        }
        return adViewHolder2;
      case 6:
        // 360 video rows use the video layout like view type 3, but the label uses the raw length
        // value and a click goes to the VR video handler.
        final VideoViewHolder videoViewHolder360 = new VideoViewHolder(inflater.inflate(R.layout.nativearticle_video, parent, false));
        final VrVideo vrVideo = ((PhoneArticleViewModel.AssetItem) item).getAsset();
        videoViewHolder360.videoThumb.setImageUrl(vrVideo.getVideostill());
        videoViewHolder360.videoThumb.setDegradation(0.7f);
        videoViewHolder360.videoThumb.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            articleViewListener.onVrVideoClicked(view, vrVideo);
          }
        });

        videoViewHolder360.auxInfo.setData(videoViewHolder360.itemView.getResources().getDrawable(R.drawable.ic_video_white),
            "Play | " +
                vrVideo.getLength());
        videoViewHolder360.videoDescription.setText(vrVideo.getShortDescription());
        videoViewHolder360.videoTitle.setText(vrVideo.getHeadline());
        videoViewHolder360.videoThumb.setContentDescription("360 Video " + vrVideo.getHeadline() + " with length " + Utils.getTalkbackTime(vrVideo.getLength()));
        return videoViewHolder360;
      case 11:
        // Sponsor disclaimer rows show one fixed string from resources.
        SponsorDisclaimerViewHolder sponsorViewHolder = new SponsorDisclaimerViewHolder(
            inflater.inflate(R.layout.article_body_sponsor_disclaimer_text_view, parent, false));
        sponsorViewHolder.sponsorText.setText(context.getString(R.string.articleSponsorDisclaimerBottom));
        return sponsorViewHolder;
      case 108:
        // Only the holder is created here; its content is bound in onBindViewHolder through
        // PianoComposerHolder.bind.
        return new PianoComposerHolder(inflater.inflate(R.layout.nativearticle_piano_webview, parent, false));
      case 8:
        // Offline, the related-articles header becomes an empty placeholder View, as do related
        // content and recommended content rows.
        if (!Network.isNetworkAvailable(context)) {
          return new ViewHolder(new View(parent.getContext()));
        }
        View articleHeader = LayoutInflater.from(context).inflate(R.layout.related_articles_header_view, parent, false);
        TextView headingOnly = articleHeader.findViewById(R.id.heading_title);
        // The heading is built from a format string and the publication name in upper case.
        headingOnly.setText(context.getString(R.string.article_recirc_module_heading_format,
            ApplicationConfiguration.getAppConfig(context).getPublicationName().toUpperCase()));
        ViewHolder ViewHolder = new ViewHolder(articleHeader);
        return ViewHolder;
      case 9:
        if (!Network.isNetworkAvailable(context)) {
          return new ViewHolder(new View(parent.getContext()));
        }
        final RelatedContentView relatedContentView = new RelatedContentView(parent.getContext());
        relatedContentView.setCurrentSection(article.getSection());
        final ArticleViewModel.RelatedContentItem relatedContentItem = ((ArticleViewModel.RelatedContentItem) item);
        // Related items of type TEXT are shown as articles and all others as assets, each with the
        // item's own position in the module.
        if (relatedContentItem.getRelatedContent().getContentType().equals(Content.ContentType.TEXT)) {
          relatedContentView.setArticle((Article) relatedContentItem.getRelatedContent(), relatedContentItem.getPosition());
        } else {
          relatedContentView.setAsset((Asset) relatedContentItem.getRelatedContent(), relatedContentItem.getPosition());
        }

        return new ViewHolder(relatedContentView);
      case 10:
        View relatedTagsView = LayoutInflater.from(context).inflate(R.layout.related_tags_view, parent, false);
        RelatedTagsView tagView = (RelatedTagsView) relatedTagsView.findViewById(R.id.related_tags_view);

        // Tags are merged from the article and the user's followed topics; the whole row is hidden
        // when the tag view ends up empty.
        tagView.setTags(UtilNews.getRelatedAndFollowedTags(article, PreferencesManager.getFollowedTopicsList(context)));

        if (tagView.isEmpty()) {
          relatedTagsView.setVisibility(View.GONE);
        }

        return new ViewHolder(relatedTagsView);
      case 15:
        final View btnView = inflater.inflate(R.layout.nativearticle_sharebutton, parent, false);
        ShareButtonViewHolder btnViewHolder = new ShareButtonViewHolder(btnView);
        btnViewHolder.btnShare.setContentDescription("Share Button");
        btnViewHolder.btnShare.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            articleViewListener.onShareClicked(view, article);
          }
        });
        return btnViewHolder;
      case 14:
        // A null timestamp result hides the bottom timestamp. Otherwise the two returned strings
        // are passed to the timestamp view.
        String[] articleTimestamp = Utils.getArticleTimestampBottom(article.getDateCreated(), article.getDateModified());

        BottomTimestampViewHolder bottomTimestampViewHolder =
            new BottomTimestampViewHolder(inflater.inflate(R.layout.article_bottom_timestamp, parent, false));
        if (articleTimestamp != null) {
          bottomTimestampViewHolder.txtArticleTimestamp.setStrings(articleTimestamp[0], articleTimestamp[1]);
          bottomTimestampViewHolder.txtArticleTimestamp.setVisibility(View.VISIBLE);
        } else {
          bottomTimestampViewHolder.txtArticleTimestamp.setVisibility(View.GONE);
        }
        return bottomTimestampViewHolder;

      case 12:
        // The blocking paywall is built from the item's hidden paragraph value and premium flag,
        // the paywall config, the login state and the "articlesnippet" label.
        PaywallViewBlocking blockingPaywallView = new PaywallViewBlocking(context);
        ArticleViewModel.BlockingPaywallItem blockingPaywallItem = ((ArticleViewModel.BlockingPaywallItem) item);
        String hiddenParagraphValue = blockingPaywallItem.getHiddenParagraphValue();
        boolean isPremiumBlock = blockingPaywallItem.isPremiumBlock();
        PaywallViewBlocking.ViewModel blockingViewModel =
            PaywallViewBlocking.ViewModel.Mapper.map(hiddenParagraphValue,
                fireflyConfig,
                SubscriptionManager.isLoggedIn(context),
                "articlesnippet", isPremiumBlock, context);
        blockingPaywallView.setData(blockingViewModel);
        blockingPaywallView.setInteractionHandler(paywallInteractionListener);
        return new ViewHolder(blockingPaywallView);

      case 13:
        // The non-blocking paywall card uses the "freearticlepromocard" label and whether
        // registration views have been used.
        PaywallView paywallViewNonBlocking = new PaywallView(context);
        PaywallView.ViewModel nonBlockingViewModel =
            PaywallView.ViewModel.Mapper.map(fireflyConfig, SubscriptionManager.isLoggedIn(context), "freearticlepromocard", true, false, Utils.hasUsedRegistrationViews(context), context);
        paywallViewNonBlocking.setData(nonBlockingViewModel);
        paywallViewNonBlocking.setInteractionHandler(paywallInteractionListener);
        return new ViewHolder(paywallViewNonBlocking);

      case 20:
        // For articles with site code "USAT" the content source code is used instead to look up
        // the local property.
        String siteCode = article.getSiteCode();
        if (article.getSiteCode().equalsIgnoreCase("USAT")) {
          siteCode = article.getContentSourceCode();
        }
        final LocalProperty localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(context).getLocalPropertyBySiteCode(siteCode);
        // Without a matching local property the ribbon is replaced by an empty placeholder View.
        if (localProperty == null) {
          return new ViewHolder(new View(parent.getContext()));
        }
        final View ribbonView = LayoutInflater.from(context).inflate(R.layout.local_content_ribbon, parent, false);
        TextView ribbonTextView = (TextView) ribbonView.findViewById(R.id.local_content_ribbon_text);

        // The text ends with the publication name plus " app", and only that ending is underlined,
        // in white.
        String fullText = context.getString(R.string.for_more_local_stores_download) + " " + localProperty.getPublicationName() + " app";
        String hyperlinkText = localProperty.getPublicationName() + " app";
        CharSequence ss = FrontUtils.getUnderlinedSpannable(context, fullText, hyperlinkText, R.color.white);
        ribbonTextView.setText(ss);
        // Tapping the ribbon records an analytics event and then starts the local app download for
        // that property.
        ribbonView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AnalyticsUtility.trackNearbyNewsMoreStoriesArticle(context);
            LocalPropertiesUtil.downloadApp(localProperty, context);
          }
        });
        return new ViewHolder(ribbonView);

      case 21:

        final Context innerContext = parent.getContext();
        PhoneArticleViewModel.FeaturedTopicsItem featuredTopicsItem = (PhoneArticleViewModel.FeaturedTopicsItem) item;
        // A module impression is recorded each time this holder is created, labelled with the
        // featured topics tag followed by "|article".
        AnalyticsUtility.gaModuleImpression(innerContext, featuredTopicsItem.featuredTopicsConfig.getFeaturedTopicsTag() + "|article");
        return new FeaturedTopicsArticleViewHolder(inflater.inflate(R.layout.topics_article_view,parent,false),featuredTopicsItem);
      case 22:
        DigDeeperModule digDeeperModule = new DigDeeperModule(context);
        // The dig-deeper module is built here and filled when onBindViewHolder calls bind on its
        // holder.
        return new LocalContentMatchViewHolder(digDeeperModule, (PhoneArticleViewModel.LocalContentMatchItem) item);

      case 17:
        View recommendedArticleHeader = LayoutInflater.from(context).inflate(R.layout.recommended_articles_header_view, parent, false);
        ViewHolder newVh = new ViewHolder(recommendedArticleHeader);
        // The header's sponsored-links label opens an external browser page through an ACTION_VIEW
        // intent.
        newVh.itemView.findViewById(R.id.sponsoredLinksByTaboola).setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://popup.taboola.com/"));
            context.startActivity(browserIntent);
          }
        });
        // Creating the recommendations header also starts the recommendation request, sized with
        // the adapter's recommended width and height constants and the "text" type.
        requestTaboolaRecommendations(String.valueOf(RECOMMENDED_WIDTH_PX),
            String.valueOf(RECOMMENDED_HEIGHT_PX),
            "text",
            adId,
            context, null);
        return newVh;

      case 18:
        if (!Network.isNetworkAvailable(context)) {
          return new ViewHolder(new View(parent.getContext()));
        }
        // Recommended content rows show the view already held by the item, which
        // setRecommendedContentData fills once recommendations arrive.
        RecommendedContentView recommendedContentView = item.getRecommendedContentView();
        return new ViewHolder(recommendedContentView);

      case 19:
        ArticleAdapter.FeedbackTextViewHolder feedbackTextViewHolder =
            new ArticleAdapter.FeedbackTextViewHolder(inflater.inflate(R.layout.feedback_text, parent, false));
        feedbackTextViewHolder.shareFeedbackText.setText(FrontUtils.getFeedbackSpannable(context, R.string.feedback_text),
            TextView.BufferType.SPANNABLE);
        feedbackTextViewHolder.shareFeedbackText.setOnClickListener(
            new ArticleAdapter.OnFeedbackClickListener(this, feedbackTextViewHolder, viewModel.getArticleId()));
        return feedbackTextViewHolder;

      case 107:
        // The position is kept so the item can be hidden when no Teads ad is available.
        TeadsAdViewHolder teadsAdViewHolder = new TeadsAdViewHolder(inflater.inflate(R.layout.nativearticle_ad, parent, false), viewType);
        return teadsAdViewHolder;

      default:
        // Unknown view types get an empty placeholder View.
        return new ViewHolder(new View(parent.getContext()));
    }
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    final ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(position);
    switch (item.getItemViewType()) {
      case 2:
        // Oembeds need to be notified when life cycle methods are called
        if (holder.itemView instanceof OembedView) {
          ((OembedView) holder.itemView).onResume();
        }
        break;
      case 3:
        // The caption is set again here as rich text built from the description's HTML, replacing
        // the plain text set at creation.
        Log.d(PhoneArticleAdapter.class.getName(), item.toString());
        ((VideoViewHolder) holder).videoDescription.setRichCaption(Utils.getTextFromHtml(((PhoneArticleViewModel.AssetItem) item).getAsset().
            getShortDescription()));
        break;
      case 9:
        // Offline the row holds a plain placeholder View, so the instanceof check skips it.
        if (holder.itemView instanceof RelatedContentView) {
          ((RelatedContentView) holder.itemView).setClickListener(new RelatedContentView.RelatedContentClickListener() {
            @Override
            public void clicked(int index) {
              // The clicked position is counted back from the end of the list: with 40 items and
              // index 2 it becomes 37.
              relatedClickedPos = viewModel.getArticleItems().size() - 5 + index;
            }
          });
        }
        break;
      case 21:
        ((FeaturedTopicsArticleViewHolder)holder).updateView();
        break;
      case 22:
        ((LocalContentMatchViewHolder) holder).bind();
        break;
      case 7:
      case 101:
      case 102:
      case 107:
        // Ad view types can still hold a non-ad placeholder, which is left alone.
        if (!(holder instanceof AdViewHolder)) {
          break;
        }

        final AdViewHolder adViewHolder = (AdViewHolder) holder;
        final ArticleViewModel.AdItem adItemForDfpBanner = ((ArticleViewModel.AdItem) item);
        // A hidden ad is shrunk to 1 pixel with zero margins instead of being removed, so
        // positions and the position-keyed caches stay aligned.
        if (adItemForDfpBanner.isHideAdView()) {
          adViewHolder.adView.getLayoutParams().height = 1;
          adViewHolder.itemView.getLayoutParams().height = 1;
          setAdViewHolderMargins(adViewHolder, 0);
        } else {
          // A visible ad wraps its content and gets the article margin above and below.
          adViewHolder.adView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          adViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
          int margin = (int) adViewHolder.itemView.getResources().getDimension(R.dimen.article_margin);
          setAdViewHolderMargins(adViewHolder, margin);
        }
        // In-read ad holders handle their own content and skip the hide dialog setup below.
        if (holder instanceof TeadsAdViewHolder) {
          ((TeadsAdViewHolder) holder).bind();
          return;
        }

        // When the container's first child is a served ad with height 1, the alternate hide dialog
        // is used; otherwise the standard one, marked sticky for view type 7.
        ViewGroup adViewContainer = adViewHolder.itemView.findViewById(R.id.adViewContainer);
        boolean isStickyAd;
        if (adViewContainer != null) {
          PublisherAdView dfpAds = (PublisherAdView) adViewContainer.getChildAt(0);
          if (dfpAds != null && (dfpAds.getAdSize().getHeight() == 1)) {
            HideAdDialogView.configureParamount(adViewHolder.itemView, "article");
          } else {
            isStickyAd = 7 == item.getItemViewType() ? true : false;
            HideAdDialogView.configure(adViewHolder.itemView, "article", adItemForDfpBanner.isHideAdView(), isStickyAd);
          }
        } else {
          isStickyAd = 7 == item.getItemViewType() ? true : false;
          HideAdDialogView.configure(adViewHolder.itemView, "article", adItemForDfpBanner.isHideAdView(), isStickyAd);
        }
        break;
      case 108:
        if (holder instanceof PianoComposerHolder) {
          ((PianoComposerHolder) holder).bind();
        }
        break;
    }
  }

  /**
   * Sets the same top and bottom margin on the ad frame; the float is truncated to int.
   */
  private void setAdViewHolderMargins(final AdViewHolder holder, float newMargins) {
    ((ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams()).bottomMargin = (int) newMargins;
    ((ViewGroup.MarginLayoutParams) holder.adView.getLayoutParams()).topMargin = (int) newMargins;
  }

  /**
   * Builds ad parameters for the article, then starts a retrieval whose listeners report back by
   * position. The holder's context is cast to Activity, so it must be one.
   */
  private void requestAd(String adName, final int bottomAdCount, AdViewHolder adViewHolder,
                         int position, boolean isBrandedContentItem) {
    AdParams adParams = Utils.buildAdParamsForArticle(adViewHolder.adView.getContext(), article, bottomAdCount, this.frontAssignment);
    // Replaces the shared adInteractionListener field with a listener for this position; the same
    // object is passed to the retriever below.
    adInteractionListener = new NativeAdInteractionListener(position);
    AdRequestListener adRequestListener = new AdRequestListener(position, adViewHolder);
    // The request listener and the retriever are kept in the adapter's lists along with those of
    // earlier requests.
    adRequestListeners.add(adRequestListener);
    DfpAdRetriever adRetriever =
        new DfpAdRetriever(((Activity) adViewHolder.adView.getContext()), adConfig, adName,
            article.getCst(), (adParams), adRequestListener, adInteractionListener, "Article",
            ApplicationConfiguration.getAppConfig(adViewHolder.adView.getContext()).getCriteoConfig());
    adRetriever.setCategoryExclusions(article.getExclusions());
    adRetrievers.add(adRetriever);
    // If the retriever already has an ad view it is added to the frame now. Otherwise the frame
    // stays empty until the request listener reports back.
    View adView = adRetriever.getAd();
    if (adView != null) {
      adViewHolder.adView.addView(adView);
    }
  }

  @Override
  public void setRecommendedContentData(TaboolaRecommendation taboolaRecommendation, RecommendedContentTemplate tempRecommendedContent) {
    // get first index of the taboola blurb
    int startIndex = -1;
    boolean stop = false;

    // check each item and find the index of the taboola recirc content module
    for (ArticleViewModel.ArticleItem articleItem : getViewModel().getArticleItems()) {
      if (stop) {
        break;
      }
      switch (articleItem.getItemViewType()) {
        case 18:
          stop = true;
          startIndex = getViewModel().getArticleItems().indexOf(articleItem);
          break;
      }
    }

    // Nothing happens when the list has no view type 18 item.
    if (startIndex != -1) {
      // loop over each recommended article
      for (int i = 0; i < taboolaRecommendation.getAssets().size(); i++) {
        // At most four assets are used. With the first row at index 30 and six assets, rows 30 to
        // 33 get assets 0 to 3.
        if (i < 4) {
          // re-format to an article model so we can pass it to the inflator
          TaboolaRecommendation.TaboolaAsset recomendation = taboolaRecommendation.getAssets().get(i);
          // Each asset is turned into a promo Article from its URL, name and asset id so the view
          // can show it.
          Article templateArticle = NewsContent.createPromo(recomendation.getUrl(), recomendation.getName(), recomendation.getAssetId());
          RecommendedContentView recommendedContentView = getViewModel().getArticleItems().get(startIndex).getRecommendedContentView();
          // Items without a recommended content view are skipped, but the index still advances to
          // the next row.
          if (recommendedContentView != null) {
            recommendedContentView.setCurrentSection(article.getSection());
            recommendedContentView.setRecommendedArticle(templateArticle, recomendation);
          }
          startIndex++;
        }
      }
    }
  }

  @Override
  public void removeRecommendedContent() {
    // find where each item of the recirc module is
    int startIndex = -1;
    boolean stop = false;

    // find the recommendations module header
    for (ArticleViewModel.ArticleItem articleItem : getViewModel().getArticleItems()) {
      if (stop) {
        break;
      }

      switch (articleItem.getItemViewType()) {
        case 17:
          stop = true;
          startIndex = getViewModel().getArticleItems().indexOf(articleItem);
          break;
      }
    }

    // Nothing changes when no view type 17 header is found.
    if (startIndex != -1) {
      // remove the header and the items that follow it
      for (int i = 0; i < 5; i++) {
        getViewModel().getArticleItems().remove(startIndex);
      }

      // Positions after the block shift down by five; their items keep their view types. Caches
      // keyed by position, such as the ad map, are not remapped.
      notifyItemRangeRemoved(startIndex, 5);
    }
  }

  /**
   * Holds the WebView used for HTML text rows.
   */
  private static class WebViewHolder extends RecyclerView.ViewHolder {
    private WebView webView;

    WebViewHolder(View itemView) {
      super(itemView);
      webView = (WebView) itemView.findViewById(R.id.webview);
    }
  }

  /**
   * Holds the quote and attribution text views of a pull quote row.
   */
  private static class PullQuoteViewHolder extends RecyclerView.ViewHolder {
    private TextView tvBlurb;
    private TextView tvByline;

    PullQuoteViewHolder(View itemView) {
      super(itemView);
      tvBlurb = (TextView) itemView.findViewById(R.id.txt_pull_quote);
      tvByline = (TextView) itemView.findViewById(R.id.txt_pull_quote_byline);
    }
  }

  /**
   * Holds the share button, whose click listener is set at creation.
   */
  private static class ShareButtonViewHolder extends RecyclerView.ViewHolder {
    private ImageButton btnShare;

    ShareButtonViewHolder(View itemView) {
      super(itemView);
      btnShare = (ImageButton) itemView.findViewById(R.id.btn_nativearticle_share);
    }
  }

  /**
   * The inflated layout's root view is itself the paragraph view, so the item view is cast
   * directly.
   */
  private static class TextViewHolder extends RecyclerView.ViewHolder {
    private ArticleBodyParagraphView articleBodyParagraphView;

    TextViewHolder(View itemView) {
      super(itemView);
      articleBodyParagraphView = (ArticleBodyParagraphView) itemView;
    }
  }

  /**
   * Holds views built entirely in onCreateViewHolder that need no field lookups.
   */
  private static class ViewHolder extends RecyclerView.ViewHolder {
    public ViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Shared by video, playlist and 360 video rows; the fields are the thumbnail, the icon label,
   * the caption and the title.
   */
  private static class VideoViewHolder extends RecyclerView.ViewHolder {
    private FlexGlideImageView videoThumb;
    private IconButton auxInfo;
    private AssetCaptionTextView videoDescription;
    private TextView videoTitle;

    VideoViewHolder(View itemView) {
      super(itemView);
      videoThumb = (FlexGlideImageView) itemView.findViewById(R.id.img_video_thumb);
      auxInfo = (IconButton) itemView.findViewById(R.id.aux_info_container);
      videoDescription = (AssetCaptionTextView) itemView.findViewById(R.id.video_description);
      videoTitle = (TextView) itemView.findViewById(R.id.video_title);
    }
  }

  private static class OembedViewHolder extends RecyclerView.ViewHolder {
    OembedViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * adView is the ad_frame container that loaded ad views are added to and removed from, not an ad
   * itself.
   */
  private static class AdViewHolder extends RecyclerView.ViewHolder {
    public ViewGroup adView;

    AdViewHolder(View itemView) {
      super(itemView);
      adView = itemView.findViewById(R.id.ad_frame);
    }
  }

  /**
   * Holds the bottom timestamp view, which is shown or hidden at creation.
   */
  private static class BottomTimestampViewHolder extends RecyclerView.ViewHolder {
    private BylineTimestampTextView txtArticleTimestamp;

    BottomTimestampViewHolder(View view) {
      super(view);
      txtArticleTimestamp = (BylineTimestampTextView) view.findViewById(R.id.articleTimestamp);
    }
  }

  /**
   * The layout root is the disclaimer text view itself.
   */
  private static class SponsorDisclaimerViewHolder extends RecyclerView.ViewHolder {
    private ArticleBodyParagraphView sponsorText;

    SponsorDisclaimerViewHolder(View itemView) {
      super(itemView);
      sponsorText = (ArticleBodyParagraphView) itemView;
    }

    public ArticleBodyParagraphView getSponsorText() {
      return sponsorText;
    }
  }

  /**
   * Holds the inline gallery pager and its title.
   */
  private static class GalleryViewHolder extends RecyclerView.ViewHolder {
    private InlineViewPager inlineViewPager;
    private TextView title;

    GalleryViewHolder(View itemView) {
      super(itemView);

      this.inlineViewPager = (InlineViewPager) itemView.findViewById(R.id.inlineGallery);
      this.title = (TextView) itemView.findViewById(R.id.title);
    }
  }

  /**
   * Receives a gallery's slides and wires up its inline pager. The adapter is held through a weak
   * reference so a pending request does not keep it alive, and adapter holds the gallery adapter
   * built on response.
   */
  private static class GallerySlidesRetriever implements ContentRetrievalListener<Content> {
    private AssetGallery assetGallery;
    private GalleryViewHolder galleryViewHolder;
    private AdapterInlineGallery.InlineGalleryListener inlineGalleryListener;
    private Content parentArticle;
    private WeakReference<PhoneArticleAdapter> ref;
    private AdapterInlineGallery adapter;

    GallerySlidesRetriever(PhoneArticleAdapter adapter, AssetGallery assetGallery, GalleryViewHolder galleryViewHolder,
                           Content parentArticle) {
      this.ref = new WeakReference<>(adapter);
      this.assetGallery = assetGallery;
      this.galleryViewHolder = galleryViewHolder;
      this.parentArticle = parentArticle;
    }

    @Override
    public void onResponse(Content response) {
      // Stops if the adapter is gone or the response is not a gallery.
      final PhoneArticleAdapter articleAdapter = ref.get();
      if (articleAdapter == null || !(response instanceof AssetGallery)) {
        return;
      }
      final Context context = galleryViewHolder.itemView.getContext();
      AssetGallery articleGallery = (AssetGallery) response;
      // A gallery with no slides leaves the pager without an adapter.
      if (articleGallery.getSlides() == null || articleGallery.getSlides().isEmpty()) {
        return;
      }

      List<Asset> slides = new ArrayList<Asset>(articleGallery.getSlides());

      AdConfiguration adConfig = ApplicationConfiguration.getAppConfig(context).getAdConfiguration();

      // Ads are placed between slides only if the transitional gallery placement is configured and
      // ads can be served.
      boolean isAdConfigured = AdUtility.isAdConfigured(context, adConfig, AdUtility.PLACEMENT_TRANSITIONAL_GALLERY);

      // Ads can be served when the user lacks the "ad_free" feature and the requested gallery
      // allows ads.
      boolean canServeAds =
          !SubscriptionManager.hasFeatureAccess(context, "ad_free") && this.assetGallery.areAdsEnabled();
      // The provider mixes slides and ads: first ad after the configured slide number, then the
      // configured frequency, or frequency 0 when the placement is not configured.
      final TransitionalItemProvider transitionalItemProvider = new TransitionalItemProvider(
          slides,
          0,
          adConfig.getInlineGalleryFirstAdAfterSlideNumber(),
          isAdConfigured ? adConfig.getInlineGalleryAdFrequency() : 0,
          canServeAds);

      inlineGalleryListener = new AdapterInlineGallery.InlineGalleryListener() {
        @Override
        public void onInlineGalleryClick(AssetGallery assetGallery, String slideUrl) {
          articleAdapter.articleViewListener.onGalleryClicked(
              galleryViewHolder.itemView,
              assetGallery,
              slideUrl,
              assetGallery.areAdsEnabled(),
              parentArticle);
        }

        @Override
        public void skipAdPage() {
          if (GallerySlidesRetriever.this.adapter != null) {
            int currPos = GallerySlidesRetriever.this.adapter.getCurrentPosition();
            if (GallerySlidesRetriever.this.adapter.isAdPosition(currPos)) {
              int prevPos = GallerySlidesRetriever.this.adapter.getCurrentPosition();
              galleryViewHolder.inlineViewPager.setCurrentItem(
                  GallerySlidesRetriever.this.adapter.getNextPos());
              GallerySlidesRetriever.this.adapter.skipAdAt(prevPos);
            } else {
              int index = GallerySlidesRetriever.this.adapter.getNextAdPosition();
              if (index != -1) {
                GallerySlidesRetriever.this.adapter.skipAdAt(index);
              }
            }
          }
        }
      };

      // The same gallery adapter is stored on the article adapter and here; skipAdPage and the
      // page listeners rely on this copy.
      articleAdapter.adapterInlineGallery = adapter = new AdapterInlineGallery(galleryViewHolder.itemView.getContext(),
          inlineGalleryListener,
          this.assetGallery,
          transitionalItemProvider,
          articleAdapter.originatingSection,
          false,
          -1,
          parentArticle,
          articleAdapter.frontAssignment);

      galleryViewHolder.inlineViewPager.setAdapter(adapter);
      galleryViewHolder.inlineViewPager.setScreenEventListener(new InlineViewPager.ScreenEventListener() {
        @Override
        public void onFirstTimeVisible() {
          if (context != null) {
            adapter.trackGalleryAnalytics(0, context);
          }
        }
      });

      galleryViewHolder.inlineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        boolean hasBeenSwiped = false;
        int currentPos = -1;

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
          if (i > 0) {
            hasBeenSwiped = true;
          }

          if (!adapter.isAdPosition(i) && context != null && hasBeenSwiped){
            adapter.trackGalleryAnalytics(i, context);
          }
          currentPos = i;
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
      });
    }

    @Override
    public void onError(Exception error) { }
  }

  /**
   * Forwards branded content ad clicks and hides the ad item when the ad collapses.
   */
  private class NativeAdInteractionListener extends AdUtility.AdInteractionListener {
    /**
     * The adapter position of the ad item this listener was created for, or -1.
     */
    private int adapterPosition = -1;

    public NativeAdInteractionListener(int adapterPosition) {
      this.adapterPosition = adapterPosition;
    }

    @Override
    public void onBrandedContentAdClicked(boolean isPremium, String url, String title) {
      if( articleViewListener != null && isBrandedContent) {
        articleViewListener.onNativeAdClicked(isPremium, url, title);
      }
    }

    @Override
    public void collapseAd(int position) {
      if (adapterPosition >= 0) {
        final ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);
        if (item instanceof ArticleViewModel.AdItem) {
          ((ArticleViewModel.AdItem) item).setHideAdView(true);
          viewModel.getArticleItems().set(adapterPosition, item);
        }
        notifyItemChanged(adapterPosition);
      }
    }
  }

  /**
   * Handles the result of one ad request for one position and holder.
   */
  private class AdRequestListener implements AdUtility.AdRequestListener {
    AdViewHolder adViewHolder;
    int adapterPosition;

    AdRequestListener(int adapterPosition, AdViewHolder adViewHolder) {
      this.adapterPosition = adapterPosition;
      this.adViewHolder = adViewHolder;
    }

    @Override
    public void onAdRetrieved(String template) {
      if (adapterPosition >= 0) {
        final ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);
        ViewGroup adViewGroup = adViewHolder.itemView.findViewById(R.id.adViewContainer);
        PublisherAdView adView = (PublisherAdView) adViewGroup.getChildAt(0);
        // A served ad of height 3 gets the view width in dp, capped at 480, and height 93: a 1080
        // px wide view at density 2.7 gives 400 dp, while 1440 px at density 2 gives 720, capped
        // to 480.
        if (adView != null && adView.getAdSize().getHeight() == 3) {
          ViewGroup frame = adViewHolder.itemView.findViewById(R.id.ad_frame);
          ViewGroup.LayoutParams params = frame.getLayoutParams();
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          frame.setLayoutParams(params);
          // Size the ad to the view width in dp, capped at 480
          int width = adViewHolder.itemView.getMeasuredWidth();
          float density = adViewHolder.itemView.getContext().getResources().getDisplayMetrics().density;
          int adWidth = (int) Math.floor(((double) width / density));
          adWidth = Math.min(480, adWidth);
          adView.setAdSizes(new com.google.android.gms.ads.AdSize(adWidth, 93));
          HideAdDialogView.configure(adViewHolder.itemView, "article", false, true);
        } else if (adView != null && adView.getAdSize().getHeight() == 1) {
          int adWidth = adViewHolder.itemView.getWidth();
          int adHeight = (int) (adWidth * 13.0f / 11.0f);
          adHeight = FrontUtils.pxToDp(adViewHolder.itemView.getContext(), adHeight);
          adHeight -= 1;
          adWidth = FrontUtils.pxToDp(adViewHolder.itemView.getContext(), adWidth);
          // one less than the view width in dp
          adWidth -= 1;
          adView.setAdSizes(new com.google.android.gms.ads.AdSize(adWidth, adHeight));
          HideAdDialogView.configureParamount(adViewHolder.itemView, "article");
        } else {
          ViewGroup frame = adViewHolder.itemView.findViewById(R.id.ad_frame);
          ViewGroup.LayoutParams params = frame.getLayoutParams();
          params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
          frame.setLayoutParams(params);
          boolean isAdLink = template.equals("native-article_link");
          HideAdDialogView.configure(adViewHolder.itemView, "article", false, isAdLink);
        }
        if (item instanceof ArticleViewModel.AdItem) {
          // The first ad request has been successful and this adview will be stored
          // in the positionToAdViewMap.
          ((ArticleViewModel.AdItem) item).setHideAdView(false);
          viewModel.getArticleItems().set(adapterPosition, item);
        }
        // Stores the frame's first child, so onCreateViewHolder can move this ad into a later
        // holder for the same position.
        positionToAdViewMap.put(adapterPosition, adViewHolder.adView.getChildAt(0));
        notifyItemChanged(adapterPosition);
      }
    }

    @Override
    public void onAdNotRetrieved(String errorCode) {
      if (adapterPosition >= 0) {
        final ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);
        if (item instanceof ArticleViewModel.AdItem) {
          ((ArticleViewModel.AdItem) item).setHideAdView(true);
          viewModel.getArticleItems().set(adapterPosition, item);
        }
        notifyItemChanged(adapterPosition);
      }
    }
  }

  /**
   * Holds the composer WebView row; bind passes the hosting Activity to PianoUtil, so the item
   * view's context must be an Activity.
   */
  private static class PianoComposerHolder extends RecyclerView.ViewHolder {
      private WebView webView;

      PianoComposerHolder(View itemView) {
          super(itemView);
          webView = itemView.findViewById(R.id.webview);
      }

      public void bind() {
          PianoUtil.bindInlineModuleArticle((Activity) itemView.getContext());
      }
  }

  /**
   * Shows the shared in-read ad from TeadsUtility, or hides its own item when no ad is available.
   */
  private class TeadsAdViewHolder extends AdViewHolder {
    /**
     * This variable will contain the position (adapter position) of the
     * viewholder so that it may be modified if the ad fails to load
     */
    public int adapterPosition;

    TeadsAdViewHolder(View itemView, int adapterPosition) {
      super(itemView);
      this.adapterPosition = adapterPosition;
    }

    public void bind() {
      // The single shared ad view is detached from any earlier row before it is added here, since
      // a view can have only one parent.
      InReadAdView teadsAdView = TeadsUtility.getTeadsAd();
      if (teadsAdView != null) {
        if (teadsAdView.getParent() != null) {
          ((ViewGroup) teadsAdView.getParent()).removeView(teadsAdView);
        }
        adView.addView(teadsAdView);
      } else if (adapterPosition >= 0){
        final ArticleViewModel.ArticleItem item = viewModel.getArticleItems().get(adapterPosition);
        if (item instanceof ArticleViewModel.AdItem ) {
          // An item already hidden returns early; without this each rebind would flag it again and
          // trigger another notify, looping forever.
          if (((ArticleViewModel.AdItem) item).isHideAdView()) {
            return;
          }
          ((ArticleViewModel.AdItem) item).setHideAdView(true);
          viewModel.getArticleItems().set(adapterPosition, item);
        }
        // The notification is posted so it runs after the current bind pass, because RecyclerView
        // rejects item change notifications while it is binding or laying out.
        adView.post(new Runnable() {
          @Override
          public void run() {
            notifyItemChanged(TeadsAdViewHolder.this.adapterPosition);
          }
        });
      }
    }
  }
}
