/*
 * Base for view models that turn an article and its related content into an ordered list of
 * ArticleItem rows, each carrying an integer view type. The constructor delegates to init, which
 * stores whatever the subclass's assembleArticleItems returns. Subclasses build that list with the
 * static helpers here, which append related-content rows and recommended-content placeholders and
 * map content types to view types. Whether those extras appear depends on the application
 * configuration, the article's own properties and, for related content, network availability.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.ui.view.RecommendedContentView;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.Network;

import java.util.List;

public abstract class ArticleViewModel {

    /**
     * Filled during construction by assembleArticleItems and replaceable through setArticleItems.
     */
    protected List<ArticleItem> articleItems;
    private String articleId;

    public ArticleViewModel(Article article, List<Content> relatedContent, Context context, boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        // init runs before articleId is assigned and from the superclass constructor, so during
        // assembly getArticleId returns null and a subclass's own fields are not yet initialised.
        init(article, relatedContent, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
        articleId = article.getId();
    }

    public List<ArticleItem> getArticleItems() {
        return articleItems;
    }
    public String getArticleId() {
        return articleId;
    }

    public void setArticleItems(List<ArticleItem> articleItems) {
        this.articleItems = articleItems;
    }

    protected abstract List<ArticleItem> assembleArticleItems(Article article, List<Content> relatedContent, Context context,
                                                              boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd);

    /**
     * Subclasses may override this to change how items are built; the default just stores the
     * assembled list.
     */
    protected void init(Article article, List<Content> relatedContent, Context context, boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        this.articleItems = assembleArticleItems(article, relatedContent, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);

    }

    public static class ArticleItem {
        /**
         * The only constructor overwrites this, so the initial 16 never survives.
         */
        private int viewType = 16;
        /**
         * Set only by RecommendedContentItem; null for every other item type.
         */
        protected RecommendedContentView recommendedContentView;

        public ArticleItem(int viewType) {
            this.viewType = viewType;
        }

        public int getItemViewType() {
            return this.viewType;
        }

        public RecommendedContentView getRecommendedContentView() {
            return recommendedContentView;
        }
    }

    /**
     * Advertising row; its first constructor argument, named numberOfThreadToUse, becomes the view
     * type.
     */
    public static class AdItem extends ArticleItem {

        private String adPositionName;
        private int bottomAdCount;
        private boolean hideAdView;

        public AdItem(int numberOfThreadToUse, String adPositionName, int bottomAdCount) {
            super(numberOfThreadToUse);
            this.adPositionName = adPositionName;
            this.bottomAdCount = bottomAdCount;
        }

        /**
         * With the three-argument constructor hideAdView stays false; setHideAdView can change it
         * later.
         */
        public AdItem(int numberOfThreadToUse, String adPositionName, int bottomAdCount, boolean hideAdView) {
            super(numberOfThreadToUse);
            this.adPositionName = adPositionName;
            this.bottomAdCount = bottomAdCount;
            this.hideAdView = hideAdView;
        }

        public String getAdPositionName() {
            return adPositionName;
        }

        public int getBottomAdCount() { return bottomAdCount; }

        public boolean isHideAdView() {
            return hideAdView;
        }

        public void setHideAdView(boolean hideAdView){
            this.hideAdView = hideAdView;
        }

    }

    static public class BlockingPaywallItem extends ArticleItem {

        private String hiddenParagraphValue;
        private boolean premiumBlock;

        public BlockingPaywallItem(String hiddenParagraphValue, boolean premiumBlock) {
            // Paywall rows always use view type 12.
            super(12);
            this.hiddenParagraphValue = hiddenParagraphValue;
            this.premiumBlock = premiumBlock;
        }

        public String getHiddenParagraphValue() {
            return hiddenParagraphValue;
        }

        public boolean isPremiumBlock() { return premiumBlock; }

    }

    static public class RecommendedContentItem extends ArticleItem {

        public RecommendedContentItem(Context context){
            // Each placeholder builds its own RecommendedContentView at construction, so it needs
            // a live Context.
            super(18);

            recommendedContentView = new RecommendedContentView(context,
                    false, null, null, null);

        }
    }

    static public class RelatedContentItem extends ArticleItem {

        private Content relatedContent;
        private int position;

        /**
         * position is 1-based, as assigned by addRelatedContent.
         */
        public RelatedContentItem(Content relatedArticle, int position) {
            super(9);
            this.relatedContent = relatedArticle;
            this.position = position;
        }

        public Content getRelatedContent() {
            return relatedContent;
        }

        public int getPosition() {
            return position;
        }
    }

    protected static boolean isContentRecircEligible(Context context, Article article,
                                                     boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        FireflyConfig fireFlyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        String hostOwner = ApplicationConfiguration.getAppConfig(context).getSiteCode();
        // Four conditions must hold: the article is not branded, it comes from the host site, and
        // it is neither blocked by a paywall nor has one appended under the meter and flow-ad
        // flags. The article's site code must be non-null for the equals call.
        Boolean isEligible = !Utils.isBrandedContent(article) &&
                article.getSiteCode().equals(hostOwner) &&
                !Utils.isPaywallBlock(context, fireFlyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd) &&
                !Utils.isPaywallAppended(context, fireFlyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
        boolean enabled = ApplicationConfiguration.getAppConfig(context).getRelatedArticlesEnabled();
        // The related-articles flag and a network connection are also required.
        return isEligible && enabled && Network.isNetworkAvailable(context);
    }

    protected static void addRelatedContent(List<ArticleItem> items, List<Content> relatedContentList,
                                            Context context, Article article,
                                            boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        // A null or empty list adds nothing, and the list is inspected only after eligibility
        // passes, because && short-circuits.
        if (isContentRecircEligible(context, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd) && relatedContentList != null && relatedContentList.size() >0) {
            if(relatedContentList.size() > 0) {
                // Example: three related articles add one type-8 row followed by related rows at
                // positions 1, 2 and 3, four rows in all.
                items.add(new ArticleItem(8));
                int index = 1;
                for (Content relatedArticle : relatedContentList) {
                    items.add(new RelatedContentItem(relatedArticle, index));
                    index++;
                }
            }
        }
    }

    protected static void addRecommendedContentPlaceHolders(List<ArticleItem> items, Context context, Article article){
        if(isRecommendedContentEnabled(context, article)) {
            Boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
            // Tablets get one placeholder and phones four, so on a phone five rows are added
            // including the header.
            int numberOfThreadToUse = isTablet?1:4;

            //add recommendedContent header to the article
            items.add(new ArticleItem(17));

            //add placeholders
            for (int i=0; i < numberOfThreadToUse; i++) {
                ArticleItem item = new RecommendedContentItem(context);
                items.add(item);
            }
        }
    }

    private static boolean isRecommendedContentEnabled(Context context, Article article) {
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(context);
        boolean taboolaEnabled = appConfig.isTaboolaArticleRecommendationsEnabled(context);
        // Recommendations need a non-branded, non-promo text article, the recommendations flag on
        // and Utils.sstsStartsWith false.
        return !Utils.isBrandedContent(article) &&
                taboolaEnabled &&
                article.getContentType() == Content.ContentType.TEXT &&
                !article.isPromo() &&
                !Utils.sstsStartsWith(article, context);
    }

    /**
     * Unlisted content types fall back to 16, the value ArticleItem starts with; a null type
     * throws NullPointerException in the switch.
     */
    protected static int getViewTypeForContentType(Content.ContentType contentType) {

        switch (contentType) {
            case OEMBED:
                return 2;
            case VIDEO:
                return 3;
            case VRVIDEO:
                return 6;
            case PHOTOS:
                return 4;
            case VIDEO_PLAYLIST:
                return 5;
            case IMAGE:
                return 104;
            case PULLQUOTE:
                return 105;
            case SPONSORED_CONTENT_BOTTOM:
                return 11;
            case FEEDBACK_TEXT:
                return 19;
            default:
                return 16;
        }
    }

}
