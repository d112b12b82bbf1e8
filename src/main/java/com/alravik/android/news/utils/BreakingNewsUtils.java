/*
 * Keeps two process-wide collections: the alerts still open from the last load, and the ids the
 * reader closed, mirrored into a comma-separated preference. initClosedBreakingNewsIds fills the
 * closed set from storage and has to run before loadBreakingNews for earlier closings to filter
 * the first load. The banner shows the head of the open list; closing an alert removes that head
 * and saves its id.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.BreakingNewsFeed;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.utils.GeneralUtilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The breaking news banner of the navigation screen: the site's current alerts, newest first,
 * without those the reader closed. Closing one shows the next; closed ids are kept across runs.
 */
public class BreakingNewsUtils {

    /** Shows the banner with an alert, or hides it when none is left. */
    public interface BreakingNewsView {
        void showBreakingNews(BreakingNewsArticle article);

        void hideBreakingNews();
    }

    private static final String CLOSED_IDS = "Preferences.CLOSED_BREAKING_NEWS_IDS";

    private static final List<BreakingNewsArticle> activeArticles = Collections.synchronizedList(new ArrayList<BreakingNewsArticle>());
    /**
     * LinkedHashSet keeps the closing order and drops a repeated id, so each alert is saved once.
     */
    private static final Set<String> closedIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    private BreakingNewsUtils() {
    }

    public static void initClosedBreakingNewsIds(Context context) {
        // Adds to what is already there and never clears, so a second call only re-adds the same
        // ids.
        closedIds.addAll(GeneralUtilities.deserializeStringList(
                PreferencesSynchKeeper.getStringPreference(context, CLOSED_IDS), ","));
    }

    /**
     * Loads the alerts and shows the first one not closed; the view is held weakly.
     */
    public static void loadBreakingNews(Context context, BreakingNewsView view) {
        final WeakReference<BreakingNewsView> viewRef = new WeakReference<>(view);
        ContentApiKt.loadBreakingNews(ApiEnvironmentManager.isProduction(context), new ContentRetrievalListener<BreakingNewsFeed>() {
            @Override
            public void onResponse(BreakingNewsFeed data) {
                // Filtering uses the closed set at response time, so an alert closed while the
                // request ran is still left out.
                List<BreakingNewsArticle> open = new ArrayList<>();
                for (BreakingNewsArticle article : data.getArticles()) {
                    if (!closedIds.contains(article.getId())) {
                        open.add(article);
                    }
                }
                // The synchronized list locks on itself. Holding that lock makes the clear and
                // refill one step for the other methods, which take the same lock.
                synchronized (activeArticles) {
                    activeArticles.clear();
                    activeArticles.addAll(open);
                }
                // The open list is replaced even when the view is gone; a view collected in the
                // meantime just gets no call.
                BreakingNewsView target = viewRef.get();
                if (target == null) {
                    return;
                }
                // An empty result, such as every alert already closed, hides the banner.
                if (open.isEmpty()) {
                    target.hideBreakingNews();
                } else {
                    target.showBreakingNews(open.get(0));
                }
            }

            @Override
            public void onError(Exception e) {
                // the banner keeps what it shows
            }
        });
    }

    public static int getNumberOfBreakingNewsArticles() {
        // The synchronized wrapper locks size itself, so a single read needs no block.
        return activeArticles.size();
    }

    /** The alert the banner shows now; null when none is left. */
    public static BreakingNewsArticle getNextBreakingNewsArticle() {
        synchronized (activeArticles) {
            return activeArticles.isEmpty() ? null : activeArticles.get(0);
        }
    }

    /**
     * The reader closed the alert shown: it is dropped and not shown again.
     */
    public static void removeActiveBreakingNews(Context context) {
        BreakingNewsArticle closed;
        synchronized (activeArticles) {
            if (activeArticles.isEmpty()) {
                return;
            }
            // Taking the head under the lock means two quick closes remove two different alerts.
            closed = activeArticles.remove(0);
        }
        List<String> ids;
        // The ids are copied under the set's lock and written after it is released, so storage
        // always gets a whole snapshot and the two locks are never nested. With "," as separator,
        // closing a, b, then c stores a,b,c.
        synchronized (closedIds) {
            closedIds.add(closed.getId());
            ids = new ArrayList<>(closedIds);
        }
        PreferencesSynchKeeper.setStringPreference(context, CLOSED_IDS, GeneralUtilities.serializeStringList(ids, ","));
    }
}
