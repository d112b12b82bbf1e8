/*
 * Turns an Article into the ordered list of view items that a phone article screen renders.
 * assembleArticleItems walks the body elements once, emitting text and asset items and inserting
 * ads, a paywall, a featured-topics module, a local-content module and closing modules at
 * positions derived from element indices and running character counts. Recommendation
 * placeholders, related content and Teads and Piano modules are then merged in. FeaturedTopicsItem
 * and LocalContentMatchItem start asynchronous loads from their constructors, store the results in
 * their own fields and call a listener the UI attaches, so the items can change after the list is
 * returned.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;
import android.text.Spannable;
import android.util.Log;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.Topic;
import com.alravik.android.news.R;
import com.alravik.android.news.dig_deeper.LocalContentMatchUtil;
import com.alravik.android.news.dig_deeper.config.LocalContentMatchConfig;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.appconfig.FeaturedTopicsConfig;
import com.alravik.android.news.entities.appconfig.LocalPropertiesConfiguration;
import com.alravik.android.news.entities.appconfig.LocalProperty;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.entities.topics.SuggestedTopic;
import com.alravik.android.news.impl.topics.SuggestedTopicImpl;
import com.alravik.android.news.piano.PianoUtil;
import com.alravik.android.news.ui.view.web.ArticleTagHandler;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.TeadsUtility;
import com.alravik.android.news.utils.TopicsUtilsKt;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.alravik.android.utils.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneArticleViewModel extends ArticleViewModel {
    public PhoneArticleViewModel(Article article, List<Content> relatedContent, Context context, boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        super(article, relatedContent, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
    }

    @Override
    public List<ArticleItem> assembleArticleItems(Article article, List<Content> relatedContent, Context context, boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        final List<? extends BodyElement> articleBody = article.getBodyElements();

        List<ArticleItem> itemList = new ArrayList<>();
        // Assets are keyed by their id as a string so non-text body elements, whose value holds
        // that id, can find them.
        Map<String, Asset> assetMap = new HashMap<>();

        // Go through assets and add them to view model. They might not be added if they don't have a matching position in text.
        for (Content asset : article.getAssets()) {
            assetMap.put(String.valueOf(asset.getId()), (Asset) asset);
        }

        final String currentSourceCode = ApplicationConfiguration.getAppConfig(context).getSiteCode();
        // True only when the app's site code differs from the article's site code and the app's
        // site code is USAT, compared without case.
        Boolean isUsatProductSwitch = !currentSourceCode.equals(article.getSiteCode()) && (currentSourceCode.equalsIgnoreCase("USAT"));

        AdConfiguration adConfiguration = ApplicationConfiguration.getAdConfig(context);
        int adIncrement = Utils.bestCount(adConfiguration.getArticleBrandedContentCharacterCount(), 700);

        int articleTopAdIncrement = Utils.bestCount(adConfiguration.getArticleBottomAdCharacterCount(), 1750);

        FireflyConfig fireFlyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();

        // Decremented once per text element; a negative value marks a text element past the
        // visible limit.
        int paragraphsUntilPaywall = fireFlyConfig.getNumberOfVisibleParagraphs();
        int paywallCharCount = fireFlyConfig.getPaywallCharacterCount();

        FeaturedTopicsConfig mFeaturedTopicsConfig = TopicsUtilsKt.getFeaturedTopicsConfig(context, article);

        LocalContentMatchConfig mLocalContentMatchConfig = LocalContentMatchUtil.getConfig(context, article);

        // currentCharacterCount is a running total over all text so far; articleTopAdsChars is
        // reset after each bottom banner.
        boolean mediaVoiceAdAdded = false;
        int currentCharacterCount = 0;
        int articleTopAdsChars = 0, articleTopAdCount = 0, paywallInsertCount = 0;

        for (int i = 0; i < articleBody.size(); i++) {
            BodyElement bodyElement = articleBody.get(i);

            // Integer middle of the body: 9 elements put the module before element 4, 10 elements
            // before element 5.
            if (mFeaturedTopicsConfig != null && i == articleBody.size() / 2) {
                FeaturedTopicsItem featuredTopicsItem = new FeaturedTopicsItem(21, context, article);
                if (featuredTopicsItem.topicList.size() > 0)
                    itemList.add(featuredTopicsItem);
            }

            if (mLocalContentMatchConfig != null) {
                // Placed two elements after the middle and only for bodies of at least five
                // elements; 9 elements give index 6.
                if (articleBody.size() >= 5 && i == articleBody.size() / 2 + 2 && !isUsatProductSwitch) {
                    itemList.add(new LocalContentMatchItem(22, context, article.getPrimaryTag(), mLocalContentMatchConfig));
                }
            }

            if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                // The top banner goes before the second body element, whatever its type, so a body
                // with a single element gets none.
                if (article.areAdsEnabled() && i == 1) {
                    itemList.add(new AdItem(101, "article_banner_top", -1, false));
                }
            }

            if (bodyElement.getType() == BodyElement.BodyElementType.TEXT) {
                paragraphsUntilPaywall--;
                boolean dismissPremiumPaywallModalEnabled = !fireFlyConfig.isPremiumPaywallBlockerModalEnabled();
                boolean isArticleBlocked = Utils.isPaywallBlock(context, fireFlyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd) || Utils.isPremiumPaywallBlock(context, article);
                boolean isEmptyParagraph = paragraphsUntilPaywall < 0 ? true : false;

                // When a blocked article reaches its first text element past the visible limit,
                // that paragraph becomes a blocking paywall item and the loop stops. Example: 3
                // visible paragraphs means the fourth text element is replaced. Because of the
                // break, the closing modules tied to the last index are never added.
                if (dismissPremiumPaywallModalEnabled && isArticleBlocked && isEmptyParagraph) {
                    itemList.add(new BlockingPaywallItem(bodyElement.getValue(), Utils.isPremiumPaywallBlock(context, article)));
                    paywallInsertCount++;
                    break;
                } else {
                    itemList.add(new TextItem(bodyElement.getValue()));
                }

                // Lengths are measured on the text rendered from the HTML, not on the raw markup.
                Spannable body = Utils.getTextFromHtml(bodyElement.getValue(), new ArticleTagHandler(context));

                currentCharacterCount += body.length();

                articleTopAdsChars += body.length();

                if (!SubscriptionManager.hasFeatureAccess(context, "ad_free"))
                    if (article.areAdsEnabled() && adConfiguration.getIsMediaVoiceEnabled() && currentCharacterCount >= adIncrement && i < articleBody.size() - 1 && isNextBodyElementText(articleBody, i) && !mediaVoiceAdAdded) {
                        itemList.add(new AdItem(7, "native-article_link", -1, true));
                        mediaVoiceAdAdded = true;
                    }
                if (Utils.isPaywallAppended(context, fireFlyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd) && paywallInsertCount < 1) {
                    // The inline paywall is inserted once, at the first text element whose running
                    // total reaches a positive threshold and that has text on both sides.
                    if (currentCharacterCount >= paywallCharCount && paywallCharCount > 0 && isNextBodyElementText(articleBody, i) && isPreviousBodyElementText(articleBody, i)) {
                        itemList.add(new ArticleItem(13));
                        paywallInsertCount++;
                    }
                }
                if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                    if (article.areAdsEnabled()) {
                        // Example: a threshold of 1750 and 1000-character paragraphs gives a
                        // banner after the second paragraph, then the count restarts at zero. Each
                        // banner carries a rising index.
                        if (articleTopAdsChars >= articleTopAdIncrement && i < articleBody.size() - 1) {
                            ++articleTopAdCount;
                            itemList.add(new AdItem(102, "article_banner_bottom", articleTopAdCount, false));
                            articleTopAdsChars = 0;
                        }
                    }
                }
            } else {
                // Elements whose value matches no asset id are dropped without an item.
                Asset asset = assetMap.get(bodyElement.getValue());
                if (asset != null) {
                    AssetItem assetViewMode = new AssetItem(asset);
                    itemList.add(assetViewMode);
                }
            }
            if (!SubscriptionManager.hasFeatureAccess(context, "ad_free")) {
                if (article.areAdsEnabled()) {
                    // Add one bottom ad near the end of the article if none was added yet
                    if (i == articleBody.size() - 2 ) {
                        if (articleTopAdCount == 0) {
                            ++articleTopAdCount;
                            itemList.add(new AdItem(102, "article_banner_bottom", articleTopAdCount, false));
                        }
                    }
                }
            }
            if (i == articleBody.size() - 1) {
                // The branded content module needs to show after the last element
                BodyElement lastElement = articleBody.get(articleBody.size() - 1);

                // The branded item is skipped when the last text already contains the sponsor
                // disclaimer string, compared without case.
                if (Utils.isBrandedContent(article) && lastElement.getType() == BodyElement.BodyElementType.TEXT && !lastElement.getValue().toLowerCase().contains(context.getString(R.string.articleSponsorDisclaimerBottom).toLowerCase())) {
                    itemList.add(new ArticleItem(11));
                }
                itemList.add(new ArticleItem(14));
                if (isUsatProductSwitch || !currentSourceCode.equals(article.getContentSourceCode())) {
                    itemList.add(new ArticleItem(20));
                }
                if (Network.isNetworkAvailable(context)) {
                    itemList.add(new ArticleItem(10));
                }
                itemList.add(new ArticleItem(19));
            }
        }

        // Reached when the inline paywall never fit, including a body with no text at all; a
        // blocking paywall also counts as an insert, so it suppresses this one.
        if (Utils.isPaywallAppended(context, fireFlyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd) && paywallInsertCount < 1) {
            itemList.add(new ArticleItem(13));
        }

        boolean isTeadsArticle = ApplicationConfiguration.getAppConfig(context).isTaboolaArticleRecommendationsEnabled(context);
        if (!Utils.isBrandedContent(article) && isTeadsArticle && !Utils.sstsStartsWith(article, context))
            addRecommendedContentPlaceHolders(itemList, context, article);

        addRelatedContent(itemList, relatedContent, context, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);

        // TeadsUtility returns the list that is used from here on.
        itemList = TeadsUtility.includeInArticle(ApplicationConfiguration.getAppConfig(context).getTeadsConfig(), itemList, true);
        PianoUtil.addInlineModuleArticles(context, itemList);

        return itemList;
    }

    private static boolean isPreviousBodyElementText(List<? extends BodyElement> articleBody, int index) {
        return (index - 1) >= 0 && articleBody.get(index - 1).getType() == BodyElement.BodyElementType.TEXT;
    }

    private static boolean isNextBodyElementText(List<? extends BodyElement> articleBody, int index) {
        return (index + 1) < articleBody.size() && articleBody.get(index + 1).getType() == BodyElement.BodyElementType.TEXT;
    }

    /**
     * Builds an ordered list of topics and loads one headline per topic; contentList maps a
     * topic's index in topicList to its loaded content.
     */
    public static class FeaturedTopicsItem extends ArticleItem {

        public HashMap<Integer, Content> contentList = new HashMap<>();
        public List<SuggestedTopic> topicList;
        public FeaturedTopicsConfig featuredTopicsConfig;
        FeaturedTopicsModuleInterface topicsModuleInterface;

        public FeaturedTopicsItem(int contentType, Context context, Article article) {
            super(contentType);
            featuredTopicsConfig = TopicsUtilsKt.getFeaturedTopicsConfig(context, article);
            ArrayList<SuggestedTopic> topics = new ArrayList<>();
            // The article's primary tag, when it has an id, goes first so it ranks ahead of the
            // configured topics.
            if (article.getPrimaryTag().getId() != null) {
                SuggestedTopicImpl topic = new SuggestedTopicImpl();
                topic.setId(article.getPrimaryTag().getId());
                topic.setDisplayName(article.getPrimaryTag().getDisplayName());
                topics.add(topic);
            } else {
                Log.d(PhoneArticleViewModel.class.getName(), "no topic");
            }
            topics.addAll(featuredTopicsConfig.getFeaturedTopics());
            topics.addAll(featuredTopicsConfig.getAllFeaturedTopics());
            topics.addAll(featuredTopicsConfig.getFeaturedTrendingTopics());

            // Duplicates are removed before followed topics are dropped, so the final list has
            // unique topics the user does not follow.
            topics = (ArrayList<SuggestedTopic>) TopicsUtilsKt.removeDuplicates(topics);
            List<FollowedTopic> followedTopicList = PreferencesManager.getFollowedTopicsList(context);
            topicList = new ArrayList<>(topics);
            for (SuggestedTopic topic : topics) {
                for (FollowedTopic followedTopic : followedTopicList) {
                    if (topic.getId().equals(followedTopic.getId())) {
                        topicList.remove(topic);
                        break;
                    }
                }
            }
            // Trimmed to the configured module size, keeping the earliest entries.
            if (topicList.size() > ApplicationConfiguration.getAppConfig(context).getFeaturedTopicArticleModuleSize()) {
                topicList = topicList.subList(0, ApplicationConfiguration.getAppConfig(context).getFeaturedTopicArticleModuleSize());
            }
            // Must follow the assignment of topicList, because each listener reads its topic from
            // topicList by index when it is built.
            requestFeaturedContent(topicList, context);
        }

        public void setTopicsModuleInterface(FeaturedTopicsModuleInterface topicsModuleInterface) {
            this.topicsModuleInterface = topicsModuleInterface;
        }

        private void requestFeaturedContent(List<SuggestedTopic> mFeaturedTopics, Context context) {
            List<Content.ContentType> contentTypes = new ArrayList<>();
            contentTypes.add(Content.ContentType.TEXT);
            for (int i = 0; i < mFeaturedTopics.size(); i++) {
                // One asynchronous request is made per topic. The topic at index i ties each
                // response back to its current slot.
                TopicsUtilsKt.loadSuggestedTopicContent(context, mFeaturedTopics.get(i), ContentRetriever.CachePolicy.UNCACHED, new TrendingContentRetrievalListener(this, i));
            }
        }

        private class TrendingContentRetrievalListener implements ContentRetrievalListener<Content[]> {
            FeaturedTopicsItem item;
            int position;
            SuggestedTopic topic;

            public TrendingContentRetrievalListener(FeaturedTopicsItem item, int position) {
                this.item = item;
                this.position = position;
                // The topic is captured now so the response can find its current index, even if
                // earlier responses have removed topics.
                this.topic = item.topicList.get(position);
            }

            @Override
            public void onResponse(Content[] response) {
                // An empty response removes the topic at its current index, and contentList keys
                // above that index move down by one so they keep matching topic positions.
                int index = item.topicList.indexOf(topic);
                if (response.length > 0) {
                    if (index >= 0)
                        item.contentList.put(index, response[0]);
                } else if (index >= 0) {
                    item.topicList.remove(index);
                    item.contentList.remove(index);
                    // Example: topics [A, B, C] with content {0: a, 2: c}; an empty response for B
                    // removes index 1, and k runs from 2 to 2, moving c to key 1, giving {0: a, 1:
                    // c}.
                    for (int k = index + 1; k <= item.topicList.size(); k++) {
                        Content moved = item.contentList.remove(k);
                        if (moved != null)
                            item.contentList.put(k - 1, moved);
                    }
                }
                if (topicsModuleInterface != null)
                    topicsModuleInterface.update();
            }

            @Override
            public void onError(Exception error) {
                // Errors are only logged; the topic stays in the list and no update is sent.
                Log.d(PhoneArticleViewModel.class.getName(), "onError: ");
            }
        }

        public interface FeaturedTopicsModuleInterface {
            void update();
        }
    }

    public static class LocalContentMatchItem extends ArticleItem {

        public interface DataChangeListener {
            void onUpdate();
        }

        List<Content> data;

        String topicDisplay;
        String siteDisplay;

        LocalProperty localProperty;

        DataChangeListener listener;
        /**
         * Resolves the site code mapped to the topic id, then a display name from config, falling
         * back to the local property's publication name when config has none or an empty one.
         */
        public LocalContentMatchItem(int contentType, Context context, Topic topic, LocalContentMatchConfig config) {
            super(contentType);

            String siteCode = config.getTopicIdSiteCode().get(topic.getId());

            topicDisplay = topic.getDisplayName();
            localProperty = LocalPropertiesConfiguration.getLocalPropsConfig(context).getLocalPropertyBySiteCode(siteCode);
            siteDisplay = config.getSiteCodeDisplay().get(siteCode);
            if (siteDisplay == null || siteDisplay.isEmpty()) {
                siteDisplay = localProperty.getPublicationName();
            }

            // Loads asynchronously; data stays null until a response arrives.
            LocalContentMatchUtil.loadData(context, topic.getId(), siteCode, ContentRetriever.CachePolicy.UNCACHED, new LocalContentMatchRetrievalListener(this));

        }

        public String getTopicDisplay() {
            return topicDisplay;
        }

        public String getSiteDisplay() {
            return siteDisplay;
        }

        public List<Content> getData() {
            return data;
        }

        public LocalProperty getLocalProperty() {
            return localProperty;
        }


        private class LocalContentMatchRetrievalListener implements ContentRetrievalListener<Content[]> {
            LocalContentMatchItem item;

            public LocalContentMatchRetrievalListener(LocalContentMatchItem item) {
                this.item = item;
            }

            @Override
            public void onResponse(Content[] response) {
                //topic currently just shows 3 articles
                List<Content> trimmed = new ArrayList<>();

                // Keeps at most three items, skipping premium content, in response order.
                for(Content content : response) {
                    if (!content.isPremiumContent())
                        trimmed.add(content);
                    if (trimmed.size() == 3)
                        break;
                }

                item.data = trimmed;
                if (item.listener != null) {
                    item.listener.onUpdate();
                }
            }

            @Override
            public void onError(Exception error) {
                // The listener is notified on error as well, with data left unchanged, so the UI
                // can react to a failed load.
                if (item.listener != null) {
                    item.listener.onUpdate();
                }
                error.printStackTrace();
            }
        }

        public void onDataChangeListener(DataChangeListener listener) {
            this.listener = listener;
        }
    }

    public static class TextItem extends ArticleItem {

        private String text;

        public TextItem(String text) {
            // The view type depends on whether the text contains HTML tags known to Utils.
            super(Utils.containsKnownHtmlTags(text) ? 103 : 106);
            this.text = text;
        }

        /**
         * Leaves text null; getText then returns null.
         */
        public TextItem(int contentType) {
            super(contentType);
        }

        public String getText() {
            return text;
        }
    }

    public static class AssetItem extends ArticleItem {

        private Asset asset;

        public AssetItem(Asset asset) {
            super(ArticleViewModel.getViewTypeForContentType(asset.getContentType()));
            this.asset = asset;
        }

        @SuppressWarnings("unchecked")
        public <T extends Asset> T getAsset() {
            return (T) asset;
        }
    }

}
