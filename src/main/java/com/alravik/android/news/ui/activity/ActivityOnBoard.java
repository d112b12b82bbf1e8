/*
 * Shows the onboarding screen as the view half of an OnBoarding presenter pair. onCreate picks
 * night mode, first from the user preference, then from the device's UI mode when that is set,
 * which also overwrites the preference. It then loads the navigation structure and builds the
 * presenter. The presenter calls back into displayOnBoarding, hideKeyboard and proceedToFront.
 * displayOnBoarding builds the view, switches its display mode based on night mode and on whether
 * navigation has VR video or local modules, and restores any saved view state. proceedToFront logs
 * an Adjust tutorial-complete event and opens navigation.
 */
package com.alravik.android.news.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.interfaces.OnBoarding;
import com.alravik.android.news.ui.presenters.OnBoardingPresenter;
import com.alravik.android.news.ui.view.RootView;
import com.alravik.android.news.ui.view.UserEd.OnBoardingView;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;

import java.util.List;

public class ActivityOnBoard extends AppCompatActivity implements OnBoarding.View {
    private static final String TAG = ActivityOnBoard.class.getSimpleName();
    /**
     * Null on a fresh start; filled from the saved instance state and passed to the view when
     * displayOnBoarding creates it.
     */
    private Bundle onBoardingStateBundle = null;
    private OnBoardingView onBoardingView;
    private OnBoardingPresenter presenter;
    /**
     * Loaded in onCreate before the presenter exists; displayOnBoarding reads it without a null
     * check.
     */
    protected Navigation mainNavStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_board);

        // update the status bar color
        ((RootView) findViewById(R.id.activity_on_board)).setColorResIdForStatusBar(R.color.navigation_news_color);

        //set night mode status based on user preference
        if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        //follow the device's ui night mode when it is set
        int currentNightMode = Utils.getDeviceUiMode(this);
        // The device mode wins over the preference and is written back; if the device reports
        // neither value, the preference-based mode stays.
        if(currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            PreferencesManager.setNightModeEnabled(getApplicationContext(), true);
        } else if(currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            PreferencesManager.setNightModeEnabled(getApplicationContext(), false);
        }

        CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);

        mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config, new NavigationTransformer());

        presenter = new OnBoardingPresenter(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        presenter.onPostResume();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the same key that onSaveInstanceState writes; if nothing was saved under it, the
        // bundle is null.
        onBoardingStateBundle = savedInstanceState.getBundle("on_boarding_view_state");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Before displayOnBoarding runs there is no view, so nothing is saved.
        if (onBoardingView != null) {
            onBoardingStateBundle = onBoardingView.onSaveViewState();
            outState.putBundle("on_boarding_view_state", onBoardingStateBundle);
        }
    }

    @Override
    protected void onDestroy() {
        if (onBoardingView != null) {
            onBoardingView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void displayOnBoarding(boolean isNightMode) {
        // Each call creates a new view, adds it to the root layout and wires the presenter as its
        // interaction listener.
        onBoardingView = new OnBoardingView(this);
        ViewGroup layout = findViewById(R.id.activity_on_board);
        layout.addView(onBoardingView);
        onBoardingView.setOnBoardingInteractionListener(presenter);

        boolean hasVrVideo = false;

        List<NavModule> vrVideoModules = mainNavStructure.getModulesByType(NavModule.NavType.VRVIDEOINDEX);
        // A module type counts only when its list is non-null and non-empty.
        if (vrVideoModules != null
                && mainNavStructure.getModulesByType(NavModule.NavType.VRVIDEOINDEX).size() > 0) {
            hasVrVideo = true;
        }

        boolean hasLocal = false;

        if (mainNavStructure.getModulesByType(NavModule.NavType.LOCAL) != null
                && mainNavStructure.getModulesByType(NavModule.NavType.LOCAL).size() > 0) {
            hasLocal = true;
        }

        // updateDisplayMode is called only when at least one of the three flags is true.
        if (isNightMode || hasVrVideo || hasLocal) {
            onBoardingView.updateDisplayMode(isNightMode, hasVrVideo, hasLocal);
        }

        // Saved state is applied after the display mode is set, and may be null.
        onBoardingView.onRestoreViewState(onBoardingStateBundle);
    }

    @Override
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so nothing is hidden.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void proceedToFront() {
        Intent intent = new Intent(this, ActivityNavigation.class);
        // Same flags and initial-launch extra that the splash screen uses when it skips
        // onboarding.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(StringTags.FROM_INITIAL_LAUNCH, true);

        ApplicationConfiguration appConfig = ApplicationConfiguration.getAppConfig(this);
        //track the tutorial completion for adjust
        if (appConfig.isAdjustEnabled(getApplicationContext())) {
            // The token is looked up in the Adjust token map by a key from a string resource, as
            // with the app-open event.
            AdjustEvent adjustEvent = new AdjustEvent(ApplicationConfiguration.getAppConfig(getApplicationContext())
                    .getAdjustTokens().get(getApplicationContext().getResources().
                    getString(R.string.adjustTutorialCompleteKey)));
            Adjust.trackEvent(adjustEvent);
        }
        startActivity(intent);
        // Finishing takes onboarding off the back stack once navigation starts.
        finish();
    }
}
