/*
 * Builds the tablet article's item list. Body paragraphs are gathered into HTML chunks, and a
 * chunk is flushed whenever an asset or the paywall comes next. In a blocked article, text stops
 * at the first paragraph past the visible count, which becomes the blocking paywall item, and the
 * closing items are skipped. Otherwise the closing items follow the body. Recommended and related
 * content are added in both cases, and the list passes through includeInArticle before it is
 * returned.
 */
package com.alravik.android.news.ui.view.model;

import android.content.Context;

import com.alravik.android.content.news.articles.entities.Article;
import com.alravik.android.content.news.articles.entities.Asset;
import com.alravik.android.content.news.articles.entities.BodyElement;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.news.entities.FireflyConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.utils.TeadsUtility;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.utils.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tablet article: runs of text paragraphs are joined into one body chunk (type 202) between
 * the assets, so the wide column reads as continuous text. The paywall rules are the phone's: a
 * blocked article stops at the blocking paywall after the visible paragraphs, a free metered one
 * gets the subscribe card appended.
 */
public class TabletArticleViewModel extends ArticleViewModel {

    public TabletArticleViewModel(Article article, List<Content> relatedContent, Context context,
                                  boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        super(article, relatedContent, context, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
    }

    @Override
    protected List<ArticleItem> assembleArticleItems(Article article, List<Content> relatedContent, Context context,
                                                     boolean paywallDisabledByMeterOrPreviousView, boolean loadedViaFlowAd) {
        List<ArticleItem> items = new ArrayList<>();
        // Assets are keyed by their id as a string, because body elements refer to assets by that
        // string. Every entry in getAssets must be an Asset, or the cast throws
        // ClassCastException.
        Map<String, Asset> assets = new HashMap<>();
        for (Content asset : article.getAssets()) {
            assets.put(String.valueOf(asset.getId()), (Asset) asset);
        }
        FireflyConfig fireflyConfig = ApplicationConfiguration.getAppConfig(context).getFireFlyConfig();
        // The article is blocked only when the blocker modal is off and either the meter check or
        // the premium check blocks it.
        boolean blocked = !fireflyConfig.isPremiumPaywallBlockerModalEnabled()
                && (Utils.isPaywallBlock(context, fireflyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd)
                || Utils.isPremiumPaywallBlock(context, article));
        int paragraphsUntilPaywall = fireflyConfig.getNumberOfVisibleParagraphs();
        boolean stopped = false;
        StringBuilder chunk = new StringBuilder();
        for (BodyElement element : article.getBodyElements()) {
            if (element.getType() == BodyElement.BodyElementType.TEXT) {
                // Counting down before the check shows exactly the configured number of
                // paragraphs. With 2 visible, the budget goes 1, 0, then -1 on the third
                // paragraph, which becomes the paywall item.
                paragraphsUntilPaywall--;
                if (blocked && paragraphsUntilPaywall < 0) {
                    // Pending text is flushed first so that the visible paragraphs come before the
                    // paywall.
                    addChunk(items, chunk);
                    items.add(new BlockingPaywallItem(element.getValue(), Utils.isPremiumPaywallBlock(context, article)));
                    stopped = true;
                    break;
                }
                chunk.append("<p>").append(element.getValue()).append("</p>");
            } else {
                // An element whose id matches no asset is skipped without a flush, so the text on
                // both sides of it joins into one chunk.
                Asset asset = assets.get(element.getValue());
                if (asset != null) {
                    // Flushing before the asset keeps text and assets in body order.
                    addChunk(items, chunk);
                    items.add(new PhoneArticleViewModel.AssetItem(asset));
                }
            }
        }
        // Flushes any trailing text. After a paywall stop the builder is already empty, so nothing
        // is added.
        addChunk(items, chunk);
        if (!stopped) {
            // Type 13 is added only when isPaywallAppended holds. Types 14 and 19 are always
            // added, and type 10 only when a network is available while the list is built.
            if (Utils.isPaywallAppended(context, fireflyConfig, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd)) {
                items.add(new ArticleItem(13));
            }
            items.add(new ArticleItem(14));
            if (Network.isNetworkAvailable(context)) {
                items.add(new ArticleItem(10));
            }
            items.add(new ArticleItem(19));
        }
        addRecommendedContentPlaceHolders(items, context, article);
        addRelatedContent(items, relatedContent, context, article, paywallDisabledByMeterOrPreviousView, loadedViaFlowAd);
        return TeadsUtility.includeInArticle(ApplicationConfiguration.getAppConfig(context).getTeadsConfig(), items, false);
    }

    /**
     * Nothing is added for an empty builder, so leading or back-to-back assets produce no empty
     * body items. With elements [text a, text b, known asset X, text c], the list gets a body item
     * of <p>a</p><p>b</p>, then asset X, then <p>c</p>.
     */
    private static void addChunk(List<ArticleItem> items, StringBuilder chunk) {
        if (chunk.length() > 0) {
            items.add(new BodyItem(chunk.toString(), 202));
            chunk.setLength(0);
        }
    }

    /** A run of paragraphs as one HTML chunk; type 107 is the last chunk with the in-read ad after it. */
    public static class BodyItem extends ArticleItem {
        private final String bodyChunk;

        public BodyItem(String bodyChunk, int viewType) {
            super(viewType);
            this.bodyChunk = bodyChunk;
        }

        public String getBodyChunk() {
            return bodyChunk;
        }
    }
}
