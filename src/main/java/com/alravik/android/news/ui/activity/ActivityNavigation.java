/*
 * Hosts the app's main screen: a bottom navigation bar, a Jetpack Navigation host that swaps the
 * tab fragments, and the collapsing toolbar, ribbons, breaking-news banner and snackbars around
 * them. onCreate loads remote config and the navigation tree, applies night mode, resolves launch
 * extras into a pending target in initTarget, and builds the views in initView. The pending target
 * is consumed in onResume. Tab taps and callbacks from the hosted fragments go through navigateToX
 * methods, which call the matching setupForX to restyle the chrome and then move the
 * NavController. The static currentSection and currentModule record which section is on screen,
 * for the ribbons, toolbar styling and other classes. LiveData observers on subscription state,
 * consent checks in onResume, and a periodic followed-topics check run alongside.
 */
package com.alravik.android.news.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.adjust.sdk.Adjust;
import com.facebook.applinks.AppLinkData;
import com.alravik.android.ads.ConsentService;
import com.alravik.android.content.ContentRetrievalListener;
import com.alravik.android.content.ContentRetriever;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.news.articles.entities.BreakingNewsArticle;
import com.alravik.android.content.news.articles.entities.Content;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.FrontElementType;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.news.feature_promotion.channel_suggest.domain.ChannelSuggestUtil;
import com.alravik.android.news.feature_promotion.channel_suggest.domain.entities.SingleChannelConfig;
import com.alravik.android.news.feature_promotion.channel_suggest.ui.SuggestSnackbar;
import com.alravik.android.news.impl.LocalFrontRibbonNavigationListener;
import com.alravik.android.news.impl.SubsectionTabRibbonNavigationListener;
import com.alravik.android.news.search.SearchFragment;
import com.alravik.android.news.staticvalues.ModuleTypeEnum;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.ui.animations.ResizeAnimation;
import com.alravik.android.news.ui.animations.VisibilityAnimationListener;
import com.alravik.android.news.ui.fragment.CaughtUpModalFragment;
import com.alravik.android.news.ui.fragment.FragmentAlertDialog;
import com.alravik.android.news.ui.fragment.LocalSectionPagerFragment;
import com.alravik.android.news.ui.fragment.MediaNewsListFragment;
import com.alravik.android.news.ui.fragment.MyTopicsFragment;
import com.alravik.android.news.ui.fragment.NewsListFragment;
import com.alravik.android.news.ui.fragment.SavedArticlesFragment;
import com.alravik.android.news.ui.fragment.SectionNewsListFragment;
import com.alravik.android.news.ui.fragment.SectionPagerFragment;
import com.alravik.android.news.ui.fragment.SectionsFragment;
import com.alravik.android.news.ui.fragment.SettingsFragment;
import com.alravik.android.news.ui.runnables.NewTopicContentRunnable;
import com.alravik.android.news.ui.view.ActionViewTemplate;
import com.alravik.android.news.ui.view.AdFreeDialogView;
import com.alravik.android.news.ui.view.ContentDebugInfoView;
import com.alravik.android.news.ui.view.FrontSnackBar;
import com.alravik.android.news.ui.view.LocalFrontRibbon;
import com.alravik.android.news.ui.view.LocalTrialModalView;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.ui.view.RootView;
import com.alravik.android.news.ui.view.SubsectionTabRibbon;
import com.alravik.android.news.ui.view.ToolTip.SimpleTooltip;
import com.alravik.android.news.ui.view.TopicNotificationsSnackBar;
import com.alravik.android.news.usertracking.RealmDb;
import com.alravik.android.news.utils.AccessibilityUtil;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.ApplicationState;
import com.alravik.android.news.utils.BreakingNewsUtils;
import com.alravik.android.news.utils.ComScoreSidecarKt;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.ForcedUpdateUtility;
import com.alravik.android.news.utils.FrontUtils;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.ParselyUtility;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.SectionUtils;
import com.alravik.android.news.utils.SupportedFeaturesKt;
import com.alravik.android.news.utils.TopicsUtilsKt;
import com.alravik.android.news.utils.UrlProducer;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.WeatherLocationUpdateUtility;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
 * This activity hosts the main navigation bar. It contains any fragments that will be switch between by the navigation bar,
 * as well as the Toolbar and other potential additional views.
 */

public class ActivityNavigation extends AppCompatActivity
        implements SectionPagerFragment.SectionPagerFragmentListener,
        LocalSectionPagerFragment.LocalSectionPagerFragmentListener,
        SectionNewsListFragment.SectionNewsListFragmentInteractionListener,
        SectionsFragment.SectionListFragmentInteractionListener,
        SearchFragment.SearchFragmentInteractionListener,
        MyTopicsFragment.MyTopicsFragmentInteractionListener,
        SavedArticlesFragment.SavedArticlesFragmentInteractionListener,
        MediaNewsListFragment.MediaNewsListFragmentInteractionListener,
        CaughtUpModalFragment.CaughtUpModalListener,
        BottomNavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemReselectedListener,
        BreakingNewsUtils.BreakingNewsView,
        FrontSnackBar.SnackbarStateListener,
        ManageFollowTopicsActivity.OnTopicFollowListener,
        ActionViewTemplate.ModuleCloser,
        NotificationsModalView.ModalClickListener,
        LocalTrialModalView.FreeTrialClickListener {
    /**
     * Action values compared against the FRONT_TARGET intent extra in onCreate, onNewIntent and
     * initTarget to start subscription, account or dialog flows instead of plain navigation.
     */
    public static final String AD_FREE_SUBSCRIBE_ACTION = "ad_free_subscribe";
    public static final String AD_FREE_SUBSCRIBE_RETARGET_ACTION = "ad_free_subscribe_retarget";
    public static final String LOCAL_SUBSCRIBE_RETARGET_ACTION = "local_subscribe_retarget";
    public static final String AD_FREE_DIALOG_ACTION = "ad_free_dialog";
    /**
     * Tag under which the location soft-ask dialog is added to the fragment manager in
     * requestLocationPermission.
     */
    private static final String LOCATION_DIALOG_FRAGMENT_TAG = ActivityNavigation.class.getCanonicalName() + "_LOCATION_DIALOG_FRAGMENT_TAG";
    /**
     * Extra keys set on every intent built by navigateToOtherActivity: whether the destination
     * should force a refresh, and the module that was current when the user left.
     */
    private static final String FORCE_REFRESH_DESTINATION_ACTIVITY_TAG = ActivityNavigation.class.getSimpleName() + "FORCE_REFRESH_DESTINATION_ACTIVITY_TAG";
    private static final String ORIGINATING_NAV_MODULE_TAG = ActivityNavigation.class.getSimpleName() + "ORIGINATING_NAV_MODULE_TAG";
    /**
     * Request code passed to the Play services error dialog shown in onStart.
     */
    private static final int PLAY_SERVICES_FAILURE_REQUEST_CODE = 1000;
    private static final String ALERTS_ACTION = "alerts";
    private static final String REFRESH_SAVED_ACTION = "refresh_saved";
    private static final String MY_TOPICS_ACTION = "mytopics";
    private static final String SETTINGS_ACTION = "settings";
    private static final String CREATE_ACCOUNT_ACTION = "account_create";
    public static final String SUBSCRIBE_ACTION = "subscribe";
    public static final String WAS_SUBSCRIBE_ACTION = "was_subscribe";
    public static String topics;
    /**
     * Rating snackbar states stored in snackbarState; any other value, including the initial -1,
     * sends showRatingSnackBar to its default branch, which shows the first rating prompt.
     */
    public static final int DISMISSED_SNACKBAR_STATE = 3;
    public static final int PLAY_STORE_SNACKBAR_STATE = 1;
    public static final int FEEDBACK_SNACKBAR_STATE = 2;

    /**
     * Channel suggestion snackbar shown from onResume; each navigation entry point closes it when
     * it is non-null so it does not stay over a new destination.
     */
    private SuggestSnackbar suggetsSnackbar;

    /**
     * Shared by LocationDialogListener when it asks for location permission and by
     * onRequestPermissionsResult to recognise the answer.
     */
    private static final int REQUEST_CODE = 3;
    private BottomNavigationView navigationBar;

    private RootView rootView;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FrameLayout contentFrame;
    private Toolbar toolbar;
    private ContentDebugInfoView contentDebugInfoView;
    private SubsectionTabRibbon sectionFrontRibbon;
    /**
     * Both ribbon listeners are built in onCreate, before the ribbons exist; the ribbons are
     * inflated lazily and get these listeners the first time they are enabled.
     */
    private SubsectionTabRibbon.ClickListener sectionFrontRibbonClickListener;
    private LocalFrontRibbon localFrontRibbon;
    private LocalFrontRibbon.ClickListener localFrontRibbonClickListener;
    private LocationUtility locationUtility;
    /**
     * The handler runs newTopicsContentRunnble after a configured delay while the activity is
     * resumed; onPause removes the pending callback.
     */
    private Handler newTopicsContentHandler;
    private NewTopicContentRunnable newTopicsContentRunnble;
    /**
     * Set when new followed-topic content is found while another tab is showing;
     * navigateToMyTopics forwards it as NEW_TOPIC_CONTENT and resets it, and the alerts tab
     * analytics label gets a suffix while it is true.
     */
    private boolean newTopicsContentFound;
    /**
     * The topic snackbar currently attached to rootView, or null; snackBarHideRunnable is posted
     * on it to remove it after five seconds.
     */
    private View snackBar;
    private Runnable snackBarHideRunnable;

    /**
     * Tab selection callbacks return early while this is false, so the bottom bar cannot drive
     * navigation between onPause and onResume.
     */
    private boolean isResumed = false;

    // Main app structure
    public static Map<String, FragmentViewModel> labelToViewModelMap = new HashMap<String, FragmentViewModel>();
    public static List<Content> topicsContentList = new ArrayList<>();
    public static List<Content> featuredTopicsContent = new ArrayList<>();
    /**
     * Loaded from R.raw.nav_config in onCreate before initTarget and any setSectionAndModule call,
     * since both look modules up by name in it.
     */
    private Navigation mainNavStructure;

    // Variables used for handling snackbar state
    private String SNACKBAR_STATE = "snackbar_state";
    /**
     * Restored from the saved state bundle in onCreate and written back in onSaveInstanceState, so
     * a dismissed rating snackbar stays dismissed across recreation.
     */
    private int snackbarState = -1;


    // Deep link variables
    private Bundle deepLinkFragmentArguments = new Bundle();
    /**
     * Section or module to open once the activity resumes; set by initTarget from section/module
     * extras and cleared by clearDeepLinkTarget after navigateToSection runs.
     */
    private NavModule targetModule;
    /**
     * Last section front the user opened; reselecting or reselecting the Sections tab returns to
     * it, toolbar setup for front destinations needs it, and it is saved by name across
     * recreation.
     */
    private NavModule shortcutModule;
    /**
     * Navigation destination id to open on resume, or -1 for none; navigateToTargetFragment resets
     * it to -1 after use.
     */
    private int targetFragment;
    /**
     * FRONT_TARGET action that is not a plain destination, such as a subscribe action; the
     * subscription code in onCreate clears it to null once it has acted.
     */
    private String frontTarget;

    // View components
    private FrameLayout snackBarContainer;

    /**
     * Both are set in initView; getCurrentFragment reads the child fragments of navHostFragment,
     * and every navigateToX moves navController.
     */
    private NavHostFragment navHostFragment;
    private NavController navController;


    /**
     * Static so the static getters and setStatusBarAndToolbarAppearance can read them; they are
     * updated only through the private static setSectionAndModule.
     */
    private static NavModule currentModule;
    private static NavModule currentSection;

    /**
     * Captured in onTopicFollowed so the notifications modal's button callbacks can decide what to
     * do and which topic to name in the snackbar.
     */
    private boolean areNotificationsEnabled;
    private String topicId;
    private String topicName;

    /**
     * Read from the app config in onCreate; together they choose one of four bottom bar menus in
     * initNavBar, and followTopicsEnabled also gates the alerts deep link and the alerts tooltip.
     */
    private boolean followTopicsEnabled;
    private boolean popularFrontEnabled;



    /**
     * Seeded synchronously in initLiveData and then kept current by its observers; adFree also
     * decides whether puzzle modules get a video preroll.
     */
    private boolean hasContentAccess = true;
    private boolean adFree = false;

    private View breakingBanner;
    private LinearLayout breakingNewsContainer;

    /**
     * Badge view inflated once into the alerts tab item and later only shown or hidden.
     */
    private View topicsBadge;

    /**
     * Keeps showBreakingNews from replaying the slide-in animation when the banner is already on
     * screen; hideBreakingNews clears it.
     */
    public boolean isBreakingNewsDisplayed;

    /**
     * When present, onStart starts a Firebase user-action view for this link and onStop ends the
     * same view.
     */
    private String deepLinkString;
    private String deepLinkTitle;
    /**
     * True only until the first tab selection, so that first selection does not reset the
     * from-deep-link flag the launch may have set.
     */
    private boolean isInitialNavigation;

    /**
     * Night mode default captured in onCreate before this activity overrides it;
     * showAlertsTabToolTip compares against it.
     */
    private static int appCompatMode;
    /**
     * Held so it can be dismissed when ad-free access changes or a billing failure is reported.
     */
    private AlertDialog adFreeSubscriptionDialog;
    /**
     * Set once the user taps the settings gear; from then on the blue dot badge and the sign-in
     * tooltip are suppressed for this instance.
     */
    private boolean hideSettingsBlueDot = false;

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Leaving multi-window re-applies the portrait lock on small and normal screens, which
        // onCreate also applies.
        if(!isInMultiWindowMode) {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }
    }

    public void showSignInToolTip() {
        if (!hideSettingsBlueDot) {
            // Built with the application context and anchored to the tooltip_anchor view; the text
            // comes from the sign-in prompt section of the app config.
            new SimpleTooltip.Builder(getApplicationContext())
                    .anchorView(findViewById(R.id.tooltip_anchor))
                    .text(
                            ApplicationConfiguration.getAppConfig(getApplicationContext()).getSignInPromptConfig().getCoachMarkText())
                    .gravity(Gravity.BOTTOM)
                    .build()
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch whose FRONT_TARGET is refresh_saved ends here before any view or state is set
        // up; for a running instance the same action arrives in onNewIntent and reloads the saved
        // articles list instead.
        if(getIntent() != null && TextUtils.equals(getIntent()
                .getStringExtra("FRONT_TARGET"), REFRESH_SAVED_ACTION)) {
            finish();
            return;
        }

        // Remote config must be in place before the feature flags, forced-upgrade config and menus
        // below are read from it.
        ApplicationConfiguration.ensureRemoteConfigLoaded(this);

        // Runs first so hasContentAccess and adFree hold real values before the subscription
        // branches below read them.
        initLiveData();

        // Restore the snackbar state
        if (savedInstanceState != null) {
            // The key is always written in onSaveInstanceState, so a restored bundle carries the
            // last state rather than the default.
            snackbarState = savedInstanceState.getInt(SNACKBAR_STATE);
        }

        CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);

        // Check if this version of the app has been forced to upgrade
        checkForcedUpgradeCondition();

        // Every lookup by module name in this class, including initTarget, resolves against this
        // tree, so it must load before setSectionAndModule and initTarget.
        mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config, new NavigationTransformer());

        localFrontRibbonClickListener = new LocalFrontRibbonNavigationListener(this);
        sectionFrontRibbonClickListener = new SubsectionTabRibbonNavigationListener(this);

        followTopicsEnabled = ApplicationConfiguration.getAppConfig(this).isFollowTopicsEnabled();
        popularFrontEnabled = ApplicationConfiguration.getAppConfig(this).isPopularFrontEnabled();

        // Shared runnable so cancelSnackBarRunnable can remove exactly the callback that
        // showTopicFollowedSnackBar posted.
        snackBarHideRunnable = new Runnable() {
            @Override
            public void run() {
                removeSnackBar();
            }
        };

        // Default night mode settings
        appCompatMode = AppCompatDelegate.getDefaultNightMode();

        // The stored preference sets the night mode first; the block below may then override it to
        // follow the device's current mode.
        if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // When the SETTINGS_EXTRA_NIGHT_MODE extra is true the else branch forces day mode and the
        // device-mode checks are skipped. Example: device in day mode, preference on and dialog
        // not yet seen gives night mode plus the confirm dialog; device in night mode without the
        // day-only preference turns the preference on and marks the dialog unseen, so it appears
        // the next time the device is in day mode.
        if (!getIntent().getBooleanExtra("SETTINGS_EXTRA_NIGHT_MODE", false)) {
            int currentNightMode = Utils.getDeviceUiMode(getApplicationContext());
            if (currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
                if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
                    if (!PreferencesManager.hasNightmodeDialogBeenSeen(this)) {
                        // Show Dialog
                        showNightModeConfirmDialog();
                    }
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                if (!PreferencesManager.getAppDayModeOnly(this)) {
                    // Set night modal as unseen
                    PreferencesManager.setNightmodeDialogModalSeen(this, false);
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    PreferencesManager.setNightModeEnabled(getApplicationContext(), true);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        }else{
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // A deep link without a title gets an empty title so Actions.newView in onStart and onStop
        // receives a non-null name.
        deepLinkString = getIntent().getStringExtra(StringTags.DEEP_LINK);
        isInitialNavigation = true;
        deepLinkTitle = getIntent().getStringExtra(StringTags.DEEP_LINK_TITLE);
        if (deepLinkString != null && deepLinkTitle == null) {
            deepLinkTitle = "";
        }

        isBreakingNewsDisplayed = false;

        // The handler is created on the main thread here, so the topic check runnable also runs on
        // the main thread.
        newTopicsContentHandler = new Handler();
        newTopicsContentRunnble = new NewTopicContentRunnable(this, newTopicsContentHandler);


        // Feature-support flags presumably consumed elsewhere; notAdFree is set only while ad-free
        // is purchasable and not owned.
        if (SubscriptionManager.isFeaturePurchaseable("ad_free")) {
            if (!adFree) {
                SupportedFeaturesKt.addFeatureSupport("notAdFree");
            } else {
                SupportedFeaturesKt.removeFeatureSupport("notAdFree");
            }
        }

        // Makes home the current section before initTarget and initView run, so the toolbar and
        // ribbon code have a section to read even without a deep link.
        setSectionAndModule("home", null);
        // Must run before initView, because initView ends with setupToolbarForDestination, and
        // after mainNavStructure has loaded.
        initTarget(getIntent(), savedInstanceState);

        initView();

        // Remember that the launch came from a subscribe action
        boolean wasFromSubscribePushNotification =
                TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                        TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION) ||
                        TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION) ||
                        TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION) ||
                        TextUtils.equals(frontTarget, WAS_SUBSCRIBE_ACTION);

        // Rewrites the activity's own intent; recreate() reuses that intent, so after a recreation
        // frontTarget reads was_subscribe, which still suppresses the startup modal below but
        // matches no SKU branch, so no purchase is started again.
        if (wasFromSubscribePushNotification) {
            getIntent().putExtra("FRONT_TARGET", WAS_SUBSCRIBE_ACTION);
        }

        // Launching subscription when access control is active
        if (SubscriptionManager.isAccessControlActive()) {
            // Only subscribe and local_subscribe_retarget pick a SKU here; any other action leaves
            // sku null and no purchase starts.
            String sku = null;

            if (TextUtils.equals(frontTarget, SUBSCRIBE_ACTION)) {
                sku = SubscriptionManager.getGeneralSku();
            } else if (TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION)) {
                sku = SubscriptionManager.getRetargetSku();
            }

            if (sku != null) {
                if (!hasContentAccess) {
                    SubscriptionManager.subscribe(this, sku);
                } else {
                    // A user who already has access gets a toast, and the flag is reset so the
                    // startup modal below can still appear.
                    Toast.makeText(this, "Already subscribed", Toast.LENGTH_LONG).show();
                    wasFromSubscribePushNotification = false;
                }
            }

            // Launching account registration
            if (TextUtils.equals(frontTarget, CREATE_ACCOUNT_ACTION)) {
                if (!SubscriptionManager.isLoggedIn(this)) {
                    SubscriptionManager.launchCreateAccount(this);
                } else {
                    Toast.makeText(this, "Already logged in", Toast.LENGTH_LONG).show();
                }
            }

            // Cleared so the ad-free block below and the later navigation code do not act on the
            // same action a second time.
            frontTarget = null;
        }

        // Launching ad-free subscription
        if (SubscriptionManager.isFeaturePurchaseable("ad_free")) {

            // Exactly one of the winback and general subscription features is marked as supported,
            // depending on retarget eligibility for ad_free.
            if(SubscriptionManager.isEligibleForRetarget(this, "ad_free")) {
                SupportedFeaturesKt.addFeatureSupport("winbackSubscription");
                SupportedFeaturesKt.removeFeatureSupport("generalSubscription");
            } else {
                SupportedFeaturesKt.addFeatureSupport("generalSubscription");
                SupportedFeaturesKt.removeFeatureSupport("winbackSubscription");
            }
            // Only a user without ad-free access can be sent to the ad-free purchase; for an owner
            // the flag is reset so the startup modal can still run.
            if (!adFree) {
                String sku = null;

                if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION)) {
                    sku = SubscriptionManager.getGeneralSku("ad_free");
                } else if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION)) {
                    sku = SubscriptionManager.getRetargetSku("ad_free");
                }

                if (sku != null) {
                    SubscriptionManager.subscribe(this, sku);
                }

                // Cleared even when no SKU matched, so an unrelated FRONT_TARGET does not survive
                // once ad-free is purchasable.
                frontTarget = null;
            } else {
                wasFromSubscribePushNotification = false;
            }
        }


        // Startup modals are skipped when the launch came from a subscribe action, so a purchase
        // screen is not covered by a modal.
        if (!wasFromSubscribePushNotification) {

            // The session code picks at most one modal: 0 ad-free, 1 location soft ask, 2
            // caught-up, 3 local free trial; any other value shows nothing.
            int modalSession = FrontUtils.getFrontModalSessionCode(this);
            if (modalSession == 0) {
                FrontUtils.showAdFreeModal(this, rootView);
            } else if (modalSession == 1) {
                requestLocationPermission();
            } else if (modalSession == 2) {
                FrontUtils.showCaughtUpModal(this);
            } else if (modalSession == 3) {
                FrontUtils.showLocalFreeTrialModal(this, rootView, this);
            }
        }

        // Checking for deferred Facebook deeplink
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        // A deferred app link, when one exists, is handed to ActivityDeepLink as
                        // the intent data rather than handled here.
                        if (appLinkData != null) {
                            Intent i = new Intent(ActivityNavigation.this, ActivityDeepLink.class);
                            i.setData(appLinkData.getTargetUri());
                            startActivity(i);
                        }
                    }
                });

        AnalyticsUtility.setGaOffsetHours(this);
        // The anonymous id is passed only when a user object exists; otherwise the analytics id is
        // cleared with null.
        if (SubscriptionManager.getGupUser(this) == null) {
            AnalyticsUtility.setGaGupId(this, null);
        } else {
            AnalyticsUtility.setGaGupId(this, SubscriptionManager.getGupUser(this).getAnonymousId());
        }
        AnalyticsUtility.setGaSubscriberStatus(this);
        AnalyticsUtility.setGaLoggedIn(this, String.valueOf(SubscriptionManager.isLoggedIn(this)));
    }

    private void initLiveData() {
        hasContentAccess = SubscriptionManager.hasAccess(this);
        // Each observer below skips its first delivery through an initialized flag, because
        // observing LiveData that already holds a value delivers that value right away, and the
        // values were already read synchronously above.
        SubscriptionManager.getHasAccessLiveData().observe(this, new Observer<Boolean>() {

            boolean initialized = false;

            @Override
            public void onChanged(Boolean hasAccess) {
                if (initialized) {
                    // Updates the field only on a real change after the first delivery; nothing is
                    // rebuilt when content access changes.
                    if (hasContentAccess != hasAccess) {
                        hasContentAccess = hasAccess;
                    }
                }
                initialized = true;
            }
        });

        adFree = SubscriptionManager.hasFeatureAccess(this, "ad_free");
        LiveData<Boolean> gupHasAccessLiveData = SubscriptionManager.getFeatureAccessLiveData("ad_free");

        // Feature LiveData may be null, in which case adFree keeps its initial synchronous value
        // for the life of this instance.
        if (gupHasAccessLiveData != null) {
            gupHasAccessLiveData.observe(this, new Observer<Boolean>() {
                boolean initialized = false;

                @Override
                public void onChanged(Boolean hasAccess) {
                    if (initialized) {
                        // A change in ad-free access closes any open purchase dialog and recreates
                        // the activity, so features keyed on adFree are rebuilt; adFree is still
                        // assigned afterwards because recreate() only schedules the restart.
                        if (adFree != hasAccess) {
                            closeAdFreeSubscriptionDialog();
                            recreate();
                            adFree = hasAccess;
                        }
                    }
                    initialized = true;
                }
            });
        }

        SubscriptionManager.getIabFailureLiveData().observe(this, new Observer<Boolean>() {
            boolean initialized = false;

            @Override
            public void onChanged(Boolean isFailure) {
                if (initialized) {
                    // A reported billing failure closes the ad-free dialog; a false value does
                    // nothing.
                    if (isFailure) {
                        closeAdFreeSubscriptionDialog();
                    }
                }
                initialized = true;
            }
        });
    }

    /*
     * Helper function for determining target navigational objects
     */
    private void initTarget(Intent intent, Bundle savedInstanceState) {
        // If coming from a deep link, you can tell where to go to here
        String sectionName = intent.getStringExtra(StringTags.SECTION);
        // Reads every possible target from the intent, lets a saved state bundle override them,
        // then picks one by priority: settings, search, alerts or my topics, other FRONT_TARGET
        // actions, saved articles, the sections list, and finally a section and module pair.
        // Results go into targetFragment, targetModule, frontTarget and deepLinkFragmentArguments
        // for onResume.
        String moduleName = intent.getStringExtra(StringTags.MODULE);
        String settingsTarget = intent.getStringExtra("SETTINGS_TARGET");
        boolean savedArticlesTarget = intent.hasExtra("SAVED_ARTICLES_TARGET");
        String frontTargetFromIntent = intent.getStringExtra("FRONT_TARGET");
        // The alerts target needs the follow-topics feature; forceRefresh is true only for the
        // ALERTS_TARGET extra, not for the alerts or mytopics actions.
        boolean alertsTarget = followTopicsEnabled && (intent.hasExtra("ALERTS_TARGET")
                || TextUtils.equals(frontTargetFromIntent, ALERTS_ACTION)
                || TextUtils.equals(frontTargetFromIntent, MY_TOPICS_ACTION));
        boolean forceRefresh = intent.hasExtra("ALERTS_TARGET");
        boolean sectionNavTarget = false;
        String searchTarget = null;

        if (intent.hasExtra("SEARCH_TARGET")) {
            searchTarget = intent.getStringExtra("SEARCH_TARGET");
        }

        // On recreation the bundle wins over the intent, and settings, alerts and my topics
        // actions are dropped so recreation does not navigate to them again from the launch
        // intent.
        if (savedInstanceState != null) {
            moduleName = savedInstanceState.getString(StringTags.MODULE);
            sectionName = savedInstanceState.getString(StringTags.SECTION);
            settingsTarget = savedInstanceState.getString("SETTINGS_TARGET");
            sectionNavTarget = savedInstanceState.getBoolean("SECTION_NAV_TARGET", false);
            searchTarget = savedInstanceState.getString("SEARCH_TARGET");

            String shortcutModuleName = savedInstanceState.getString("SHORTCUT_MODULE_NAME");
            if (shortcutModuleName != null) {
                shortcutModule = mainNavStructure.getModuleByName(shortcutModuleName);
            }

            savedArticlesTarget = savedInstanceState.getBoolean("SAVED_ARTICLES_TARGET", false);
            alertsTarget = savedInstanceState.getBoolean("ALERTS_TARGET", false);
            forceRefresh = false;
            if (TextUtils.equals(frontTargetFromIntent, SETTINGS_ACTION)
                    || TextUtils.equals(frontTargetFromIntent, ALERTS_ACTION)
                    || TextUtils.equals(frontTargetFromIntent, MY_TOPICS_ACTION)) {
                frontTargetFromIntent = null;
            }
        }

        // -1 means no destination target; navigateToTargetFragment and clearDeepLinkTarget set it
        // back to this value.
        targetFragment = -1;

        if (settingsTarget != null || TextUtils.equals(frontTargetFromIntent, SETTINGS_ACTION)) {
            deepLinkFragmentArguments.putString("SETTINGS_TARGET", settingsTarget);
            targetFragment = R.id.settings_fragment;
        } else if (searchTarget != null) {
            deepLinkFragmentArguments.putString("SEARCH_QUERY", searchTarget);
            targetFragment = R.id.search_fragment;
        } else if (alertsTarget || TextUtils.equals(frontTargetFromIntent, ALERTS_ACTION) || TextUtils.equals(frontTargetFromIntent, MY_TOPICS_ACTION)) {
            deepLinkFragmentArguments.putBoolean("FORCE_REFRESH", forceRefresh);
            targetFragment = R.id.alerts_tab;
        } else if (frontTargetFromIntent != null) {
            // Only actions that matched no destination are kept in frontTarget, for the
            // subscription and dialog handling in onCreate and onNewIntent.
            frontTarget = frontTargetFromIntent;
        } else if (savedArticlesTarget) {
            targetFragment = R.id.saved_articles_tab;
        } else if (sectionNavTarget) {
            targetFragment = R.id.sections_tab;
        } else if (moduleName != null && sectionName != null) {
            // Example: section "sports" with module "nfl" targets the nfl child when sports has
            // one; otherwise it targets sports itself, or its top headlines module when sports is
            // a folder. An unknown section leaves targetModule unchanged.
            NavModule sectionFromIntent = mainNavStructure.getModuleByName(sectionName);

            if (sectionFromIntent != null) {
                // Try to navigate to a child of the section
                if (sectionFromIntent.getModuleByName(moduleName) != null) {
                    targetModule = sectionFromIntent.getModuleByName(moduleName);
                } else {
                    // Navigate to the section itself, or to its top headlines for folders
                    targetModule = sectionFromIntent;
                    if (sectionFromIntent.getNavigationType() == NavModule.NavType.FOLDER) {
                        targetModule = targetModule.getTopHeadlines();
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home (up) button goes through onUp, which logs the tap and then runs the
        // same per-destination back handling.
        if (id == android.R.id.home) {
            onUp();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSettingsIconClicked() {
        AnalyticsUtility.trackTabSelect(SETTINGS_ACTION, this);
        navigateToSettings();
    }

    @Override
    public void onSearchIconClicked() {
        AnalyticsUtility.trackTabSelect("search", this);
        navigateToSearch();
    }

    @Override
    public void onCaughtUpViewClicked() {
        // Hides the gear before leaving; setUpForCaughtUp does not call updateSettingsGear, which
        // is what shows it again.
        settingsGear.setVisibility(View.GONE);
        navigateToCaughtUp();
    }

    @Override
    public void onSectionClicked(NavModule sectionModule) {
        String section;
        String subSection = null;
        // Analytics gets the parent as section and this module as subsection; a top-level module
        // is reported as the section with no subsection.
        if (sectionModule.getParent() != null) {
            section = sectionModule.getParent().getName();
            subSection = sectionModule.getName();
        } else {
            section = sectionModule.getName();
        }
        AnalyticsUtility.gaNavigateToSection(getApplicationContext(), section, subSection);
        navigateToSection(sectionModule);
    }

    @Override
    public void clearShortcutModule() {
        shortcutModule = null;
    }

    @Override
    public void onSearchUpClicked() {
        onUp();
    }

    @Override
    public void goToCaughtUp() {
        navigateToCaughtUp();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-reads targets from the new intent without a saved state, so settings, alerts and my
        // topics actions are honoured here; onResume then performs any destination found.
        super.onNewIntent(intent);

        initTarget(intent, null);

        // Using "Saved Articles" in content box
        if (TextUtils.equals(frontTarget, REFRESH_SAVED_ACTION) &&
                navController.getCurrentDestination().getId() == R.id.saved_articles_tab) {
            SavedArticlesFragment fragment = (SavedArticlesFragment) getCurrentFragment();
            fragment.loadContent();
        }

        boolean wasFromSubscribePushNotification =
                TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                        TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION) ||
                        TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION) ||
                        TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION);

        // Remember that the intent came from a subscribe action
        if (wasFromSubscribePushNotification) {
            // This writes into getIntent(), the intent the activity was created with, since the
            // new intent is not installed with setIntent here.
            getIntent().putExtra("FRONT_TARGET", WAS_SUBSCRIBE_ACTION);
        }

        // Launching subscription when access control is active
        if (SubscriptionManager.isAccessControlActive()) {
            if ((TextUtils.equals(frontTarget, SUBSCRIBE_ACTION) ||
                    TextUtils.equals(frontTarget, LOCAL_SUBSCRIBE_RETARGET_ACTION)) &&
                    !hasContentAccess) {
                // Unlike onCreate, this path subscribes with SubscriptionManager.getCurrentSku and
                // only when the user lacks content access, with no toast otherwise.
                SubscriptionManager.subscribe(this, SubscriptionManager.getCurrentSku(this));
            }

            // Launching account registration
            if (TextUtils.equals(frontTarget, CREATE_ACCOUNT_ACTION)) {
                if (!SubscriptionManager.isLoggedIn(this)) {
                    SubscriptionManager.launchCreateAccount(this);
                } else {
                    Toast.makeText(this, "Already logged in", Toast.LENGTH_LONG).show();
                }
            }
        } else if (SubscriptionManager.isFeaturePurchaseable("ad_free")) {
            // The ad-free dialog action opens the dialog only for users without ad-free;
            // frontTarget is then set to an empty string so it no longer matches any action.
            if (!adFree && TextUtils.equals(frontTarget, AD_FREE_DIALOG_ACTION)) {
                launchAdFreeDialog();
                frontTarget = "";
            } else {
                String sku = null;
                if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_ACTION)) {
                    sku = SubscriptionManager.getGeneralSku("ad_free");
                } else if (TextUtils.equals(frontTarget, AD_FREE_SUBSCRIBE_RETARGET_ACTION)) {
                    sku = SubscriptionManager.getRetargetSku("ad_free");
                }

                if (sku != null) {
                    SubscriptionManager.subscribe(this, sku);
                }
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The Play services check and Firebase user actions run unless Utils.isAmazonBuild()
        // reports true.
        if (!Utils.isAmazonBuild()) {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int errorCode = googleApiAvailability.isGooglePlayServicesAvailable(this.getApplicationContext());

            if (errorCode != ConnectionResult.SUCCESS) {
                // The error dialog is shown only for errors the user can resolve and not on
                // devices whose build fingerprint starts with "generic".
                if (googleApiAvailability.isUserResolvableError(errorCode) && !Build.FINGERPRINT.startsWith("generic")) {   // Not shown on emulator builds
                    Dialog playServiceErrorDialog = googleApiAvailability.getErrorDialog(this, errorCode, PLAY_SERVICES_FAILURE_REQUEST_CODE);
                    playServiceErrorDialog.show();
                }
            }
            if (deepLinkString != null) {
                // Paired with the end call in onStop, so the view action spans the time the
                // activity is visible.
                FirebaseUserActions.getInstance().start(Actions.newView(deepLinkTitle, deepLinkString));
                // Log deep link
                Log.d("ActivityNavigation", UrlProducer.produceAppSchemeUrl(this, deepLinkString));
            }
        }

        // Only refreshes location when permission is already granted; asking for it happens
        // through the soft-ask dialog.
        if (PermissionsUtility.hasLocationPermissions(this)) {
            updateLocation();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;

        // Consent work runs only when the stored status differs from the current one and the
        // current one is determined; the new status is stored first so the same change is not
        // processed again on the next resume.
        int authorizationStatus = ConsentService.authorizationStatusForGroupId(getApplicationContext(), ConsentService.ADVERTISING_TOOLS);

        if(PreferencesManager.getCurrentOneTrustAuthStatus(getApplicationContext()) != authorizationStatus) {
            if(authorizationStatus != ConsentService.NOT_DETERMINED) {
                PreferencesManager.setCurrentOneTrustAuthStatus(getApplicationContext(), authorizationStatus);
                ComScoreSidecarKt.updateWithLabel(getApplicationContext());
                // The attribution SDK stays enabled unless its own consent id reports DENIED,
                // independently of the advertising group status just checked.
                Adjust.setEnabled(ConsentService.authorizationStatus(getApplicationContext(), ConsentService.ADJUST_ID) != ConsentService.DENIED);
                if(authorizationStatus == ConsentService.DENIED) {
                    ConsentService.optOut(getApplicationContext());
                }else {
                    ConsentService.optIn(getApplicationContext());
                }
                // Track Krux
                int kruxConsent = ConsentService.authorizationStatus(getApplicationContext(), ConsentService.KRUX_ID);

                if(kruxConsent == ConsentService.DENIED) {
                    AnalyticsUtility.revokeKruxConsent();
                } else {
                    AnalyticsUtility.grantKruxConsent();
                }
            }
        }

        // Jump to the deep link target, if any
        if (targetModule != null) {
            navigateToSection(targetModule);
        } else if (targetFragment != -1) {
            navigateToTargetFragment(targetFragment);
        }

        // Returning to a local front shows the local ribbon again and lets the pager refresh its
        // properties.
        if (getCurrentFragment() instanceof LocalSectionPagerFragment) {
            setLocalFrontRibbonEnabled(true);
            ((LocalSectionPagerFragment) getCurrentFragment()).updateProperties();
        }
        // Check for whether new topic content exists
        checkForNewTopicContent();
        // The config period is in minutes and multiplied into milliseconds; a period of 15 gives
        // 60000 * 15 = 900000 ms, the wait before the runnable first runs after an immediate check
        // here.
        int timeDelay = 60000 * ApplicationConfiguration.getAppConfig(this).getCheckTopicsContentPeriod();
        newTopicsContentHandler.postDelayed(newTopicsContentRunnble, timeDelay);

        // Restyles the chrome for whatever destination the NavController restored, since other
        // screens may have changed the shared status bar or toolbar.
        setupToolbarForDestination(navController.getCurrentDestination());

        if (snackbarState == DISMISSED_SNACKBAR_STATE) {
            hideSnackbar();
        }

        SingleChannelConfig config = ChannelSuggestUtil.showPrompt(ChannelSuggestUtil.createRequest(this));
        // The channel suggestion is shown only when a config matched, its preference key is not
        // yet set, and the rating snackbar container is hidden, so the two prompts do not overlap.
        if (config != null && !PreferencesSynchKeeper.getBooleanPreference(this, config.getPrefKey(), false) && snackBarContainer.getVisibility() == View.GONE) {
            AnalyticsUtility.gaNotificationRecomendationImpression(this, config.getChannelLabel(), config.getBody());
            suggetsSnackbar = SuggestSnackbar.make((ViewGroup) findViewById(R.id.navigation_coordinator_layout), config);
            suggetsSnackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
            suggetsSnackbar.show();
        }

    }



    @Override
    protected void onPause() {
        // Cleared before super.onPause so tab callbacks arriving during pause are ignored.
        isResumed = false;

        // Handle whether there is new topic content
        newTopicsContentHandler.removeCallbacks(newTopicsContentRunnble);

        super.onPause();
    }

    @Override
    protected void onStop() {
        if (!Utils.isAmazonBuild()) {
            if (deepLinkString != null) {
                FirebaseUserActions.getInstance().end(Actions.newView(deepLinkTitle, deepLinkString));
            }
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // The view model map is static, so it is cleared here to drop the views it holds when this
        // activity goes away.
        labelToViewModelMap.clear();
        super.onDestroy();
    }

    // Handle whether there is new topic content
    public void checkForNewTopicContent() {
        // Only when the feature is enabled
        if (ApplicationConfiguration.getAppConfig(this).isFollowTopicsEnabled()) {
            List<FollowedTopic> followedTopics = PreferencesManager.getFollowedTopicsList(this);
            if (!followedTopics.isEmpty()) {
                TopicsUtilsKt.loadTopicsContent(this, followedTopics, ContentRetriever.CachePolicy.REFRESH, new NewTopicContentListener(this));
            }
        }
    }

    private void showNewTopicContentBadge() {
        // check for whether the Alerts tab is open
        if (navController.getCurrentDestination().getId() == R.id.alerts_tab) {
            try {
                if (getCurrentFragment() instanceof MyTopicsFragment) {
                    ((MyTopicsFragment) getCurrentFragment()).showNewStoriesButton();
                }
            } catch (IllegalStateException e) {
                // Ignore IllegalStateException
            }
        } else {

            // Remembered so the next alerts tab visit passes NEW_TOPIC_CONTENT to the fragment and
            // tags the tab analytics.
            newTopicsContentFound = true;

            if (topicsBadge != null) {
                topicsBadge.setVisibility(View.VISIBLE);
            } else {
                // Get the container of the tab
                BottomNavigationItemView alertsTab = getAlertsTabView();
                // Inflated with the tab as parent for layout params but not attached, so it can be
                // positioned before addView puts it in the tab.
                topicsBadge = LayoutInflater.from(this).inflate(R.layout.topics_tab_badge, alertsTab, false);
                repositionAlertsBadge();
                alertsTab.addView(topicsBadge);
            }
        }
    }

    public void hideNewTopicContentBadge() {
        if (topicsBadge != null) {
            topicsBadge.setVisibility(View.GONE);
        }
    }

    // Positions the badge over the alerts tab icon, waiting for layout while the bar is hidden
    public void repositionAlertsBadge() {
        if (topicsBadge != null) {
            // While the bar is GONE its children have no position yet, so the work waits for the
            // next layout pass; the one-shot listener removes itself after calling back in.
            if (navigationBar.getVisibility() == View.GONE) {
                navigationBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        repositionAlertsBadge();
                        navigationBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            } else {
                // Find the icon view
                BottomNavigationItemView alertsTab = getAlertsTabView();
                View child = alertsTab.getChildAt(0);

                // Puts the badge at the icon's top-right corner. With the icon at x 40, width 24
                // and a badge size of 16, x is 40 + 24 - 8 = 56 and y is the icon's y plus 8.
                topicsBadge.setX(child.getX() + child.getWidth() - getResources().getDimension(R.dimen.follow_topic_badge_size) / 2);
                topicsBadge.setY(child.getY() + getResources().getDimension(R.dimen.follow_topic_badge_size) / 2);
            }
        }
    }

    public BottomNavigationItemView getAlertsTabView() {
        // Scans every menu item and keeps the last index whose id is alerts_tab; with no match it
        // falls back to index 0. The bar's first child is cast to the menu view that holds one
        // item view per menu item, in menu order.
        Menu menuView = navigationBar.getMenu();
        int itemIndex = 0;
        for (int i = 0; i < menuView.size(); i++) {
            if (navigationBar.getMenu().getItem(i).getItemId() == R.id.alerts_tab) {
                itemIndex = i;
            }
        }
        BottomNavigationMenuView parentMenu = (BottomNavigationMenuView) navigationBar.getChildAt(0);
        return (BottomNavigationItemView) parentMenu.getChildAt(itemIndex);
    }

    private void onUp() {
        // Logged as a logo icon tap, then handled exactly like the system back key.
        AnalyticsUtility.trackAction("logoicontap", getApplicationContext());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Any back press ends the from-deep-link state before the destination-specific handling
        // below.
        DeepLinkUtilities.setFromDeepLink(false);
        // A section front pops back to the sections list; settings and search first let the
        // fragment consume the press; alerts and every other destination pop back to top stories;
        // only top stories exits through the default behaviour.
        if (navController.getCurrentDestination().getId() == R.id.section_front) {
            navController.popBackStack(R.id.sections_tab, false);
            setupForSectionList();
        } else if (navController.getCurrentDestination().getId() == R.id.settings_fragment) {
            boolean handled = false;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SettingsFragment) {
                // SettingsFragment.onBackPressed returning true means it handled the press itself,
                // so no navigation happens.
                handled = ((SettingsFragment) fragment).onBackPressed();
            }
            if (!(fragment instanceof SettingsFragment) || !handled) {
                navController.navigateUp();
                setupToolbarForDestination(navController.getCurrentDestination());
            }
        } else if (navController.getCurrentDestination().getId() == R.id.search_fragment) {
            boolean handled = false;
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SearchFragment) {
                SearchFragment searchFragment = (SearchFragment) fragment;
                // A search with text only clears the query; a second press with the query empty
                // leaves search.
                if (!searchFragment.isQueryClear()) {
                    searchFragment.clearQuery();
                    handled = true;
                }
            }
            if (!handled) {
                navController.navigateUp();
                setupToolbarForDestination(navController.getCurrentDestination());
            }
        } else if (navController.getCurrentDestination().getId() == R.id.alerts_tab) {
            if (getCurrentFragment() instanceof MyTopicsFragment) {
                ((MyTopicsFragment) getCurrentFragment()).clearToolTip();
            }
            // Any tooltip the topics fragment shows is cleared first so it does not outlive the
            // screen.
            navController.popBackStack(R.id.top_stories_tab, false);
            setupForTopStories();
        } else if (navController.getCurrentDestination().getId() == R.id.top_stories_tab) {
            super.onBackPressed();
        } else {
            navController.popBackStack(R.id.top_stories_tab, false);
            setupForTopStories();
        }
    }

    /**
     * Maps a destination id from initTarget onto its navigate method; an unknown id navigates
     * nowhere. The deep link arguments are read by those methods and cleared only after the
     * switch, so they reach the opened fragment once.
     */
    public void navigateToTargetFragment(int target) {
        if(suggetsSnackbar != null) {
            suggetsSnackbar.close();
        }
        switch (target) {
            case R.id.alerts_tab:
                navigateToMyTopics();
                break;
            case R.id.most_popular_tab:
                navigateToMostPopular();
                break;
            case R.id.saved_articles_tab:
                navigateToSavedArticles();
                break;
            case R.id.search_fragment:
                navigateToSearch();
                break;
            case R.id.sections_tab:
                navigateToSectionList();
                break;
            case R.id.settings_fragment:
                navigateToSettings();
                break;
            case R.id.top_stories_tab:
                navigateToTopStories();
                break;
            default:
                break;
        }
        deepLinkFragmentArguments.clear();
        targetFragment = -1;
    }

    /**
     * Restyles toolbar, bars, ribbons and snackbars for a destination without navigating;
     * destinations not listed, such as the caught-up screen, leave the chrome as it is.
     */
    public void setupToolbarForDestination(NavDestination destination) {
        switch (destination.getId()) {
            case R.id.top_stories_tab:
                setupForTopStories();
                break;
            case R.id.most_popular_tab:
                setupForMostPopular();
                break;
            case R.id.saved_articles_tab:
                setupForSavedArticles();
                break;
            case R.id.settings_fragment:
                setupForSettings();
                break;
            case R.id.search_fragment:
                setupForSearch();
                break;
            case R.id.sections_tab:
                setupForSectionList();
                break;
            case R.id.section_front:
            case R.id.local_front:
                // Section and local fronts can only be restyled when shortcutModule says which
                // front is showing.
                if (shortcutModule != null) {
                    setupForSectionFront(shortcutModule);
                }
                break;
            case R.id.alerts_tab:
                setupForMyTopics();
                break;
        }
    }

    private void initView() {
        // Order matters: the menu is inflated before NavigationUI binds the bar to the controller,
        // and this activity's listeners are set after that binding so they replace the one
        // NavigationUI installs; tab taps are then handled by onNavigationItemSelected.
        setContentView(R.layout.activity_navigation);

        rootView = (RootView) findViewById(R.id.root_view);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        navigationBar = (BottomNavigationView) findViewById(R.id.navigation_bar);
        contentFrame = (FrameLayout) findViewById(R.id.main_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        breakingBanner = findViewById(R.id.breaking_news_banner_new);
        breakingNewsContainer = (LinearLayout) findViewById(R.id.breakingNewsContainer);
        snackBarContainer = (FrameLayout) findViewById(R.id.front_snackbar_container);

        setSupportActionBar(toolbar);
        // The title text view inside the toolbar layout is used instead of the action bar's own
        // title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        AccessibilityUtil.disableAccessibility(breakingBanner);

        // Initializes the correct amount of tabs based on the enabled features
        initNavBar();

        navController = androidx.navigation.Navigation.findNavController(this, R.id.my_nav_host_fragment);
        NavigationUI.setupWithNavController(navigationBar, navController);

        navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.my_nav_host_fragment);
        navigationBar.setOnNavigationItemSelectedListener(this);
        navigationBar.setOnNavigationItemReselectedListener(this);

        setupToolbarForDestination(navController.getCurrentDestination());
    }

    /**
     * Initialize the bottom navigation bar based on feature configurations.
     */
    private void initNavBar() {
        // Example: follow topics on and popular off gives the menu without the popular tab.
        int menuID;

        // Navbar contains all features
        if (followTopicsEnabled && popularFrontEnabled) {
            menuID = R.menu.navigation_bar_menu;

            // Navbar does not contain Popular front
        } else if (followTopicsEnabled) {
            menuID = R.menu.navigation_bar_menu_no_popular;

            // Navbar does not contain Alerts front
        } else if (popularFrontEnabled) {
            menuID = R.menu.navigation_bar_menu_no_alerts;

            // Navbar contains neither Alerts nor Popular
        } else {
            menuID = R.menu.navigation_bar_menu_no_alerts_no_popular;
        }

        navigationBar.inflateMenu(menuID);
    }


    /**
     * Lets collaborators read the pending FRONT_TARGET action; it is null once the subscription
     * logic or clearDeepLinkTarget has consumed it.
     */
    public String getFrontTarget() {
        return this.frontTarget;
    }

    public void setSelectedTabNoCallback(int tabId) {
        // A zero id is ignored. The listeners are detached while the selection changes so
        // highlighting a tab does not trigger a second navigation, then reattached.
        if (tabId == 0) {
            return;
        }
        navigationBar.setOnNavigationItemSelectedListener(null);
        navigationBar.setOnNavigationItemReselectedListener(null);

        navigationBar.setSelectedItemId(tabId);

        navigationBar.setOnNavigationItemSelectedListener(this);
        navigationBar.setOnNavigationItemReselectedListener(this);
    }

    private void checkForcedUpgradeCondition() {
        Context appContext = getApplicationContext();
        ForceUpgradeConfig forceUpgradeConfig = ApplicationConfiguration.getAppConfig(appContext).getForceUpdateConfig();

        // Check if this version of the app is expired
        if (forceUpgradeConfig != null) {
            // An expired version opens the forced-upgrade screen; in the grace period a notice
            // appears only when the launch carried FROM_INITIAL_LAUNCH.
            if (ForcedUpdateUtility.isVersionExpired(appContext, forceUpgradeConfig)) {
                Intent intent = new Intent(this, ActivityForcedUpgrade.class);
                startActivity(intent);

            } else if (ForcedUpdateUtility.isVersionInGracePeriod(appContext, forceUpgradeConfig)) {
                // Show the new version available notice dialog on initial launch only
                boolean fromInitialLaunch = getIntent().getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false);
                if (fromInitialLaunch) {
                    ForcedUpdateUtility.showNoticeDialog(this, forceUpgradeConfig);
                }
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Returning false before resume leaves the previous tab highlighted and navigates nowhere.
        if (!isResumed) {
            return false;
        }

        if(suggetsSnackbar != null) {
            suggetsSnackbar.close();
        }

        // The first selection keeps the from-deep-link flag that the launch may have set; every
        // later selection clears it.
        if (isInitialNavigation) {
            isInitialNavigation = false;
        } else {
            DeepLinkUtilities.setFromDeepLink(false);
        }

        switch (item.getItemId()) {
            case R.id.top_stories_tab:
                AnalyticsUtility.setScreenName("topstories");
                AnalyticsUtility.trackTabSelect("top stories", this);
                navigateToTopStories();
                break;
            case R.id.most_popular_tab:
                AnalyticsUtility.setScreenName("popular");
                AnalyticsUtility.trackTabSelect("discover", this);
                navigateToMostPopular();
                break;
            case R.id.saved_articles_tab:
                AnalyticsUtility.setScreenName("saved");
                AnalyticsUtility.trackTabSelect("saved articles", this);
                navigateToSavedArticles();
                break;
            case R.id.alerts_tab:
                AnalyticsUtility.setScreenName(MY_TOPICS_ACTION);
                // GA Tracking for successful alerts tab selection
                String name = MY_TOPICS_ACTION;
                // Example: with new content waiting, the tab is tracked as
                // "mytopics|newcontenticon".
                if (newTopicsContentFound) {
                    name = name + "|newcontenticon";
                }
                AnalyticsUtility.trackTabSelect(name, this);
                navigateToMyTopics();
                break;
            case R.id.sections_tab:
                // The Sections tab reopens the last section front when one is remembered,
                // otherwise the sections list.
                if(shortcutModule != null) {
                    AnalyticsUtility.setScreenName("sectionfront");
                    navigateToSection(shortcutModule);
                }else {
                    AnalyticsUtility.setScreenName("sections");
                    navigateToSectionList();
                }
                AnalyticsUtility.trackTabSelect("sections", this);
                break;
        }

        // Expands the app bar so a toolbar scrolled away on the previous tab is visible on the new
        // one.
        appBarLayout.setExpanded(true);
        return true;
    }

    @Override
    public void onNavigationItemReselected(@NonNull MenuItem item) {
        if (!isResumed) {
            return;
        }

        // Reselecting a list tab scrolls it to the top; reselecting Sections scrolls the list, or
        // returns to it when a section front is showing.
        switch (item.getItemId()) {
            case R.id.top_stories_tab:
            case R.id.most_popular_tab:
            case R.id.alerts_tab:
            case R.id.saved_articles_tab:
                // Scroll to top if the correct fragment is currently displayed
                if (getCurrentFragment() instanceof NewsListFragment) {
                    ((NewsListFragment) getCurrentFragment()).scrollToTop();
                }
                break;
            case R.id.sections_tab:
                // Scroll the sections list, or return to it from another destination
                if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                    // The sections fragment is the current fragment
                    // Scroll to top if the correct fragment is currently displayed
                    if (getCurrentFragment() instanceof SectionsFragment) {
                        ((SectionsFragment) getCurrentFragment()).scrollToTop();
                    }
                } else {
                    navigateToSectionList();
                }
                break;
            default:
                break;
        }
        appBarLayout.setExpanded(true);
    }

    /**
     * Styles first, then pops the back stack to top stories without removing it, so it works from
     * any depth.
     */
    public void navigateToTopStories() {
        setupForTopStories();
        navController.popBackStack(R.id.top_stories_tab, false);
    }

    public void setupForTopStories() {
        String topStoriesModule;

        // Home is both section and module here; setSectionAndModule falls back to the section when
        // no child module matches.
        topStoriesModule = "home";

        setSectionAndModule("home", topStoriesModule);

        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        // Appearance
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(true);
        showNavBar();

        // Fronts load breaking news and may show the banner; list screens such as sections and
        // saved call hideBreakingNews instead.
        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        // Also refreshes the settings gear, through showRatingSnackBar.
        showRatingSnackBar();
    }

    public void navigateToMostPopular() {

        setupForMostPopular();

        String mostPopularModule;

        mostPopularModule = "popular";

        Bundle args = new Bundle();
        // The fragment reads its module name from SectionNewsListFragment.NAV_MODULE_ARG.
        args.putString(SectionNewsListFragment.NAV_MODULE_ARG, mostPopularModule);
        navController.navigate(R.id.most_popular_tab, args);
    }

    public void setupForMostPopular() {
        String mostPopularModule;

        mostPopularModule = "popular";

        setSectionAndModule("popular", mostPopularModule);

        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        // Appearance
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(true);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.most_popular_title));
        showToolbarTitle();

        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);
        showRatingSnackBar();
    }

    public void navigateToSectionList() {

        setupForSectionList();

        navController.navigate(R.id.sections_tab);
    }

    public void setupForSectionList() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        setUpButtonEnabled(false);
        // The sections list pins the app bar, while fronts let it scroll away.
        setAppBarBehaviorEnabled(false);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.sections_nav_title));
        showToolbarTitle();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        hideSnackbar();
        // The gear is refreshed last, after the toolbar has been reset, so it shows with the right
        // icon and badge.
        updateSettingsGear();
    }

    public void navigateToSection(NavModule sectionNavModule) {
        if(suggetsSnackbar != null) {
            suggetsSnackbar.close();
        }
        // Front modules open in this activity, other modules open their own activity
        NavModule.NavType type = sectionNavModule.getNavigationType();
        // Home and popular by name go to their own tabs; front-like types open inside this
        // activity; local modules open the local front; every other type opens its own activity.
        if ("home".equalsIgnoreCase(sectionNavModule.getName())) {
            navigateToTopStories();
        } else if ("popular".equalsIgnoreCase(sectionNavModule.getName())) {
            navigateToMostPopular();
        } else if (type == NavModule.NavType.HEADLINES || type == NavModule.NavType.USATFEATURE || type
                == NavModule.NavType.VIDEOINDEX || type == NavModule.NavType.PHOTOGALLERYINDEX || type
                == NavModule.NavType.TAGGALLERYINDEX || type == NavModule.NavType.VRVIDEOINDEX || type
                == NavModule.NavType.INLINEPROMO || type == NavModule.NavType.AR) {
            setupForSectionFront(sectionNavModule);

            // Already on a section front, the pager just pages to the module; from the sections
            // list a front is pushed on top; from anywhere else the sections list is pushed first
            // so back from the front lands on the list, as onBackPressed expects.
            if(navController.getCurrentDestination().getId() == R.id.section_front) {
                Fragment fragment = getCurrentFragment();
                if (fragment instanceof SectionPagerFragment) {
                    ((SectionPagerFragment) fragment).pageToNavModule(sectionNavModule);
                }
            }else if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                Bundle args = new Bundle();
                args.putString(SectionPagerFragment.NAV_MODULE_ARG, sectionNavModule.getName());
                navController.navigate(R.id.section_front, args);
                // The Sections tab is highlighted without firing its listener, which would
                // otherwise navigate again.
                setSelectedTabNoCallback(R.id.sections_tab);
            } else {
                navController.navigate(R.id.sections_tab);
                Bundle args = new Bundle();
                args.putString(SectionPagerFragment.NAV_MODULE_ARG, sectionNavModule.getName());
                navController.navigate(R.id.section_front, args);
                setSelectedTabNoCallback(R.id.sections_tab);
            }
        } else if (type == NavModule.NavType.LOCAL) {
            setupForSectionFront(sectionNavModule);

            // Already on the local front nothing is pushed; otherwise the same two cases as
            // section fronts apply, with the argument key written as a literal.
            if(navController.getCurrentDestination().getId() != R.id.local_front) {
                if (navController.getCurrentDestination().getId() == R.id.sections_tab) {
                    Bundle args = new Bundle();
                    args.putString("NAV_MODULE_ARG", sectionNavModule.getName());
                    navController.navigate(R.id.local_front, args);
                    setSelectedTabNoCallback(R.id.sections_tab);
                } else {
                    navController.navigate(R.id.sections_tab);
                    Bundle args = new Bundle();
                    args.putString("NAV_MODULE_ARG", sectionNavModule.getName());
                    navController.navigate(R.id.local_front, args);
                    setSelectedTabNoCallback(R.id.sections_tab);
                }
            }
        } else {
            navigateToOtherActivity(sectionNavModule, false);
            // The module is also recorded as most recent after the other activity is started.
            SectionUtils.setMostRecentSection(getApplicationContext(), sectionNavModule);
        }

        // Any deep link target is consumed here, whichever branch ran, so onResume does not
        // navigate to it again.
        clearDeepLinkTarget();
    }

    public void setupForSectionFront(NavModule sectionNavModule) {
        NavModule section;
        // A child module is styled under its parent section; a top-level module is its own
        // section.
        if (sectionNavModule.getParent() != null) {
            section = sectionNavModule.getParent();
        } else {
            section = sectionNavModule;
        }

        setSectionAndModule(section.getName(), sectionNavModule.getName());

        // Front tracking reads the module just set above through getCurrentModule.
        ParselyUtility.trackFront(getCurrentModule());
        // Remembered so the Sections tab, toolbar restyling and saved state can return to this
        // front.
        shortcutModule = sectionNavModule;
        SectionUtils.setMostRecentSection(getApplicationContext(), sectionNavModule);

        updateStatusBarAndToolbar();

        getSupportActionBar().show();

        // Appearance
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(true);
        showToolbarLogo();
        showNavBar();

        BreakingNewsUtils.loadBreakingNews(getApplicationContext(), this);

        // Local fronts show the local ribbon only when publications are selected; all other fronts
        // show the subsection ribbon with the current section and module.
        if (sectionNavModule.getNavigationType() == NavModule.NavType.LOCAL) {
            // The Local module uses the local front ribbon when publications are selected
            if (PreferencesManager.getSelectedPublicationsList(this).isEmpty()) {
                setLocalFrontRibbonEnabled(false);
            } else {
                setLocalFrontRibbonEnabled(true);
            }
            setSectionFrontRibbonEnabled(false);
        } else {
            // Show the Sub-Section ribbon
            setSectionFrontRibbonEnabled(true);
            setLocalFrontRibbonEnabled(false);
        }

        showRatingSnackBar();
    }

    public void navigateToMyTopics() {
        setupForMyTopics();

        // Copies the deep link arguments, such as FORCE_REFRESH, then adds the new-content flag,
        // which is reset right after navigating so it is passed only once.
        Bundle args = new Bundle();
        if (deepLinkFragmentArguments != null) {
            args.putAll(deepLinkFragmentArguments);
        }
        args.putBoolean("NEW_TOPIC_CONTENT", newTopicsContentFound);
        navController.navigate(R.id.alerts_tab, args);

        newTopicsContentFound = false;
    }

    public void setupForMyTopics() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        showNavBar();

        setToolbarTitle(getResources().getString(R.string.my_topics_title));
        showToolbarTitle();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        hideNewTopicContentBadge();
        showRatingSnackBar();
    }

    public void navigateToSavedArticles() {

        setupForSavedArticles();
        navController.navigate(R.id.saved_articles_tab);
    }

    public void setupForSavedArticles() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        showNavBar();
        setToolbarTitle(getResources().getString(R.string.saved_articles_title));
        showToolbarTitle();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        showRatingSnackBar();
    }

    public void navigateToSettings() {
        setupForSettings();

        // Copies the pending deep link arguments, such as SETTINGS_TARGET, into the destination
        // arguments; navigateToTargetFragment clears the originals after this call.
        Bundle args = new Bundle();
        if (deepLinkFragmentArguments != null) {
            args.putAll(deepLinkFragmentArguments);
        }
        navController.navigate(R.id.settings_fragment, args);
    }

    public void setupForSettings() {
        getSupportActionBar().show();
        setDefaultStatusBarAndToolbar();

        // Appearance
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(false);
        // Settings and the caught-up and search screens hide the bottom bar; the repositioning
        // logic for the alerts badge accounts for this.
        hideNavBar();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        hideSnackbar();
    }

    public void setUpForCaughtUp() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        setDefaultStatusBarAndToolbar();

        // Appearance
        setUpButtonEnabled(true);
        setAppBarBehaviorEnabled(false);
        // Caught-up shows a title and an up button and hides the bottom bar.
        setToolbarTitle(getString(R.string.caught_up_view_title));
        showToolbarTitle();
        hideNavBar();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        hideSnackbar();
    }

    public void navigateToSearch() {
        setupForSearch();

        Bundle args = new Bundle();
        // Only a pending search query is forwarded, so other deep link arguments never reach
        // search.
        if (deepLinkFragmentArguments.containsKey("SEARCH_QUERY")) {
            args.putAll(deepLinkFragmentArguments);
        }

        navController.navigate(R.id.search_fragment, args);
    }

    public void setupForSearch() {
        ActionBar actionBar = getSupportActionBar();
        // Search hides the action bar entirely, presumably for its own search field;
        // onSearchUpClicked handles going back.
        if (actionBar != null) {
            actionBar.hide();
        }
        setDefaultStatusBarAndToolbar();

        // Appearance
        setUpButtonEnabled(false);
        setAppBarBehaviorEnabled(false);
        hideNavBar();

        hideBreakingNews();

        setLocalFrontRibbonEnabled(false);
        setSectionFrontRibbonEnabled(false);

        showRatingSnackBar();
    }

    public void navigateToCaughtUp() {
        // Records the time before opening the caught-up screen; that timestamp is read elsewhere.
        PreferencesManager.setCaughtUpFrozenTime(getApplicationContext());
        setUpForCaughtUp();

        navController.navigate(R.id.caught_up_fragment);
    }

    public void navigateToOtherActivity(NavModule module, boolean forceRefresh) {
        Intent intent = null;

        // Navigate to the target of a shortcut module
        if (module.getNavigationType() == NavModule.NavType.SHORTCUT) {
            module = NewsContent.getNavigation(getApplicationContext(), R.raw.nav_config, null)
                    .getModuleByName(module.getAttributes().getShortcutTarget());
        }

        // The navigation type name, upper-cased with Locale.US, must name a ModuleTypeEnum
        // constant; otherwise valueOf throws IllegalArgumentException.
        ModuleTypeEnum typeValue = ModuleTypeEnum.valueOf(module.getNavigationType().toString().toUpperCase(Locale.US));
        NavModule section = getSectionFromModule(module);

        if (typeValue == ModuleTypeEnum.PHOTOGALLERY) {
            // Galleries open a horizontal gallery on tablets and a vertical gallery on phones,
            // both with the same module extras.
            if (getResources().getBoolean(R.bool.isTablet)) {
                intent = ActivityGallery.getLaunchIntentForNavModuleGallery(this, module);
                intent = addModuleExtras(intent, section, module);
            } else {
                intent = ActivityVerticalGallery.createNavModuleIntent(this, module);
                intent = addModuleExtras(intent, section, module);
            }
        } else if (typeValue == ModuleTypeEnum.SCORES) {
            intent = buildStandardIntent(section, module, ActivityScores.class);
        } else if (typeValue == ModuleTypeEnum.COACHESPOLL) {
            intent = buildStandardIntent(section, module, ActivityCoachesPoll.class);
        } else if (typeValue == ModuleTypeEnum.WEATHER) {
            intent = buildStandardIntent(section, module, ActivityWeather.class);
        } else if (typeValue == ModuleTypeEnum.AR) {
            intent = buildStandardIntent(section, module, ActivityAugmentedReality.class);
        } else if (typeValue == ModuleTypeEnum.CROSSWORDS) {
            // Without ad-free, crosswords and sudoku start a video preroll activity that leads to
            // the game, and return early; with ad-free they open directly.
            if (!adFree) {
                startActivity(ActivityVideo.getExternalIntentForPreroll(
                        getApplicationContext(), "entertainment/games/puzzles_crosswords",
                        section.getName(), module.getName(), ActivityCrosswords.class));
                return;
            } else {
                intent = buildStandardIntent(section, module, ActivityCrosswords.class);
            }
        } else if (typeValue == ModuleTypeEnum.SUDOKU)  {
            if (!adFree) {
                startActivity(ActivityVideo.getIntentForPrerollPromo(
                        getApplicationContext(), "entertainment/games/puzzles_sudoku",
                        section.getName(), module.getName(), ActivityPromo.class, module.getUrl()));
                return;
            } else {
                Intent promoIntent = new Intent(getApplicationContext(), ActivityPromo.class);
                promoIntent.putExtra(ActivityPromo.ARTICLE_URL, module.getUrl());
                promoIntent.putExtra(ActivityPromo.HIDE_SHARE, true);
                startActivity(promoIntent);
                return;
            }
        } else if (typeValue == ModuleTypeEnum.PROMO) {
            // Promo modules resolve their URL asynchronously in launchPromo and return early, so
            // no standard intent is built.
            launchPromo(module);
            return;
        }

        // Mark the app as no longer in cold start
        if (ApplicationState.getInstance().getIsColdStart()) {
            ApplicationState.getInstance().setIsColdStart(false);
        }

        // Types without a branch above leave the intent null; executeNavigationIntent then does
        // nothing.
        if (intent != null) {
            intent.putExtra(FORCE_REFRESH_DESTINATION_ACTIVITY_TAG, forceRefresh);
            intent.putExtra(ORIGINATING_NAV_MODULE_TAG, currentModule);
        }

        executeNavigationIntent(intent);
    }

    public void setUpButtonEnabled(boolean isEnabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);
        }
    }

    public void showToolbarTitle() {
        if (toolbar != null) {
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.GONE);
            toolbar.findViewById(R.id.toolbar_title).setVisibility(View.VISIBLE);
        }
    }

    public void showToolbarLogo() {
        if (toolbar != null) {
            toolbar.findViewById(R.id.toolbar_logo).setVisibility(View.VISIBLE);
            toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);
        }
    }

    public void setToolbarTitle(String text) {
        if (toolbar != null) {
            TextView tv = (TextView) toolbar.findViewById(R.id.toolbar_title);
            tv.setText(text);
            tv.setTextColor(ContextCompat.getColor(this, R.color.standard_prominent_text_color));
        }
    }

    public void setAppBarBehaviorEnabled(boolean isEnabled) {
        if (isEnabled) {
            // Allow scroll
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            // SCROLL with ENTER_ALWAYS lets the toolbar scroll away with content and reappear on
            // any upward scroll; NO_SCROLL pins it.
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
            collapsingToolbarLayout.setLayoutParams(params);
        } else {
            // Don't allow scroll
            AppBarLayout.LayoutParams params =
                    (AppBarLayout.LayoutParams) collapsingToolbarLayout.getLayoutParams();
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL);
            collapsingToolbarLayout.setLayoutParams(params);
        }
    }

    public Navigation getMainNavStructure() {
        return mainNavStructure;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putInt(SNACKBAR_STATE, snackbarState);

        // Only the name is saved; initTarget looks the module up again in the navigation tree on
        // recreation.
        if (shortcutModule != null) {
            savedInstanceState.putString("SHORTCUT_MODULE_NAME", shortcutModule.getName());
        }
    }

    public void requestLocationPermission() {
        // The flag is set before the dialog shows, so the request is recorded even if the dialog
        // is dismissed.
        PreferencesManager.setOnBoardingLocationPermissionRequested(getApplicationContext(), true);
        FragmentAlertDialog.newInstance(getString(R.string.location_permission_soft_ask_title),
                true,
                getString(R.string.location_permission_soft_ask),
                true,
                getString(R.string.okay_button),
                false,
                null,
                new LocationDialogListener())
                .show(getFragmentManager(), LOCATION_DIALOG_FRAGMENT_TAG);
    }

    /**
     * Static with no fields, so the dialog holds no reference to this activity; the callback
     * receives the current activity instead.
     */
    private static class LocationDialogListener implements FragmentAlertDialog.OnButtonClickListener {

        @Override
        public void onPositiveClicked(Activity activity) {
            PermissionsUtility.requestLocationPermission(activity, REQUEST_CODE);
        }

        @Override
        public void onNegativeClicked(Activity activity) {
            // Not used
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only coarse location in the result list is checked; granting it refreshes location right
        // away.
        if (requestCode == REQUEST_CODE) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        updateLocation();
                    }
                }
            }
        }
    }

    private void updateLocation() {
        // The weather utility is passed in as the listener for the location update.
        locationUtility = LocationUtility.getInstance(this, new WeatherLocationUpdateUtility(this));
        locationUtility.updateLocation();
    }


    public void setSectionAndModule(String sectionName, String moduleName) {
        // Example: ("sports", "nfl") sets sports and its nfl child; if sports has no such child,
        // sports becomes both section and module.
        NavModule section = mainNavStructure.getModuleByName(sectionName);
        if (section != null && section.getModuleByName(moduleName) != null) {
            setSectionAndModule(section, section.getModuleByName(moduleName));
        } else {
            setSectionAndModule(section, section);
        }
    }

    private static void setSectionAndModule(NavModule section, NavModule module) {
        currentSection = section;
        currentModule = module;
    }

    //==============================
    // ==== Front View Methods ====
    //==============================

    public void setLocalFrontRibbonEnabled(boolean enabled) {
        // The ribbon is shown only when enabled and at least one publication is selected;
        // otherwise an existing ribbon is hidden.
        if (enabled && PreferencesManager.getSelectedPublicationsList(this).size() > 0) {

            // A ViewStub replaces itself when inflated and cannot be found again, so the inflated
            // ribbon is cached in the field and inflated at most once.
            if (localFrontRibbon == null) {

                // Inflate LocalFrontRibbon
                ViewStub localFrontRibbonStub = (ViewStub) findViewById(R.id.local_front_ribbon);
                localFrontRibbon = (LocalFrontRibbon) localFrontRibbonStub.inflate();
                localFrontRibbon.setClickListener(localFrontRibbonClickListener);
            }
            localFrontRibbon.setVisibility(View.VISIBLE);
            localFrontRibbon.updateTabs();
            localFrontRibbon.updateSelectedTab();
        } else if (localFrontRibbon != null) {
            localFrontRibbon.setVisibility(View.GONE);
        }
    }

    public void setSectionFrontRibbonEnabled(boolean enabled) {
        if (enabled) {
            if (sectionFrontRibbon == null) {
                // Inflate SubsectionTabRibbon
                ViewStub sectionFrontRibbonStub = (ViewStub) findViewById(R.id.section_front_ribbon);
                sectionFrontRibbon = (SubsectionTabRibbon) sectionFrontRibbonStub.inflate();
                if (sectionFrontRibbonClickListener != null) {
                    sectionFrontRibbon.setOnTabClickedListener(sectionFrontRibbonClickListener);
                }
            }

            sectionFrontRibbon.setVisibility(View.VISIBLE);
            // The ribbon draws from the static current section and module, so setSectionAndModule
            // has to run before this call.
            sectionFrontRibbon.setData(currentSection, currentModule);
        } else if (sectionFrontRibbon != null) {
            sectionFrontRibbon.setVisibility(View.GONE);
        }
    }

    /**
     * Assigned in updateSettingsGear; other methods use it only after that has run.
     */
    private ImageView settingsGear;

    public static NavModule getCurrentSection() {
        return currentSection;
    }

    public static NavModule getCurrentModule() {
        return currentModule;
    }

    public void updateStatusBarAndToolbar() {
        // Styles by the current section, not by the module, so a subsection front uses its
        // parent's colour and title.
        setStatusBarAndToolbarAppearance(this, currentSection, toolbar);
    }

    public void updateSettingsGear() {
        int settingsGearId;

        // The light icon is used in night mode for contrast.
        if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
            settingsGearId = R.drawable.ic_settings_light;
        } else {
            settingsGearId = R.drawable.ic_settings;
        }
        settingsGear = (ImageView) findViewById(R.id.settings_gear);

        settingsGear.setVisibility(View.VISIBLE);

        settingsGear.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), settingsGearId));

        // A tap opens settings, hides the gear and permanently suppresses the blue dot and sign-in
        // tooltip for this instance.
        settingsGear.setOnClickListener(v -> {
            onSettingsIconClicked();
            settingsGear.setVisibility(View.GONE);
            hideSettingsBlueDot = true;
        });

        // Set badge
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FrontUtils.isSignInCoachMarkSession(getApplicationContext()) && !hideSettingsBlueDot) {

                Drawable[] layers = new Drawable[1];
                layers[0] = ContextCompat.getDrawable(getApplicationContext(), settingsGearId);
                LayerDrawable layerDrawable = new LayerDrawable(layers);

                // The dot is inset 16 dp from the left and bottom of the gear, so it sits near the
                // top-right corner.
                int padding = FrontUtils.dpToPx(getApplicationContext(), 16);
                InsetDrawable badge = new InsetDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.topics_tab_badge_circle),
                        padding,
                        FrontUtils.pxToDp(getApplicationContext(), 1),
                        0,
                        padding);

                layerDrawable.addLayer(badge);
                settingsGear.setImageDrawable(layerDrawable);
            }
        }
    }

    public void setDefaultStatusBarAndToolbar() {
        // The default look is the news status bar colour with the compact logo in the toolbar in
        // place of the title.
        int statusBarColorResId = R.color.navigation_news_status_bar_color;

        // Apply Styles
        setStatusBarColorResId(this, statusBarColorResId);

        // Image
        ImageView toolbarLogoImageView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogoImageView.setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbar_title).setVisibility(View.GONE);

        int resId = R.drawable.ic_logo_compact;
        toolbarLogoImageView.setImageDrawable(ContextCompat.getDrawable(this, resId));
    }


    protected static void setStatusBarAndToolbarAppearance(Activity activity, NavModule module, Toolbar toolbar) {


        // The status bar colour and title come from the module passed in; the logo choice uses the
        // static currentModule, so a local front gets the local logo whichever module is passed.
        int statusBarColorResId = Utils.getStatusBarColorForSection(activity, module);

        // Apply Styles
        setStatusBarColorResId(activity, statusBarColorResId);

        TextView toolbarTitleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitleTextView.setVisibility(View.VISIBLE);
        toolbarTitleTextView.setText(module.getDisplayName());

        ImageView toolbarLogoImageView = (ImageView) toolbar.findViewById(R.id.toolbar_logo);
        toolbarLogoImageView.setVisibility(View.GONE);

        if (currentModule.getNavigationType() == NavModule.NavType.LOCAL) {
            toolbarLogoImageView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.logo_local));
        } else {
            // Non-local modules map their name to a section entry that supplies the logo resource.
            int resId = SectionEnum.toUpperCaseValueOf(module.getName(), activity.getApplicationContext()).getAbLogoResourceId();
            toolbarLogoImageView.setImageResource(resId);
        }
    }

    private static void setStatusBarColorResId(Activity activity, int colorId) {
        // Set the status bar
        Window window = activity.getWindow();

        // Window.setStatusBarColor needs API 21 or later.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));

    }

    public void showRatingSnackBar() {
        // Example: after a user rated the app with state 1, every later screen shows the second
        // snackbar in its Play Store form; state 3 shows nothing.
        switch (snackbarState) {
            case PLAY_STORE_SNACKBAR_STATE:
                FrontUtils.createSecondSnackBar(true, snackBarContainer, this);
                break;
            case FEEDBACK_SNACKBAR_STATE:
                FrontUtils.createSecondSnackBar(false, snackBarContainer, this);
                break;
            case DISMISSED_SNACKBAR_STATE:
                // Dismissed, nothing to show
                break;
            default:
                FrontUtils.displayRatingSnackBar(snackBarContainer, this);
                break;
        }
        updateSettingsGear();
    }

    @Override
    public void showBreakingNews(BreakingNewsArticle article) {
        // The close and banner listeners are set on each call so they refer to the current
        // article.
        ImageView closeButton = (ImageView) findViewById(R.id.breakingNewsCloseButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBreakingNewsCloseClicked();
            }
        });
        setBreakingBannerClickListener(article);
        fillInBreakingNewsText(article, false);
        breakingBanner.setVisibility(View.VISIBLE);
        breakingNewsContainer.setVisibility(View.VISIBLE);

        // Only animate the banner in when it is not already shown
        if (!isBreakingNewsDisplayed) {
            // The resize animation runs over 400 ms and only on the first show; later calls just
            // replace the text and listener.
            ResizeAnimation resizeAnimation = new ResizeAnimation(breakingBanner, toolbar.getHeight(), 0);
            resizeAnimation.setDuration(400);
            breakingBanner.startAnimation(resizeAnimation);
        }
        isBreakingNewsDisplayed = true;
    }

    @Override
    public void hideBreakingNews() {
        // Shrinks the banner from its current height over 400 ms; it is also called on screens
        // where the banner is already hidden.
        ResizeAnimation resizeAnimation = new ResizeAnimation(breakingBanner, 0, breakingBanner.getHeight());
        resizeAnimation.setDuration(400);
        breakingBanner.startAnimation(resizeAnimation);
        isBreakingNewsDisplayed = false;
    }

    public void onBreakingNewsCloseClicked() {
        // Drops the active article; if more remain, the next one slides in, otherwise the banner
        // closes.
        BreakingNewsUtils.removeActiveBreakingNews(getApplicationContext());
        if (BreakingNewsUtils.getNumberOfBreakingNewsArticles() > 0) {
            BreakingNewsArticle nextArticle = BreakingNewsUtils.getNextBreakingNewsArticle();
            fillInBreakingNewsText(nextArticle, true);
            setBreakingBannerClickListener(nextArticle);
        } else {
            hideBreakingNews();
        }
    }

    public void hideSnackbar() {
        // Fades the container out over 400 ms and sets it to GONE when the animation ends;
        // onResume checks that visibility before showing the suggestion snackbar.
        VisibilityAnimationListener listener = new VisibilityAnimationListener(snackBarContainer, View.GONE);
        snackBarContainer.animate().setDuration(400).alpha(0f).withLayer().setListener(listener);
    }

    public void hideNavBar() {
        navigationBar.setVisibility(View.GONE);
    }

    public void showNavBar() {
        navigationBar.setVisibility(View.VISIBLE);
    }

    private void fillInBreakingNewsText(BreakingNewsArticle article, boolean animate) {
        FrameLayout banner = (FrameLayout) findViewById(R.id.breaking_news_banner_new);
        // Breaking articles get the red background and other alerts the blue one.
        int colorId = article.isBreakingNews() ? R.color.breaking_news_red : R.color.breaking_news_blue;
        banner.setBackgroundColor(ContextCompat.getColor(this, colorId));

        TextView breakingNewsText = (TextView) findViewById(R.id.textViewBreakingNews);
        breakingNewsText.setText(new SpannableStringBuilder(article.getTitle()), TextView.BufferType.SPANNABLE);

        // Slide the next headline in from above
        if (animate) {
            // The new headline starts 50 px above and slides down 50 px over 200 ms into place.
            breakingNewsText.setTranslationY(-50);
            breakingNewsText.animate().translationYBy(50).setDuration(200).start();
        }
    }

    private void setBreakingBannerClickListener(final BreakingNewsArticle article) {
        breakingBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An article with a URL and no asset id, or a URL containing "/in-depth/", opens
                // the URL; one with no URL and no asset id opens a standalone text view from title
                // and description; otherwise it opens the asset. The article is dismissed after
                // any tap.
                if (article.getAssociatedUrl() != null && !article.getAssociatedUrl().isEmpty()
                        && (article.getAssociatedAssetId() == null
                        || article.getAssociatedUrl().contains("/in-depth/"))) {
                    Intent intent = ActivityPromo.getBreakingNewsAssociatedUrlIntent(ActivityNavigation.this,
                            article.getAssociatedUrl(), getCurrentSection().getName());
                    startActivity(intent);
                } else if (article.getAssociatedAssetId() == null) {
                    Intent intent = ActivityStandaloneNews.getDevelopingBreakingNewsIntent(ActivityNavigation.this,
                            article.getTitle(), article.getDescription());
                    startActivity(intent);
                } else {
                    Intent intent = ActivityStandaloneNews.getBreakingNewsIntent(ActivityNavigation.this,
                            article.getAssociatedAssetId(), getCurrentSection().getName());
                    startActivity(intent);
                }
                onBreakingNewsCloseClicked();
            }
        });
    }

    private boolean isDisplayingFront() {
        int id = navController.getCurrentDestination().getId();
        // Top stories, section fronts, saved articles and search count as fronts here; the
        // popular, alerts and settings destinations do not.
        return id == R.id.top_stories_tab || id == R.id.section_front || id == R.id.saved_articles_tab
                || id == R.id.search_fragment;
    }

    public Fragment getCurrentFragment() {
        // The nav host's first child fragment is taken as the visible destination; with no child
        // fragment, get(0) throws.
        return navHostFragment.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Holds a fragment's view and scroll state; instances are stored in the static
     * labelToViewModelMap, which onDestroy clears.
     */
    public static class FragmentViewModel {
        public View view;
        public Parcelable scroll;

        public FragmentViewModel(View view) {
            this.view = view;
        }
    }

    private static class NewTopicContentListener implements ContentRetrievalListener<Content[]> {

        /**
         * A weak reference lets the activity be collected while a content request is still
         * running; late responses are then dropped.
         */
        private WeakReference<ActivityNavigation> ref;

        public NewTopicContentListener(ActivityNavigation activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(Content[] response) {
            ActivityNavigation activity = ref.get();
            if (activity == null) {
                return;
            }

            // Check if the returned articles are new
            for (Content c : response) {
                // Example: with a last visit at time 1000 and content modified at 1500, the
                // content is newer; a last visit of 0, meaning no recorded visit, never counts as
                // newer.
                boolean isNewer = c.getDateModified().getTimeInMillis() > PreferencesManager.getMostRecentTopicsVisitTime(activity)
                        && PreferencesManager.getMostRecentTopicsVisitTime(activity) != 0;

                // Content already opened, as recorded in the local database, does not count as
                // new.
                boolean isUnviewed = !RealmDb.isViewed(c.getId());
                // Check conditions for whether new topics content is available
                if (isNewer && isUnviewed) {
                    activity.showNewTopicContentBadge();
                    // Only show the new content badge once
                    return;
                }
            }

        }

        @Override
        public void onError(Exception ex) {
            // Failures only log; the badge state is left unchanged.
            Log.d("NEW TOPICS CONTENT", "Error searching for new topics content: ", ex);
        }
    }

    @Override
    public void setState(int newState) {
        // Updated by the rating snackbar through its listener; onSaveInstanceState persists it.
        snackbarState = newState;
    }

    @Override
    public int getState() {
        return snackbarState;
    }

    @Override
    public void onTopicFollowed(String topicId, String topicName) {
        this.topicId = topicId;
        this.topicName = topicName;
        // Re-reads the system notification setting each time. With notifications on and the modal
        // already seen, a snackbar confirms the follow; otherwise the notifications modal is shown
        // once it has been marked as seen.
        areNotificationsEnabled = Utils.areNotificationsEnabled(getApplicationContext());
        if (areNotificationsEnabled) {
            boolean hasSeenTopicsModal = PreferencesManager.hasNotificationsModalBeenSeen(this);
            if (hasSeenTopicsModal) {
                showTopicFollowedSnackBar(topicId, topicName);
            } else {
                if (!PreferencesManager.hasNotificationsModalBeenSeen(this)) {
                    PreferencesManager.setNotificationsModalSeen(this, true);
                }

                NotificationsModalView view = new NotificationsModalView(this, areNotificationsEnabled);
                view.setListener(this);
                if (rootView != null) {
                    rootView.addView(view);
                }
            }
        } else {
            if (!PreferencesManager.hasNotificationsModalBeenSeen(this)) {
                PreferencesManager.setNotificationsModalSeen(this, true);
            }

            NotificationsModalView view = new NotificationsModalView(this, areNotificationsEnabled);
            view.setListener(this);
            if (rootView != null) {
                rootView.addView(view);
            }
        }
    }

    @Override
    public void onTopicUnfollowed(String topicId, String topicName, int position, int count) {
        // Unfollowing removes any follow confirmation snackbar still on screen.
        removeSnackBar();
    }

    protected void showTopicFollowedSnackBar(String topicId, String topicName) {
        // A topic snackbar already on screen is reused with the new topic and its hide timer
        // restarted; any other snackbar is replaced.
        if (snackBar == null || !(snackBar instanceof TopicNotificationsSnackBar)) {
            removeSnackBar();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            TopicNotificationsSnackBar topicNotificationsSnackBar = new TopicNotificationsSnackBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            // The bottom margin equals the navigation bar height so the snackbar sits just above
            // the bar.
            params.setMargins(0, 0, 0, navigationBar.getHeight());
            topicNotificationsSnackBar.setLayoutParams(params);
            topicNotificationsSnackBar.setAnimation(animation);
            topicNotificationsSnackBar.setTopicInfo(topicId, topicName);
            snackBar = topicNotificationsSnackBar;
            rootView.addView(snackBar);
        } else {
            cancelSnackBarRunnable();
            ((TopicNotificationsSnackBar) snackBar).setTopicInfo(topicId, topicName);
        }
        // Removes the snackbar five seconds after the latest show or update.
        snackBar.postDelayed(snackBarHideRunnable, 5000);
    }

    protected void removeSnackBar() {
        // Safe to call with nothing shown; it also cancels the pending hide so the runnable does
        // not act on a later snackbar.
        if (snackBar == null) {
            return;
        }
        cancelSnackBarRunnable();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        snackBar.setAnimation(animation);
        rootView.removeView(snackBar);
        snackBar = null;
    }

    private void cancelSnackBarRunnable() {
        // A view not attached to a window has no handler, in which case there is nothing to
        // cancel.
        Handler handler = snackBar.getHandler();
        if (handler != null) {
            handler.removeCallbacks(snackBarHideRunnable);
        }
    }

    @Override
    public void removeActionViewTemplate(FrontElementType type) {
        // Only enhanced feedback is handled, and only when a section list fragment is current.
        if (type == FrontElementType.ENHANCED_FEEDBACK) {
            Fragment fragment = getCurrentFragment();
            if (fragment instanceof SectionNewsListFragment) {
                ((SectionNewsListFragment) fragment).removeEnhancedFeedback();
            }
        }
    }

    private NavModule getSectionFromModule(NavModule module) {
        // Returns the parent when there is one, else the module itself; null stays null.
        return (module == null || module.getParent() == null) ? module : module.getParent();
    }

    private void executeNavigationIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The resolved component is used only for the log line, which assumes an activity resolves
        // for the intent.
        ComponentName cn = intent.resolveActivity(getPackageManager());
        String destinationActivityName = cn.getClassName();
        Log.d(ActivityNavigation.class.getSimpleName(), "executeNavigationIntent, this class: " + this.getClass().toString()
                + ", intent.getClass(): " + destinationActivityName);

        // Every intent started this way is marked as leaving this activity.
        intent.putExtra(StringTags.SAME_ACTIVITY, false);

        startActivity(intent);
    }

    private void launchPromo(final NavModule module) {
        DeepLinkUtilities.determineIntent(this, module.getUrl(), new DeepLinkUtilities.ResponseListener() {
            @Override
            public void onIntentDetermined(Intent intent) {
                // The section name sent along is the parent's name for a child module and the
                // module's own name otherwise.
                String sectionName;
                if (module.getParent() == null) {
                    sectionName = module.getName();
                } else {
                    sectionName = module.getParent().getName();
                }
                intent.putExtra("section_name", sectionName);
                startActivity(intent);
            }

            @Override
            public void onError(Exception e) {
                // A failure to resolve the promo URL is only logged, so the tap opens nothing.
                Log.d("ActivityNavigation", "Section deep link failed: " + module.getUrl(), e);
            }
        });
    }

    public void launchActivityPublicationSelection() {
        Intent popularIntent = ActivityPublicationSelection.getActivityPublicationSelectionIntent(this);
        startActivity(popularIntent);
    }
    /**
     * builds an intent using a NavModule for utility, used in navigateToOtherActivity
     */
    private Intent buildStandardIntent(NavModule section, NavModule module, Class activity) {
        // Wraps the target class in an explicit intent with the standard section and module
        // extras.
        Intent intent = new Intent(getApplicationContext(), activity);
        return addModuleExtras(intent, section, module);
    }

    private Intent addModuleExtras(Intent intent, NavModule section, NavModule module) {
        // Every destination receives section, module, gallery id and display name, taken from the
        // module and its section.
        intent.putExtra(StringTags.SECTION, section.getName());
        intent.putExtra(StringTags.MODULE, module.getName());
        intent.putExtra("DAY_GALLERY_ID", module.getGalleryId());
        intent.putExtra("NAV_ITEM_DISPLAY_NAME", module.getDisplayName());
        return intent;
    }

    private void clearDeepLinkTarget() {
        // Resets every deep link target so later resumes do not navigate again.
        targetFragment = -1;
        targetModule = null;
        frontTarget = null;
        deepLinkFragmentArguments.clear();
    }

    public void showAlertsTabToolTip() {

        boolean shouldShowTooltip = true;
        // With the night preference on, the tooltip shows only if night mode was already the
        // default before this activity set it.
        if (PreferencesManager.getNightModeEnabled(getApplicationContext())) {
            if (appCompatMode != AppCompatDelegate.MODE_NIGHT_YES) {
                shouldShowTooltip = false;
            }
        }

        if (shouldShowTooltip) {
            if (followTopicsEnabled) {
                // Skipped while an ad-free modal session is active or an ad-free modal is due, so
                // two prompts do not stack; the coach mark is marked seen as soon as it is shown.
                if (!(FrontUtils.isAdFreeModalSession(this) || PreferencesManager.shouldDisplayAdFreeModal(this))) {
                    PreferencesManager.setCoachMarkHomeSeen(this, true);

                    int text;
                    List<FollowedTopic> followedTopics = PreferencesManager.getFollowedTopicsList(getApplicationContext());
                    // Users who already follow topics get a different description from those who
                    // follow none.
                    if (!followedTopics.isEmpty()) {
                        text = R.string.cm_description;
                    } else {
                        text = R.string.cm_personalize_description;
                    }

                    new SimpleTooltip.Builder(this)
                            .anchorView(findViewById(R.id.alerts_tab))
                            .text(text)
                            .gravity(Gravity.TOP)
                            .build()
                            .show();

                }
            }
        }

    }

    @Override
    public void onNegativeButtonClick() {
        // With notifications on, the negative button opens topic management; with them off it
        // shows the follow confirmation instead.
        if (areNotificationsEnabled) {
            Intent intent = new Intent(this, ManageFollowTopicsActivity.class);
            startActivity(intent);

        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    @Override
    public void onPositiveButtonClick() {
        // With notifications off, the positive button opens the system notification settings; with
        // them on it shows the follow confirmation.
        if (!areNotificationsEnabled) {
            startActivity(Utils.getSystemNotificationsIntent(this));
        } else {
            showTopicFollowedSnackBar(topicId, topicName);
        }
    }

    @Override
    public void onSwipeToNavModule(NavModule navModule) {
        // Keeps the remembered front, current section and ribbon selection in step with the pager;
        // the module is expected to have a parent and the ribbon to be inflated already.
        shortcutModule = navModule;
        setSectionAndModule(navModule.getParent().getName(), navModule.getName());
        sectionFrontRibbon.setSelectedModule(navModule);
    }

    @Override
    public LocalFrontRibbon getLocalFrontRibbon() {
        return localFrontRibbon;
    }

    public void showNightModeConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.device_dark_mode_off_message));
        // Yes keeps night mode and only marks the dialog seen; No turns the preference off, forces
        // day mode and recreates so the change takes effect.
        alert.setPositiveButton("Yes", (dialog, which) -> {
            PreferencesManager.setNightmodeDialogModalSeen(this, true);
            dialog.dismiss();
        });
        alert.setNegativeButton("No", (dialog, which) -> {
            PreferencesManager.setNightModeEnabled(this, false);
            PreferencesManager.setNightmodeDialogModalSeen(this, true);
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            dialog.dismiss();
            recreate();
        });
        // Not cancelable, so the user must answer before the dialog-seen flag is set.
        alert.setCancelable(false);
        alert.show();
    }

    private void launchAdFreeDialog() {
        AdFreeDialogView view = new AdFreeDialogView(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        adFreeSubscriptionDialog = builder.create();
        // The view gets the dialog so it can dismiss it itself; the field lets
        // closeAdFreeSubscriptionDialog close it when access changes or billing fails.
        view.setDialog(adFreeSubscriptionDialog);
        adFreeSubscriptionDialog.show();
    }

    public void closeAdFreeSubscriptionDialog() {
        if (adFreeSubscriptionDialog != null) {
            adFreeSubscriptionDialog.dismiss();
        }
        // Cleared even when no dialog was open, so later calls do nothing.
        adFreeSubscriptionDialog = null;
    }

    @Override
    public void onStartFreeTrialButtonClick() {
        // The free trial button starts the default subscription flow with no SKU chosen here.
        SubscriptionManager.subscribe(this);
    }
}
