/*
 * Drives a front-page scores card: it loads league favorites, then either the league list or a
 * single league's scores, and pushes the chosen event into a ScoresView. Loading is a chain of
 * asynchronous callbacks. updateFavorites feeds any favorites into the EventSelector and continues
 * to updateScores whether that load succeeds or fails. updateScores goes straight to
 * loadLeagueScores for a fixed league, and otherwise fetches the league list first and then that
 * league's scores. The scores callback picks one event, maps it to a ScoresViewModel and sets it
 * on the view on the main thread; the module's fields are the state all callbacks share.
 */
package com.alravik.android.news.ui.view.frontmodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alravik.android.content.CancelableRequest;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.news.UsatContent;
import com.alravik.android.content.news.nativescores.entities.LeagueFavorites;
import com.alravik.android.content.news.nativescores.entities.Leagues;
import com.alravik.android.content.news.nativescores.entities.NativeEvent;
import com.alravik.android.content.news.nativescores.entities.NativeScores;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.view.Front;
import com.alravik.android.news.ui.view.ScoresView;
import com.alravik.android.news.ui.view.model.ScoresViewModel;
import com.alravik.android.news.utils.EventSelector;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UrlProducer;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * Loads start only from construction, the first getView call and league changes made in the view;
 * update(Context) does nothing.
 */
public class ScoresModule extends Front.FrontModule {

    /**
     * Created by the first getView and reused afterwards; scores that arrive while it is null are
     * stored but not displayed.
     */
    private ScoresView scoresViewModule;
    /**
     * League code in use: upper-cased when passed to the constructor, otherwise read from
     * preferences, and replaced by the view's league picker or by setInSeasonLeague when empty.
     */
    private String league;
    private String backupLeague;
    private NativeScores nativeScore;
    private Leagues leagues;
    private CancelableRequest baseRequest;
    private CancelableRequest scoreRequest;
    private CancelableRequest favoritesRequest;
    /**
     * True when the constructor receives a league: the league list is then never loaded, and no
     * league is chosen automatically or written to preferences.
     */
    private boolean leagueFixed = false;
    private ContentRetrievalListener<NativeScores> scoresFeedContentRetrievalListener;
    private EventSelector eventSelector;
    /**
     * Created only when no league is passed in; updateScores uses it only when leagueFixed is
     * false, so it is never used while null.
     */
    private ContentRetrievalListener<Leagues> leaguesContentRetrievalListener;

    private ContentRetrievalListener<LeagueFavorites> favoritesContentRetrievalListener;

    public ScoresModule(String scoreLeague, final Context context, SectionNewsListFragment.SectionNewsListClickListener listener) {
        super(listener);
        scoresFeedContentRetrievalListener = new ScoresFeedContentRetrievalListener(this, context);
        favoritesContentRetrievalListener = new LeagueFavoritesContentRetrievalListener(this, context);
        this.eventSelector = new EventSelector();
        if(scoreLeague == null) {
            leaguesContentRetrievalListener = new LeaguesContentRetrievalListener(context);
            // Without a fixed league the last saved choice is used; a null or empty value is
            // resolved later from the league list.
            league = PreferencesManager.getScoreFrontModuleLeagueCurrentlySelected(context);
        } else {
            // For example "nfl" is stored as "NFL"; loadLeagueScores lower-cases it again for the
            // URL.
            league = scoreLeague.toUpperCase();
            leagueFixed = true;
        }
        // Starts the load chain before any view exists, so this first result is stored in
        // nativeScore but cannot be shown.
        updateFavorites(context);
    }

    @Override
    public View getView(final ViewGroup container) {
        if(scoresViewModule == null) {
            scoresViewModule = new ScoresView(container.getContext());
            scoresViewModule.setSectionNewsListClickListener((SectionNewsListFragment.SectionNewsListClickListener) newsListClickListener);
            scoresViewModule.setUpdateLeagueListener(new ScoresView.UpdateLeagueListener() {
                @Override
                public void onUpdateLeague(String leagueTitle) {
                    league = leagueTitle;
                    updateScores(container.getContext().getApplicationContext());
                }
            });
            // The first view triggers a second full load, and that result reaches the view.
            updateFavorites(container.getContext().getApplicationContext());
        }

        // A View can have only one parent, so the cached view is detached from its previous
        // container before being returned for reuse.
        if(scoresViewModule.getParent() != null) {
            ((ViewGroup) scoresViewModule.getParent()).removeView(scoresViewModule);
        }
        return scoresViewModule;
    }

    private void updateFavorites(final Context context) {
        String favoritesUrl = UrlProducer.getLeagueFavorites(context);
        if(favoritesUrl == null) {
            // No favorites URL: load the scores directly.
            updateScores(context);
        } else {
            // Both outcomes of this request continue with updateScores through
            // LeagueFavoritesContentRetrievalListener.
            favoritesRequest = UsatContent.loadLeagueFavorites(favoritesUrl, ContentRetriever.CachePolicy.PREFER_FRESH, favoritesContentRetrievalListener);
        }
    }

    @Override
    public Type getType() {
        return Type.SCORES;
    }

    @Override
    public void update(Context context) {
    }

    private void updateScores(Context context) {
        String leaguesUrl = UrlProducer.getScoresLeagueUrl(context);
        if (leagueFixed) {
            loadLeagueScores(context, league);
        } else {
            baseRequest = UsatContent.loadLeagues(leaguesUrl, ContentRetriever.CachePolicy.STRICT_FRESHNESS, leaguesContentRetrievalListener);
        }
    }

    @SuppressWarnings("WeakerAccess")
    public void loadLeagueScores(final Context context, String conference) {
        // Feed URLs use the lower-case code, for example "NBA" becomes "nba".
        String lowerCaseLeague = conference.toLowerCase();
        String leagueScoresUrl = UrlProducer.getNativeProdUrl(context, UrlProducer.getNativeScoresUrl(context, lowerCaseLeague));
        Log.d(":SM:", leagueScoresUrl);
        // A newer call replaces the stored request handle; the response goes to the weakly held
        // scores listener.
        scoreRequest = UsatContent.loadNativeScores(leagueScoresUrl, ContentRetriever.CachePolicy.STRICT_FRESHNESS, scoresFeedContentRetrievalListener);
    }

    /**
     * Holds the module weakly so a pending request does not keep it alive; if the module has been
     * collected, the response is dropped.
     */
    private static class ScoresFeedContentRetrievalListener implements ContentRetrievalListener<NativeScores> {

        private WeakReference<ScoresModule> ref;
        private final Context context;

        public ScoresFeedContentRetrievalListener(ScoresModule module, Context context) {
            this.ref = new WeakReference<>(module);
            this.context = context;
        }

        @Override
        public void onResponse(final NativeScores nativeScores) {
            final ScoresModule scoresModule = ref.get();
            if (scoresModule != null) {
                EventSelector eventSelector = scoresModule.eventSelector;
                scoresModule.nativeScore = nativeScores;

                // The selector, already given any favorites, picks one event for the current
                // league; null leads to the branch that sets null data.
                NativeEvent event = eventSelector.getBestEvent(nativeScores, scoresModule.league);

                if (scoresModule.scoresViewModule != null && event != null) {

                    // Reads the first event date, so the feed must carry at least one date
                    // whenever an event was found.
                    ScoresViewModel vm = ScoresViewModel.Mapper.map(event, nativeScores.getEventDates().get(0).getDate(), scoresModule.league, context);
                    // For an automatically chosen league whose season is inactive, another league
                    // is saved to preferences; the current league and this display stay as they
                    // are, and the constructor reads the saved choice next time.
                    if (!scoresModule.leagueFixed) {
                        if (!scoresModule.eventSelector.isLeagueActive(nativeScores.getEventDates().get(0).getDate())) {
                            // Calendar.MONTH is zero-based, so January is 0.
                            int month = Calendar.getInstance().get(Calendar.MONTH);
                            String activeLeague = scoresModule.eventSelector.chooseActiveLeague(month, scoresModule.leagues, null);
                            PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(context, activeLeague);
                        }
                    }

                    Looper mainLooper = Looper.getMainLooper();
                    // Views must be updated on the main thread: the data is set directly when
                    // already there, otherwise it is posted to a main-looper Handler.
                    if (Looper.myLooper() == mainLooper) {
                        scoresModule.scoresViewModule.setData(vm, scoresModule.leagues, scoresModule.leagueFixed, scoresModule.league);
                    } else {
                        new Handler(mainLooper).post(() -> scoresModule.scoresViewModule.setData(vm, scoresModule.leagues, scoresModule.leagueFixed, scoresModule.league));
                    }

                    // Clicks hand the chosen event's link and the league to the fragment's
                    // listener.
                    scoresModule.scoresViewModule.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pass the clicked event's box score link along with the league.
                            if (event != null) {
                                ((SectionNewsListFragment.SectionNewsListClickListener) scoresModule.newsListClickListener).onBoxScoreClicked(event.getLink(), scoresModule.league);
                            }
                        }
                    });

                    scoresModule.scoresViewModule.requestLayout();

                } else if (scoresModule.scoresViewModule != null) {
                    Looper mainLooper = Looper.getMainLooper();
                    if (Looper.myLooper() == mainLooper) {
                        scoresModule.scoresViewModule.setData(null, scoresModule.leagues, scoresModule.leagueFixed, scoresModule.league);
                    } else {
                        new Handler(mainLooper).post(new Runnable() {
                            @Override
                            public void run() {
                                scoresModule.scoresViewModule.setData(null, scoresModule.leagues, scoresModule.leagueFixed, scoresModule.league);
                            }
                        });
                    }
                    scoresModule.scoresViewModule.requestLayout();
                }
            }
        }

        @Override
        public void onError(Exception e) {
            final ScoresModule scoresModule = ref.get();
            if (scoresModule != null) {
                // Only an automatically chosen league is replaced after a failed scores load; with
                // a fixed league, or before the view exists, nothing happens.
                if ((!scoresModule.leagueFixed) && (scoresModule.scoresViewModule != null)) {
                    int month = Calendar.getInstance().get(Calendar.MONTH);
                    String activeLeague = scoresModule.eventSelector.chooseActiveLeague(month, scoresModule.leagues, null);
                    PreferencesManager.setScoreFrontModuleLeagueCurrentlySelected(context, activeLeague);
                    // The view still receives the current league; the newly chosen one takes
                    // effect only through preferences.
                    scoresModule.scoresViewModule.setData(null, scoresModule.leagues, scoresModule.leagueFixed, scoresModule.league);
                }
            }
        }
    }

    /**
     * On success the favorites reach the EventSelector before scores load; on failure scores load
     * without them.
     */
    private static class LeagueFavoritesContentRetrievalListener implements ContentRetrievalListener<LeagueFavorites> {

        private WeakReference<ScoresModule> ref;
        private final Context context;

        public LeagueFavoritesContentRetrievalListener(ScoresModule module, Context context) {
            this.ref = new WeakReference<>(module);
            this.context = context;
        }

        @Override
        public void onResponse(LeagueFavorites successResult) {
            ScoresModule module = ref.get();
            if (module != null) {
                module.eventSelector.setLeagueFavorites(successResult);
                module.updateScores(context);
            }
        }

        @Override
        public void onError(Exception error) {
            ScoresModule module = ref.get();
            if (module != null) {
                module.updateScores(context);
            }
        }
    }

    /**
     * A non-static inner class, so it reads and writes the module's leagues and league fields
     * directly and keeps the module reachable while a request is pending.
     */
    private class LeaguesContentRetrievalListener implements ContentRetrievalListener<Leagues> {

        private final Context context;

        public LeaguesContentRetrievalListener(Context context) {
            this.context = context;
        }

        @Override
        public void onResponse(Leagues successResult) {
            // Stored before scores load so the scores callback can pass the league list to the
            // view.
            leagues = successResult;
            // A saved league is kept; only a null or empty one is replaced by the in-season
            // choice.
            if (league == null || league.equals("")) {
                setInSeasonLeague();
            }
            loadLeagueScores(context, league);
        }

        private void setInSeasonLeague() {
            int month = Calendar.getInstance().get(Calendar.MONTH);
            league = eventSelector.chooseActiveLeague(month, leagues, null);
            PreferencesManager.setScoreConferenceCurrentlySelected(context, league);
        }

        @Override
        public void onError(Exception error) {
            // No scores request follows from this failure, so the card stays unfilled until the
            // league is changed from the view.
            error.printStackTrace();
        }
    }
}
