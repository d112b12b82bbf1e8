/*
 * Builds the header of a native article or media asset: headline, subhead, byline and timestamp,
 * source logo, a content hat or opinion label, branded-content attribution, a series label with an
 * optional sponsor ad, and a photo count for galleries. init inflates the layout and caches the
 * child views, and setArticle or setAssetInfo then fills them in and shows or hides each one.
 * setArticle calls initSeriesSponsorship, whose ad request reports back through a weakly held
 * listener that reveals the ad container and relabels the series. getContentHat and
 * isOpinionArticle build the hat text and decide the opinion case, and OpinionLabeling may replace
 * that hat with its own label.
 */
package com.alravik.android.news.ui.view.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alravik.android.ads.AdParams;
import com.alravik.android.ads.AdUtility;
import com.alravik.android.ads.DfpAdRetriever;
import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.AssetGallery;
import com.alravik.android.content.news.articles.entities.Classification;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.ui.GlideImageView;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.activity.ActivityNavigation;
import com.alravik.android.news.ui.view.BylineTimestampTextView;
import com.alravik.android.news.utils.OpinionLabeling;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TypefaceSpan;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.alravik.android.utils.GeneralUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

public class ArticleHeadlineView extends FrameLayout {
    /**
     * Ad position passed to the ad retriever for the series sponsor slot.
     */
    public static final String AD_POSITION_SERIES_SPONSOR = "88x31";

    private BylineTimestampTextView txtArticleBylineTimestamp;
    private TextView txtArticleTitle;
    private TextView txtSeriesLabel;
    private TextView txtSeriesTitle;
    private TextView subHeadTextView;
    private ViewGroup vgSeriesAd;
    private TextView articleHatTextView;
    private GlideImageView sourceLogo;
    private LinearLayout opinionHatLayout;
    private TextView opinionHeader;
    private TextView opinionDescription;
    private TextView txtBrandedContentAttribution;
    /**
     * Hold the retriever and listener created in initSeriesSponsorship; the listener itself keeps
     * only a weak reference back to this view.
     */
    private DfpAdRetriever sponsorAdRetriever;
    private AdUtility.AdRequestListener adRequestListener;
    private TextView premiumLabel;
    private LinearLayout photoCountLayout;
    private ImageView photoCountIcon;
    private TextView photoCountText;

    /**
     * Each constructor passes down to the four-argument one, so init runs exactly once per
     * instance.
     */
    public ArticleHeadlineView(Context context) {
        this(context, null);
    }

    public ArticleHeadlineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArticleHeadlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ArticleHeadlineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // Inflates the header layout into this FrameLayout itself, and every lookup below depends
        // on the ids in that layout.
        inflate(getContext(), R.layout.nativearticle_header, this);

        vgSeriesAd = (ViewGroup) findViewById(R.id.seriesAd);
        sourceLogo = (GlideImageView) findViewById(R.id.article_source_logo);
        txtSeriesLabel = (TextView) findViewById(R.id.seriesLabel);
        txtSeriesTitle = (TextView) findViewById(R.id.seriesTitle);
        txtArticleTitle = (TextView)findViewById(R.id.articleTitle);
        subHeadTextView = (TextView) findViewById(R.id.article_subhead);
        txtArticleBylineTimestamp = (BylineTimestampTextView)findViewById(R.id.articleBylineTimestamp);
        articleHatTextView = (TextView) findViewById(R.id.article_hat_text_view);
        txtBrandedContentAttribution = (TextView)findViewById(R.id.brandedContentAttribution);
        premiumLabel = (TextView) findViewById(R.id.premiumLabel);
        photoCountLayout = (LinearLayout) findViewById(R.id.photo_count_layout);
        photoCountIcon = (ImageView) findViewById(R.id.photo_count_icon);
        photoCountText = (TextView) findViewById(R.id.photo_count_text);

        opinionHatLayout = (LinearLayout)findViewById(R.id.hat_layout);
        opinionHeader = (TextView)findViewById(R.id.opinion_header);
        opinionDescription = (TextView)findViewById(R.id.opinion_description);
    }

    /**
     * Fills the header for a full article. The series views and ad container are hidden before
     * initSeriesSponsorship, so its visibility check starts from GONE. The branded attribution
     * step runs last so that it can hide series views the sponsorship step showed.
     */
    public void setArticle(Article article) {
        // Set the premium label
        if (Utils.usePremiumLabel(getContext(), article)) {
            // This method only shows the label; it does not hide it when the check fails.
            premiumLabel.setVisibility(VISIBLE);
        }

        txtArticleTitle.setText(article.getHeadline());

        // A null or empty subhead hides the view instead of showing blank text.
        if (article.getSubHead() != null && !article.getSubHead().isEmpty()) {
            subHeadTextView.setText(article.getSubHead());
        } else {
            subHeadTextView.setVisibility(GONE);
        }

        String timestamp = Utils.getArticleTimestampTop(article.getDateCreated(), article.getDateModified());
        if (timestamp.contains(":")) { //if the timestamp contains ":" it contains a timestamp
            // Only a string that contains a time gets a spoken content description; otherwise the
            // earlier description is left unchanged.
            txtArticleBylineTimestamp.setContentDescription(Utils.getTalkbackTime(timestamp));
        }

        // The author and the timestamp go to the byline view together as two strings.
        txtArticleBylineTimestamp.setStrings(article.getAuthor(), timestamp);

        txtSeriesLabel.setVisibility(GONE);
        txtSeriesTitle.setVisibility(GONE);
        vgSeriesAd.setVisibility(GONE);

        initSeriesSponsorship(article);

        // Without a logo URL the image view is hidden rather than loaded.
        if (article.getLogoUrl() != null) {
            sourceLogo.setImageUrl(article.getLogoUrl());
        } else {
            sourceLogo.setVisibility(GONE);
        }

        if (article.getClassification() != null) {
            Spannable contentHat = getContentHat(article.getClassification(), article.getSectionPublicationName());
            if(GeneralUtilities.isNull(contentHat.toString()) == true) {
                // There is no need to display anything if there is no content hat
                articleHatTextView.setVisibility(GONE);
                opinionHatLayout.setVisibility(GONE);
            } else {
                boolean isActive = ApplicationConfiguration.getAppConfig(getContext()).isOpinionLabelingEnabled();
                // OpinionLabeling decides from the hat text and the app config flag whether its
                // label replaces the plain hat; in either branch exactly one of the two hat views
                // is left visible.
                if (OpinionLabeling.show(getContext(), contentHat.toString(), isActive)) {
                    OpinionLabeling.Display display = OpinionLabeling.createDisplay(article, getContext());
                    opinionHatLayout.setVisibility(VISIBLE);
                    // A link movement method is needed for clickable spans in the header text to
                    // respond to taps.
                    opinionHeader.setMovementMethod(new LinkMovementMethod());
                    opinionHeader.setText(display.getHat());
                    opinionDescription.setText(display.getDescription());

                    articleHatTextView.setVisibility(GONE);
                } else {
                    opinionHatLayout.setVisibility(GONE);

                    articleHatTextView.setVisibility(VISIBLE);
                    // This lets the OpinionClickableSpan on "OPINION" open the opinion section
                    // when tapped.
                    articleHatTextView.setMovementMethod(new LinkMovementMethod());
                    articleHatTextView.setText(contentHat);
                }
            }
        }

        // A non-empty attribution is shown in the branded color and hides the series label and
        // title, overriding whatever initSeriesSponsorship showed.
        String brandedContentAttributionText = Utils.getBrandedContentAttributionText(article.getClassification());
        if(GeneralUtilities.isNull(brandedContentAttributionText) == false) {
            txtBrandedContentAttribution.setTextColor(Utils.getBrandedContentColor(getContext()));
            txtBrandedContentAttribution.setVisibility(VISIBLE);
            txtBrandedContentAttribution.setText(brandedContentAttributionText);

            txtSeriesLabel.setVisibility(GONE);
            txtSeriesTitle.setVisibility(GONE);
        } else {
            txtBrandedContentAttribution.setVisibility(GONE);
        }

    }

    /**
     * Fills the header for a media asset instead of an article. asset may be null: then only the
     * title and timestamp are handled, and the photo count row and hat views are hidden or
     * skipped. The series views, subhead, ad container, plain hat and logo are always hidden here.
     */
    public void setAssetInfo(String title, Calendar created, Calendar modified, Asset asset) {
        txtArticleTitle.setText(title);

        if(asset != null && Utils.isBrandedContent(asset) == true) {
            String brandedContentAttributionText = Utils.getBrandedContentAttributionText(asset.getClassification());
            txtBrandedContentAttribution.setTextColor(Utils.getBrandedContentColor(getContext()));
            txtBrandedContentAttribution.setVisibility(VISIBLE);
            txtBrandedContentAttribution.setText(brandedContentAttributionText);
        }

        String timestamp;
        // Both dates are required, and if either is null the byline view is hidden. The empty
        // author string leaves only the timestamp to show.
        if (created != null && modified != null) {
            timestamp = Utils.getArticleTimestampTop(created, modified);
            txtArticleBylineTimestamp.setStrings("", timestamp);
        } else {
            txtArticleBylineTimestamp.setVisibility(GONE);
        }

        //on phones set up the photo count layout based on the type of asset
        boolean isPhone = !getContext().getResources().getBoolean(R.bool.isTablet);

        boolean isPhotoGalleryAsset = false;
        if (asset != null && asset.getContentType() == Content.ContentType.PHOTOS) {
            isPhotoGalleryAsset = true;
        }

        // Only phones, where the isTablet resource is false, showing a PHOTOS asset get the photo
        // count row.
        boolean isPhonePhotoGalleryArticle = (isPhone && isPhotoGalleryAsset);

        if (isPhonePhotoGalleryArticle) {
            photoCountLayout.setVisibility(VISIBLE);

            // The camera icon follows the night mode preference: white when night mode is enabled,
            // black otherwise.
            if (PreferencesManager.getNightModeEnabled(getContext())) {
                photoCountIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_white));
            } else {
                photoCountIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_photo_camera_black));
            }

            // The cast relies on every PHOTOS asset being an AssetGallery; any other type throws
            // ClassCastException. Example: a gallery with 12 slides shows "12 photos".
            AssetGallery assetGallery = (AssetGallery) asset;
            photoCountText.setText(assetGallery.getSlideCount() + " photos");
        } else {
            photoCountLayout.setVisibility(GONE);
        }

        // These header parts are hidden for assets whatever earlier calls on this view set.
        txtSeriesLabel.setVisibility(GONE);
        txtSeriesTitle.setVisibility(GONE);
        subHeadTextView.setVisibility(GONE);
        vgSeriesAd.setVisibility(GONE);
        articleHatTextView.setVisibility(GONE);
        sourceLogo.setVisibility(GONE);

        // For assets only the opinion layout can show a hat, because the plain hat view was hidden
        // just above.
        if (asset != null && asset.getClassification() != null) {
            Spannable contentHat = getContentHat(asset.getClassification(), asset.getSectionPublicationName());
            if(GeneralUtilities.isNull(contentHat.toString()) == false) {
                boolean isActive = ApplicationConfiguration.getAppConfig(getContext()).isOpinionLabelingEnabled();
                if (OpinionLabeling.show(getContext(), contentHat.toString(), isActive)) {
                    OpinionLabeling.Display display = OpinionLabeling.createDisplay(asset, getContext());
                    opinionHatLayout.setVisibility(VISIBLE);
                    opinionHeader.setMovementMethod(new LinkMovementMethod());
                    opinionHeader.setText(display.getHat());
                    opinionDescription.setText(display.getDescription());
                    
                } else {
                    opinionHatLayout.setVisibility(GONE);
                }
            } else {
                opinionHatLayout.setVisibility(GONE);
            }

        }
    }

    /**
     * Shows the series label and title and requests a sponsor ad only when the user lacks
     * "ad_free" feature access and the article has a series. In setArticle, vgSeriesAd was just
     * set to GONE, so the visibility check passes there. getContext() must be an Activity, or the
     * cast throws ClassCastException. A view returned by getAd is added to the container, which
     * stays GONE until the listener reports success.
     */
    private void initSeriesSponsorship(Article article) {
        String series = article.getSeries();

        // Only show the series label if the series ad is not showing and there is no ad-free access
        if(!SubscriptionManager.hasFeatureAccess(getContext(), "ad_free")) {
            if (!GeneralUtilities.isNull(series) && vgSeriesAd.getVisibility() != VISIBLE) {
                txtSeriesLabel.setVisibility(VISIBLE);
                txtSeriesTitle.setVisibility(VISIBLE);
                txtSeriesTitle.setText(series);
                AdConfiguration adConfig = ApplicationConfiguration.getAdConfig(getContext().getApplicationContext());
                AdParams adParams = Utils.buildAdParamsForArticle(getContext(), article, -1);
                adRequestListener = new SeriesSponsorshipAdListener(this);
                sponsorAdRetriever = new DfpAdRetriever((Activity) getContext(), adConfig, AD_POSITION_SERIES_SPONSOR, article.getCst(),
                        adParams, adRequestListener, null, "Article",
                        ApplicationConfiguration.getAppConfig(getContext()).getCriteoConfig());
                // The article's category exclusions are applied before getAd is called.
                sponsorAdRetriever.setCategoryExclusions(article.getExclusions());
                View sponsorAd = sponsorAdRetriever.getAd();
                if (sponsorAd != null) {
                    vgSeriesAd.addView(sponsorAd);
                }
            }
        }
    }

    /**
     * Builds the hat as spanned text. For an opinion classification it starts with "OPINION", and
     * its 7 characters (span range 0 to 7) get a typeface span, a color chosen by the isUsat
     * resource, and a click span. A section name follows when present, with " | " in front of it
     * only after "OPINION". Example: opinion with section "Columns" gives "OPINION | Columns",
     * non-opinion with "Sports" gives "Sports", and neither gives an empty string.
     */
    private Spannable getContentHat (Classification classification, String sectionPublicationName) {
        SpannableStringBuilder contentHat = new SpannableStringBuilder();

        boolean isOpinion = isOpinionArticle(classification);

        // Determine if it is an opinion article, then append "OPINION" to the content hat (in caps)
        if(isOpinion == true) {
            contentHat.append("OPINION");
            TypefaceSpan customFont = new TypefaceSpan(getContext(), R.font.unify_sans_bold);
            contentHat.setSpan(customFont, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (getContext().getResources().getBoolean(R.bool.isUsat)) {
                ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.navigation_opinion_color));
                contentHat.setSpan(color, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.navigation_news_color));
                contentHat.setSpan(color, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan opinionSpan = new OpinionClickableSpan();
            contentHat.setSpan(opinionSpan, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Append the section to the content hat if the section is available
        if(GeneralUtilities.isNull(sectionPublicationName) == false) {
            // Handle the case when the article is opinion and the section is not null
            if(isOpinion == true) {
                contentHat.append(" | ");
            }
            contentHat.append(sectionPublicationName);
        }

        return contentHat;
    }

    /**
     * Returns true when any of the five classification fields, lowercased, contains "opinion", and
     * null fields are skipped. Example: the subsection "Opinion-Columns" becomes "opinion-columns"
     * and matches. The classification must be non-null; both callers check this first.
     */
    private boolean isOpinionArticle(Classification articleClassification) {
        // Create a list of the article classifications that can be used to determine
        // if an article is an opinion article
        ArrayList<String> searchMatches = new ArrayList<String>(5);

        // Check for null and add the classification to the list
        if(articleClassification.getDisplayName() != null) {
            searchMatches.add(articleClassification.getDisplayName().toLowerCase());
        }
        if(articleClassification.getSection() != null) {
            searchMatches.add(articleClassification.getSection().toLowerCase());
        }
        if(articleClassification.getSubsection() != null) {
            searchMatches.add(articleClassification.getSubsection().toLowerCase());
        }
        if(articleClassification.getTopic() != null) {
            searchMatches.add(articleClassification.getTopic().toLowerCase());
        }
        if(articleClassification.getSubtopic() != null) {
            searchMatches.add(articleClassification.getSubtopic().toLowerCase());
        }

        // Search the classification list to determine if any of them contain
        // "opinion" which will signal an opinion article
        for (String current : searchMatches) {
            if (current != null && current.contains("opinion") == true) {
                return true;
            }
        }
        return false;
    }

    /*
     * Listener called when a request for an ad is complete.
     */
    private static class SeriesSponsorshipAdListener implements AdUtility.AdRequestListener {
        /**
         * The weak reference keeps a pending ad callback from holding the view alive, and each
         * callback returns early once the view has been collected.
         */
        private WeakReference<ArticleHeadlineView> ref;

        private SeriesSponsorshipAdListener(ArticleHeadlineView view) {
            ref = new WeakReference<>(view);
        }

        @Override
        public void onAdRetrieved(String adSize) {
            ArticleHeadlineView container = ref.get();
            if (container == null) {
                return;
            }

            // Show layout with ad view; otherwise, leave its visibility as GONE
            container.vgSeriesAd.setVisibility(VISIBLE);
            // The label switches to the sponsored wording only on success; onAdNotRetrieved
            // restores the plain series wording.
            container.txtSeriesLabel.setText(container.getContext().getString(R.string.sponsored_series_label));
        }

        @Override
        public void onAdNotRetrieved(String adSize) {
            ArticleHeadlineView container = ref.get();
            if (container == null) {
                return;
            }

            // On failure the container stays hidden and the label goes back to the plain series
            // wording.
            container.vgSeriesAd.setVisibility(GONE);
            container.txtSeriesLabel.setText(container.getContext().getString(R.string.series_label));
        }
    }

    /*
             * Clickable span that opens opinion section.
             */
    private static class OpinionClickableSpan extends ClickableSpan {
        /**
         * The empty override keeps the default link color and underline off, so "OPINION" keeps
         * the typeface and color spans set in getContentHat.
         */
        @Override
        public void updateDrawState(TextPaint ds) {

        }
        @Override
        public void onClick(View widget) {
            // A tap opens ActivityNavigation with the section extra set to "opinion".
            Intent intent = new Intent(widget.getContext(), ActivityNavigation.class);
            intent.putExtra(StringTags.SECTION, "opinion");
            widget.getContext().startActivity(intent);
        }
    }
}
