/*
 * Counts outstanding requests under one lock. run asks for every headlines front, each front's
 * response asks for each of its articles, and every answer, success or error, adds to the
 * downloaded or failed tally and lowers the count. The listener hears the totals from whichever
 * call brings the count to zero: run itself or the last callback.
 */
package com.alravik.android.news.utils;

import android.content.Context;
import android.util.Log;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.news.articles.entities.ContentFeed;

/**
 * Downloads, for offline reading, the front of every headlines section of the navigation and each
 * article on it. Everything is fetched afresh and kept in the content cache for a day, where the
 * screens' loads find it when there is no network.
 */
public class UpdateDownloadedArticles implements Runnable {

    private static final String LOG_TAG = "UpdateDownloadedArticles";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long OFFLINE_CACHE_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Told once, when every download has finished.
     */
    public interface DownloadListener {
        void onDownloadFinished(int downloaded, int failed);
    }

    private final Navigation navigation;
    private final Context context;
    private final DownloadListener listener;
    /**
     * Requests started and not yet answered, plus one for run while it is still starting them.
     */
    private int pending;
    private int downloaded;
    private int failed;

    public UpdateDownloadedArticles(Navigation navigation, Context context, DownloadListener listener) {
        this.navigation = navigation;
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    @Override
    public void run() {
        // This extra count stops a front that answers during the loop from bringing the count to
        // zero before the other sections have been asked for. The done call after the loop removes
        // it.
        started();
        if (navigation == null) {
            // With no navigation the count drops straight back to zero, and the listener gets 0
            // downloaded and 0 failed.
            done();
            return;
        }
        // The environment is read once, and each FrontListener carries it so that article loads go
        // to the same environment as their front.
        boolean production = ApiEnvironmentManager.isProduction(context);
        for (NavModule section : navigation.getModulesByType(NavModule.NavType.HEADLINES)) {
            started();
            ContentApiKt.loadFront(production, UrlProducer.getModuleId(context, section),
                    new FrontListener(production), null, ContentRetriever.CachePolicy.REFRESH, OFFLINE_CACHE_TIME);
        }
        done();
    }

    private synchronized void started() {
        pending++;
    }

    private synchronized void done() {
        if (--pending == 0) {
            Log.d(LOG_TAG, "Offline download done: " + downloaded + " downloaded, " + failed + " failed");
            if (listener != null) {
                listener.onDownloadFinished(downloaded, failed);
            }
        }
    }

    /**
     * A front is tallied as well as its articles. For example, with two sections, if the first
     * front and its three articles load and the second front fails, the totals are 4 downloaded
     * and 1 failed.
     */
    private synchronized void result(boolean ok) {
        if (ok) {
            downloaded++;
        } else {
            failed++;
        }
        done();
    }

    private class FrontListener implements ContentRetrievalListener<ContentFeed> {
        private final boolean production;

        FrontListener(boolean production) {
            this.production = production;
        }

        @Override
        public void onResponse(ContentFeed feed) {
            if (feed.getContents() != null) {
                for (Content content : feed.getContents()) {
                    // Each article is counted before its request goes out, and the front's own
                    // result only after the loop, so the count cannot reach zero while articles
                    // are still to be asked for.
                    started();
                    ContentApiKt.loadContent(production, content.getId(), ContentApiKt.getDefaultSiteCode(),
                            ContentRetriever.CachePolicy.REFRESH, OFFLINE_CACHE_TIME, new ArticleListener());
                }
            }
            result(true);
        }

        @Override
        public void onError(Exception e) {
            result(false);
        }
    }

    private class ArticleListener implements ContentRetrievalListener<Content> {
        @Override
        public void onResponse(Content data) {
            result(true);
        }

        @Override
        public void onError(Exception e) {
            result(false);
        }
    }
}
