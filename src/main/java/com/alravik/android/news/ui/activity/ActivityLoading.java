/*
 * Runs the splash screen: it stretches the logo to half the screen, records when it started, and
 * starts a ConfigLoader for local properties, navigation and targeting config. When the loader
 * finishes, on success or error, configLoaded marks the config done, logs an Adjust app-open event
 * and requests front content for the first navigation section. When that request answers, again
 * either way, proceed starts onboarding or navigation once. The flags doneWithConfig, proceeding
 * and stopped, plus startTime, are guarded by the activity's monitor. onStop blocks launching and
 * cancels the loader, and onRestart replaces the activity with a fresh one.
 */
package com.alravik.android.news.ui.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.ContentApiKt;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.ContentFeed;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApiEnvironmentManager;
import com.alravik.android.news.utils.AutoNavUserHomeTracker;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.ConfigLoader;
import com.alravik.android.news.utils.MultiLoader;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.UpdateDownloadedArticles;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.subscriptions.SubscriptionManager;

import java.lang.ref.WeakReference;

//Splash screen that loads the configuration and then moves on to onboarding or navigation
public class ActivityLoading extends Activity {
    private static final String LOG_TAG = "ActivityLoading";
    /**
     * Doubled when passed to the loader, so the real timeout is 5000 * 2 = 10000 ms.
     */
    private static final int MS_TO_WAIT_FOR_CONFIG = 5000;
    /**
     * The delay is all or nothing: if 400 ms have passed, the launch still waits the full 1000 ms,
     * not the remaining 600.
     */
    private static final int MIN_MS_BEFORE_START = 1000;

    /**
     * Set by configLoaded; proceed does nothing until this is true.
     */
    private boolean doneWithConfig = false;
    /**
     * Makes proceed one-shot, so a second content callback cannot launch a second activity.
     */
    private boolean proceeding = false;
    /**
     * Set in onStop and never cleared, so a stopped instance can never proceed.
     */
    private boolean stopped = false;
    private ConfigLoader configLoader;
    private long startTime;

    //onCreate gets called when the activity is first created
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Start the timer but don't start navigating yet.
        //We want to put up the loading screen, which will render fast,
        //and then begin navigating around.
        synchronized (this) {
            // Written under the lock because the synchronized proceed reads it to compute the
            // launch delay.
            startTime = System.currentTimeMillis();
        }

        //Setup the content view for the application
        setContentView(R.layout.activity_loading);

        Log.d("DEVICE INFO", "screenSize: " + getResources().getString(R.string.deviceScreenSize) +
                ", dpiBucket: " + getResources().getString(R.string.dpiBucket));

        // The multi-window and picture-in-picture checks need API 24, so older versions always
        // force portrait.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode() && !isInPictureInPictureMode()) {
                CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
            }
        } else {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }

        Resources resources = getResources();

        //Find device dimensions for match_parent
        DisplayMetrics metrics = new DisplayMetrics();
        // The same metrics feed both the stored screen size and the logo sizing below.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        PreferencesManager.setScreenSize(getApplicationContext(), metrics.widthPixels, metrics.heightPixels);

        //Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Render logo here to take up half of screen
        ImageView imageView = (ImageView) findViewById(R.id.logo_loading);
        RelativeLayout.LayoutParams imageViewParams;

        // In landscape the logo gets half the width, e.g. 1920 px wide gives 960 px, at full
        // height; in portrait it gets half the height at full width.
        if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int imageViewWidth = metrics.widthPixels / 2;
            imageViewParams = new RelativeLayout.LayoutParams(imageViewWidth, MATCH_PARENT);
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            int imageViewHeight = metrics.heightPixels / 2;
            imageViewParams = new RelativeLayout.LayoutParams(MATCH_PARENT, imageViewHeight);
            imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        imageView.setLayoutParams(imageViewParams);

        // set the navigation config url
        NewsContent.setNavConfigUrl(UrlProducer.produceNavigationConfigUrl(getApplicationContext()));

        SubscriptionManager.coldStart();

        //In the mean time, go over and grab the config files we need to know how to
        //render the UI.  We use MultiLoader for this since we have a num bunch of things
        //to load that are largely independent and we want to be fast.

        //Build config loader with up to 10 seconds to load these items to start the app
        configLoader = new ConfigLoader.Builder(this)
                .withLocalPropsConfig()
                .withNavConfig()
                .withTargetingConfig()
                .withTimeout(MS_TO_WAIT_FOR_CONFIG * 2)
                .build();
        // Both listener callbacks call configLoaded, so a failed or timed-out load still moves on
        // with whatever config is available.
        configLoader.load(new ConfigRetrievalListener(this));
    }

    private void configLoaded() {
        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(getApplicationContext());
        synchronized (this) {
            // Must be set before the content request below, because that request's callback calls
            // proceed, which checks this flag.
            doneWithConfig = true;
        }
        PreferencesManager.hasEverStarted(getApplicationContext());

        //track the app open for adjust
        if (appConfig.isAdjustEnabled(getApplicationContext())) {
            // The event token is looked up in the Adjust token map by a key held in a string
            // resource.
            AdjustEvent adjustEvent = new AdjustEvent(appConfig.getAdjustTokens().get(getApplicationContext().getResources().
                    getString(R.string.adjustAppOpenKey)));
            Adjust.trackEvent(adjustEvent);
        }

        NavigationTransformer navigationTransformer = new NavigationTransformer();
        // The first headlines section supplies the module id whose front content is fetched before
        // leaving the splash.
        NavModule firstNavSection = NavigationUtils.getFirstNavSectionHeadlines(
                getApplicationContext(), R.raw.nav_config, navigationTransformer);
        String moduleId = UrlProducer.getModuleId(getApplicationContext(), firstNavSection);

        //Now go grab content for the first section of the app
        ContentApiKt.loadFront(
                ApiEnvironmentManager.isProduction(getApplicationContext()),
                moduleId,
                new ContentRetrievalListenerImpl(),
                null,
                ContentRetriever.CachePolicy.STRICT_FRESHNESS
        );
    }

    // Track current appState of application
    @Override
    public void onStart() {
        super.onStart();
        // The tracker is updated in onStart, onPause, onResume and onStop alike.
        AutoNavUserHomeTracker.update();
    }

    @Override
    public void onPause() {
        super.onPause();
        AutoNavUserHomeTracker.update();
    }

    @Override
    public void onResume() {
        super.onResume();
        AutoNavUserHomeTracker.update();
    }

    // Relaunch this activity on restart, since loading was cancelled in onStop
    @Override
    public void onRestart() {
        super.onRestart();
        // This instance has stopped set and a cancelled loader, so it can no longer proceed; a new
        // instance restarts loading, and this one finishes.
        Intent i = new Intent(this, getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
    }

    @Override
    public void onStop() {
        // Set before the loader is cancelled, so a proceed call racing with onStop sees it under
        // the lock.
        synchronized (this) {
            stopped = true;
        }

        AutoNavUserHomeTracker.update();

        // cancel the config Loader
        configLoader.cancel();

        super.onStop();
    }

    public synchronized void proceed() {
        if ((!stopped) && (!proceeding) && doneWithConfig) {
            // Set before any work so that a second call entering the monitor finds it already
            // true.
            proceeding = true;

            //On startup, download articles for offline reading if the user enabled it
            downloadArticlesOnLaunch();

            Intent intent;

            // Users who have not acknowledged onboarding go to ActivityOnBoard; all others go
            // straight to ActivityNavigation, and both get the initial-launch extra.
            if (!OnBoardingView.isOnBoardingAcknowledged(getApplicationContext())) {
                intent = new Intent(this, ActivityOnBoard.class);
            } else {
                intent = new Intent(this, ActivityNavigation.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(StringTags.FROM_INITIAL_LAUNCH, true);

            long timeSinceLoading = System.currentTimeMillis() - startTime;

            Handler handler = new Handler();
            // The delay is 0 if more than MIN_MS_BEFORE_START ms have passed since onCreate,
            // otherwise the full MIN_MS_BEFORE_START.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayContent(intent);
                }
            }, timeSinceLoading > MIN_MS_BEFORE_START ? 0 : MIN_MS_BEFORE_START);
        }
    }

    /**
     * Runs only when the offline-reading-on-launch preference is on; the download runnable is
     * posted to a Handler rather than run inline.
     */
    private void downloadArticlesOnLaunch() {
        if (PreferencesManager.getOfflineReadingOnLaunch(getApplicationContext())) {

            Log.d(LOG_TAG, "Load articles for offline reading");
            AnalyticsUtility.trackOfflineReadingStartOnLaunch(getApplicationContext());

            Handler handler = new Handler();
            Navigation nav = NewsContent.getNavigation(getApplicationContext(),
                    R.raw.nav_config, null);
            handler.post(new UpdateDownloadedArticles(nav, getApplicationContext(), null));
        }
    }

    /**
     * Finishing here takes the splash off the back stack once the next screen starts.
     */
    private void displayContent(Intent intent) {
        startActivity(intent);
        finish();
    }

    /**
     * Static and holding only a weak reference, so the loader does not keep the activity alive; if
     * the activity is collected, the callback is dropped.
     */
    private static class ConfigRetrievalListener implements MultiLoader.MultiLoaderListener {
        private WeakReference<ActivityLoading> activityLoading;

        private ConfigRetrievalListener(ActivityLoading loading) {
            activityLoading = new WeakReference<ActivityLoading>(loading);
        }

        @Override
        public void onResponse(MultiLoader loader) {
            ActivityLoading loading = activityLoading.get();
            if (loading != null) {
                loading.configLoaded();
            }
        }

        @Override
        public void onError(MultiLoader loader, Exception e) {
            ActivityLoading loading = activityLoading.get();
            if (loading != null) {
                loading.configLoaded();
            }
        }
    }

    /**
     * A non-static inner class, so it calls proceed on the activity that created it; proceed's
     * flags stop any launch after onStop.
     */
    private class ContentRetrievalListenerImpl implements ContentRetrievalListener<ContentFeed> {
        @Override
        public void onResponse(ContentFeed data) {
            proceed();
        }

        @Override
        public void onError(Exception e) {
            proceed();
        }
    }
}
