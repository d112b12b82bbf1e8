/*
 * Provides a shared base for the app's screens: it sets up orientation, night mode, navigation
 * state, deep-link indexing, location updates, error dialogs, the toolbar and a bottom snack bar.
 * In onCreate the current section and module are taken from saved state or the intent and resolved
 * against the navigation tree; the Activity overrides of startActivity and startActivityIfNeeded
 * then copy them into outgoing intents so the next screen opens in the same place. The
 * afterOnSaveInstanceState flag is set once state is saved and cleared in onResume. While it is
 * set, back presses and dialog fragment changes are skipped. Subclasses must supply
 * getActivityNavType, and they call setSupportActionBar and setSnackBarFrame before using the
 * toolbar or snack bar helpers.
 */
package com.alravik.android.news.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.alravik.android.ads.entities.AdConfiguration;
import com.alravik.android.content.nav.entities.NavModule;
import com.alravik.android.content.nav.entities.Navigation;
import com.alravik.android.content.news.articles.NewsContent;
import com.alravik.android.content.utils.NavigationUtils;
import com.alravik.android.location.LocationUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.ForceUpgradeConfig;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.staticvalues.ActivityUpBehavior;
import com.alravik.android.news.staticvalues.SectionEnum;
import com.alravik.android.news.staticvalues.StringTags;
import com.alravik.android.news.staticvalues.Themes;
import com.alravik.android.news.ui.fragment.FragmentDialogError;
import com.alravik.android.news.ui.view.NotificationsModalView;
import com.alravik.android.news.ui.view.TopicNotificationsSnackBar;
import com.alravik.android.news.usertracking.UserTrackingUtility;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.CompatabilityUtility;
import com.alravik.android.news.utils.DeepLinkUtilities;
import com.alravik.android.news.utils.ErrorMessageUtility;
import com.alravik.android.news.utils.ForcedUpdateUtility;
import com.alravik.android.news.utils.NavigationTransformer;
import com.alravik.android.news.utils.ParselyUtility;
import com.alravik.android.news.utils.PermissionsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.news.utils.Utils;
import com.alravik.android.news.utils.WeatherLocationUpdateUtility;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.builders.Actions;

public abstract class BaseActivity extends AppCompatActivity implements FragmentDialogError.ErrorDialogFragmentListener {

    private final static String LOG_TAG = BaseActivity.class.getSimpleName();

    /**
     * Request code passed to the Play Services error dialog; the dialog's outcome comes back
     * through onActivityResult.
     */
    private static final int PLAY_SERVICES_FAILURE_REQUEST_CODE = 1000;

    private LocationUtility locationUtility;
    /**
     * True only while onBackTriggeredButNotPressed is running, so onBackPressed can skip the
     * "backbutton" analytics event for a back that the Up button started.
     */
    private boolean backTriggeredButNotPressed = false;

    /**
     * Set in onCreate when the launching intent carries a deep-link extra. It is separate from the
     * global flag kept by DeepLinkUtilities, which onUp and onBackPressed check and clear.
     */
    protected boolean fromDeepLink;
    private String deepLinkTitle;
    private String deepLinkString;

    /**
     * Top-level navigation node; currentModule is either a child of it or the same node when the
     * requested module is not found.
     */
    protected NavModule currentSection;
    protected NavModule currentModule;
    protected Navigation mainNavStructure;
    protected AdConfiguration adConfig;
    protected UserTrackingUtility userTrackingUtility;

    private TextView toolbarTitle;
    private ImageView toolbarLogo;

    private View snackBar;
    private Runnable snackBarHideRunnable;

    private NotificationsModalView notificationsModalView;
    protected FrameLayout snackBarFrame;

    /**
     * Set in onSaveInstanceState and cleared in onResume. While it is true, fragment transactions
     * and super.onBackPressed are skipped, because the fragment manager rejects a commit after
     * state has been saved.
     */
    private boolean afterOnSaveInstanceState = false;
    protected DialogFragment errorDialogFragment;

    /**
     * Tells onUp whether the Up button acts as a back press (BACK) or calls onUpCustom (CUSTOM).
     */
    protected abstract ActivityUpBehavior getActivityNavType();

    /**
     * Defaults to locking small and normal screens to portrait; a subclass returns false to allow
     * sensor rotation unless saved state forces the lock.
     */
    protected boolean getSmallNormalPortraitOnly() {
        return true;
    }

    // --- Lifecycle Callbacks --------------------------------------------------------------------

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume()");
        super.onResume();

        // A resumed activity can commit fragment transactions again, so dialogs and back handling
        // are re-enabled here.
        afterOnSaveInstanceState = false;
    }

    @Override
    protected void onPause() {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // when leaving multi-window mode, restore the portrait lock on small and normal devices
        if (!isInMultiWindowMode && getSmallNormalPortraitOnly() ) {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ParselyUtility.pause();

        Log.d(LOG_TAG, "onCreate()");
        Log.d("DEVICE INFO", "screenSize: " + getResources().getString(R.string.deviceScreenSize) + ", dpiBucket: " + getResources().getString(R.string.dpiBucket));
        // Runs before navigation state is resolved, so the forced-upgrade intent it may start gets
        // no section or module extras from startActivity.
        checkForcedUpgradeCondition();

        //Set default night mode.
        if(PreferencesManager.getNightModeEnabled(getApplicationContext())){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }

        // A saved FORCED_TO_PORTRAIT flag keeps the portrait lock across recreation even when the
        // subclass allows rotation.
        boolean orientationLockForcedFromIntent = savedInstanceState != null && savedInstanceState.getBoolean(StringTags.FORCED_TO_PORTRAIT, false);

            //if lock is on for smalls-normal or portrait lock is forced from intent
        if (getSmallNormalPortraitOnly() || orientationLockForcedFromIntent) {
            CompatabilityUtility.forcePortraitOrientationOnSmallAndNormal(this);
        }
        else {
            CompatabilityUtility.allowSensorOrientation(this);
        }

        // The navigation tree is loaded from the raw nav_config resource, and setSectionAndModule
        // looks names up in it. It must therefore be loaded before that call.
        mainNavStructure = NewsContent.getNavigation(this, R.raw.nav_config, new NavigationTransformer());

        String section = null;
        String module = null;

        // Saved state is preferred so a recreated activity returns to the section the user was in;
        // the intent is used only when either saved name is missing.
        if (savedInstanceState != null) {
            section = savedInstanceState.getString(StringTags.SECTION);
            module = savedInstanceState.getString(StringTags.MODULE);
        }

        if ((section == null) || (module == null)) {
            section = getIntent().getStringExtra(StringTags.SECTION);
            module = getIntent().getStringExtra(StringTags.MODULE);
        }

        // If the section name is null or unknown, this leaves both currentSection and
        // currentModule null, and the fallback below is used.
        setSectionAndModule(section, module);

        // Try to determine the section and module
        if (currentSection == null) {
            currentModule = NavigationUtils.getFirstNavSectionHeadlines(this.getApplicationContext(), R.raw.nav_config, null);
            currentSection = getSectionFromModule(currentModule);
        }

        // Both the framework action bar and the support action bar are set up here, because a
        // screen may use either one.
        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getTitle());
        }

        if (getIntent().getBooleanExtra(StringTags.FROM_WIDGET_STORY, false)){
            AnalyticsUtility.trackAction("androidwidget4x1|open", this.getApplicationContext());
        }

        this.adConfig = ApplicationConfiguration.getAppConfig(this.getApplicationContext()).getAdConfiguration();

        deepLinkString = getIntent().getStringExtra(StringTags.DEEP_LINK);
        // Any non-null DEEP_LINK extra marks a deep-link launch, even an empty string.
        fromDeepLink = !(deepLinkString == null);

        deepLinkTitle = getIntent().getStringExtra(StringTags.DEEP_LINK_TITLE);
        // An empty title stands in for a missing one so the indexing calls in onStart and onStop
        // always get a non-null title with the link.
        if (fromDeepLink && deepLinkTitle == null) {
            deepLinkTitle = "";
        }

        userTrackingUtility = ((MyApplication) this.getApplication()).getUserTrackingUtility();

        // Built once and reused, so removeCallbacks in cancelSnackBarRunnable can find the same
        // instance that showTopicFollowedSnackBar posted.
        snackBarHideRunnable = new Runnable() {
            @Override
            public void run() {
                removeSnackBar();
            }
        };
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(LOG_TAG, "onStart()");

        // The Play Services check and Firebase app indexing are skipped when Utils reports this
        // build type.
        if (!Utils.isAmazonBuild()) {
            // check the version of Google Play Services
            GoogleApiAvailability api_ava = GoogleApiAvailability.getInstance();
            int status = api_ava.isGooglePlayServicesAvailable(getApplicationContext());
            // The update dialog is shown only when the error can be fixed by the user and the
            // build fingerprint does not start with "generic".
            if (status != ConnectionResult.SUCCESS &&
                    api_ava.isUserResolvableError(status) &&
                    !(Build.FINGERPRINT.startsWith("generic"))) {

                // Prompt the user to update Google Play Services
                Dialog errorDialog = api_ava.getErrorDialog(this, status, PLAY_SERVICES_FAILURE_REQUEST_CODE);
                errorDialog.show();
            }

            // Starts a Firebase view action for the deep link; onStop ends the same action using
            // the same title and URL.
            if (deepLinkString != null) {
                FirebaseUserActions.getInstance().start(Actions.newView(deepLinkTitle, deepLinkString));
            }
        }

        // Reached on every start, so the action bar logo is refreshed when the user comes back
        // from another screen.
        updateSectionIndicators(currentSection);

        // Location is refreshed only when permission is already held; otherwise it happens later,
        // through onPermissionResult once the user grants coarse location.
        if (PermissionsUtility.hasLocationPermissions(this)){
            updateLocation();
        }

        invalidateOptionsMenu();
    }

    @Override
    protected void onStop() {
        if (!Utils.isAmazonBuild() && deepLinkString != null) {
            FirebaseUserActions.getInstance().end(Actions.newView(deepLinkTitle, deepLinkString));
        }
        super.onStop();
        Log.d(LOG_TAG, "onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Names are saved only when both are resolved. If either is null, onCreate falls back to
        // the intent extras and then to the first headlines module.
        if ((currentSection != null) && (currentModule != null)) {
            outState.putString(StringTags.SECTION, currentSection.getName());
            outState.putString(StringTags.MODULE, currentModule.getName());
        }
        // track destruction by system
        afterOnSaveInstanceState = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK closes the activity with a toast, whatever the request
        // code.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "Google Play Services error", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The new intent replaces the stored one so later getIntent calls see it. The section and
        // module are re-resolved, but the indicators are not refreshed until the next onStart.
        setIntent(intent);
        setSectionAndModule(this.getIntent().getStringExtra(StringTags.SECTION), this.getIntent().getStringExtra(StringTags.MODULE));
    }

    // --- Base Methods ---------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onUp();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Logs the logo tap. If the app was entered through a deep link, it clears that global flag
     * and resets to the headlines screen. Otherwise it follows getActivityNavType: BACK acts as a
     * back press without the back-button event, CUSTOM calls onUpCustom, and any other value does
     * nothing.
     */
    protected void onUp() {
        AnalyticsUtility.trackAction("logoicontap", getApplicationContext());
        if(DeepLinkUtilities.isFromDeepLink()) {
            DeepLinkUtilities.setFromDeepLink(false);
            navigateToHeadlinesActivity();
        } else {
            switch (getActivityNavType()) {
                case BACK:
                    onBackTriggeredButNotPressed();
                    break;
                case CUSTOM:
                    onUpCustom();
                    break;
            }
        }
    }

    /**
     * Empty hook for CUSTOM Up behaviour; subclasses override it.
     */
    protected void onUpCustom() {

    }

    @Override
    public void onBackPressed() {

        if (!backTriggeredButNotPressed) {
            AnalyticsUtility.trackAction("backbutton", getApplicationContext());
        }

        // Subclasses consume the press by returning true from onBackPressedAndHandled. After state
        // is saved the default back action is skipped as well, but the analytics event above has
        // already been sent.
        if(!onBackPressedAndHandled() && !afterOnSaveInstanceState) {
            DeepLinkUtilities.setFromDeepLink(false);
            super.onBackPressed();
        }
    }

    protected boolean onBackPressedAndHandled() {
        return false;
    }

    /**
     * The flag is set only for the length of the synchronous onBackPressed call. Example: Up on a
     * BACK screen sets it true, onBackPressed skips the "backbutton" event, then it is set false
     * again.
     */
    public void onBackTriggeredButNotPressed() {
        backTriggeredButNotPressed = true;
        onBackPressed();
        backTriggeredButNotPressed = false;
    }

    private void updateLocation(){
        // A new WeatherLocationUpdateUtility is passed to LocationUtility.getInstance on each
        // call, and the result is kept in locationUtility.
        locationUtility = LocationUtility.getInstance(this, new WeatherLocationUpdateUtility(this));
        locationUtility.updateLocation();
    }

    /**
     * Hook called once per permission in a request result; the base version only reacts to coarse
     * location being allowed. Subclasses can override it for other permissions.
     */
    protected void onPermissionResult(String permission, PermissionsUtility.PermissionState result) {
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && result == PermissionsUtility.PermissionState.ALLOWED) {
            updateLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only results for request code 3 are handled; results for any other code are ignored.
            case 3: {
                for (int i=0; i < permissions.length; i++){
                    PermissionsUtility.PermissionState result;
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        result = PermissionsUtility.PermissionState.ALLOWED;
                    } else {
                        result = PermissionsUtility.PermissionState.DENIED;
                        // A false rationale flag after a denial means the user has never been
                        // asked, or has chosen not to be asked again. A stored per-permission flag
                        // tells the two apart.
                        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                        if (!shouldShow) {
                            // We end up here either if the user has never denied the permission or if the user has denied the permission and checked "Never ask again"
                            if (!PreferencesManager.getPermissionBlocked(this, permissions[i])){
                                //The user has not previously denied this permission
                                PreferencesManager.setPermissionBlocked(this, permissions[i], true);
                            } else {
                                //The user has denied this permission previously, permission is blocked
                                result = PermissionsUtility.PermissionState.BLOCKED;
                            }
                        }
                    }

                    onPermissionResult(permissions[i], result);
                }
                break;
            }
        }

    }

    // --- Navigation -----------------------------------------------------------------------------
    protected void navigateToHeadlinesActivity() {

        Intent intent = new Intent();
        // CLEAR_TOP removes the activities above an existing navigation activity. The overridden
        // startActivity also adds REORDER_TO_FRONT and the current section and module extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getApplicationContext(), ActivityNavigation.class);

        startActivity(intent);

        // Finishes this screen so it is not left behind the headlines screen.
        this.finish();
    }

    // --- Dialogs --------------------------------------------------------------------------------

    @Override
    public void errorDialogFragmentButtonClicked(ErrorMessageUtility.ButtonType buttonType) {
        dismissErrorDialog();
    }

    @Override
    public void dismissErrorDialog() {

        // Only remove dialog if activity is fully active and its state has not been saved
        if(!afterOnSaveInstanceState && !isDestroyed()) {
            // The transaction is committed even when no tagged dialog is found.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag(StringTags.DIALOG_FRAGMENT);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.commit();
        }
    }

    @Override
    public void showErrorDialogWithException(Exception ex) {
        // Defaults: error reporting allowed, not modal, title shown, default button label.
        showErrorDialogWithException(ex, true, false, false, false);
    }

    @Override
    public void showErrorDialogWithException (Exception ex, boolean allowErrorReporting, boolean isModal, boolean hideTitle, boolean useCustomButtonLabel) {

        // Only show dialog if activity is fully active and its state has not been saved
        if(!afterOnSaveInstanceState && !isDestroyed()){
            // Any earlier dialog with the same tag is removed first, so at most one error dialog
            // is shown at a time.
            dismissErrorDialog();

           errorDialogFragment = ErrorMessageUtility.createErrorDialogWithException(
                    this, ex, allowErrorReporting, isModal, hideTitle, useCustomButtonLabel);
            errorDialogFragment.show(getFragmentManager(), StringTags.DIALOG_FRAGMENT);
        }
    }

    // --- IntentUtilities to ensure section and module are synchronized with app ---------------------------------------
    @Override
    public void startActivity(Intent intent) {
        // Every intent started through this activity gets the current section and module, unless
        // it already has them, and REORDER_TO_FRONT. This includes the settings intents and the
        // headlines intent.
        intent = makeSureSectionAndModuleAreSetInIntent(intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        super.startActivity(intent);
    }

    @Override
    public boolean startActivityIfNeeded (Intent intent, int requestCode) {
        return super.startActivityIfNeeded(makeSureSectionAndModuleAreSetInIntent(intent), requestCode);
    }

    /**
     * Each extra is filled in separately and only when missing. Example: an intent that has a
     * SECTION but no MODULE keeps its section and gets currentModule's name. The intent is changed
     * in place and returned.
     */
    private Intent makeSureSectionAndModuleAreSetInIntent(Intent intent) {
        if ((intent.getStringExtra(StringTags.SECTION) == null) && (currentSection != null)) {
            intent.putExtra(StringTags.SECTION, currentSection.getName());
        }
        if ((intent.getStringExtra(StringTags.MODULE) == null) && (currentModule != null)) {
            intent.putExtra(StringTags.MODULE, currentModule.getName());
        }

        return intent;
    }

    /**
     * Updates section state and the logo in place, without starting a new activity; the
     * existingModuleView argument is not read here.
     */
    public void onNavigateWithinActivity(Intent intent, boolean existingModuleView) {
        setSectionAndModule(intent.getStringExtra(StringTags.SECTION), intent.getStringExtra(StringTags.MODULE));
        updateSectionIndicators(currentSection);
    }

    // --- Sections and Modules -------------------------------------------------------------------

    protected Themes getThemeEnum(){
        // The stored theme string must match a Themes constant name, because valueOf throws on any
        // other value; a missing preference falls back to the default theme.
        return (PreferencesManager.getThemeString(getApplicationContext()) != null) ? Themes.valueOf(PreferencesManager.getThemeString(getApplicationContext())) : Themes.getDefaultTheme();
    }

    protected float getArticleTextSize(){
        Themes theme = getThemeEnum();
        return theme.getArticleTextSize(getApplicationContext());
    }

    /**
     * Currently only the action bar logo is updated; subclasses can override this to refresh other
     * section indicators.
     */
    protected void updateSectionIndicators(NavModule section) {
        updateActionBarLogo(section);
    }

    protected void updateActionBarLogo(NavModule section) {

        ActionBar actionBar = this.getActionBar();

        // Only the framework action bar gets a section logo. The section name is mapped to a
        // SectionEnum constant, which provides the logo resource.
        if (actionBar != null) {
            SectionEnum sectionEnum = SectionEnum.toUpperCaseValueOf(section.getName(), getApplicationContext());
            actionBar.setLogo(sectionEnum.getAbLogoResourceId());
        }
    }



    public void setSectionAndModule(String section, String module) {
        // The section name is looked up in the navigation tree. Example: if section "x" exists but
        // module "y" is not one of its children, currentModule becomes section "x" itself. If the
        // section is not found, both fields become null.
        currentSection = mainNavStructure.getModuleByName(section);

        if ((currentSection != null) && (currentSection.getModuleByName(module) != null)) {
            currentModule = currentSection.getModuleByName(module);
        }
        else {
            currentModule = currentSection;
        }
    }

    public NavModule getSectionFromModule(NavModule module) {
        // Returns the parent when there is one, so both a section and its child module map to the
        // section; null and top-level nodes are returned as they are.
        if ((module == null) || (module.getParent() == null)) {
            return module;
        }
        else {
            return module.getParent();
        }
    }

    public NavModule getCurrentSection() {
        return this.currentSection;
    }

    public NavModule getCurrentModule() {
        return this.currentModule;
    }

    public boolean isFromDeepLink(){
        return fromDeepLink;
    }

    private void checkForcedUpgradeCondition() {
        // Force upgrade/notice
        ForceUpgradeConfig forceUpdateConfig = ApplicationConfiguration.getAppConfig(getApplicationContext()).getForceUpdateConfig();
        // With no forced-update config nothing happens. An expired version opens the upgrade
        // screen; during the grace period the notice is shown only when the intent comes from the
        // initial launch.
        if (forceUpdateConfig != null) {
            // If expired, show the Forced Upgrade screen
            if (ForcedUpdateUtility.isVersionExpired(getApplicationContext(), forceUpdateConfig)) {
                Intent intent = new Intent(this, ActivityForcedUpgrade.class);
                startActivity(intent);
            } else if (ForcedUpdateUtility.isVersionInGracePeriod(getApplicationContext(), forceUpdateConfig)) {
                // If we're still in grace period, only show if called from initial app launch activity
                if (getIntent().getBooleanExtra(StringTags.FROM_INITIAL_LAUNCH, false)) {
                    ForcedUpdateUtility.showNoticeDialog(this, forceUpdateConfig);
                }
            }
        }
    }

    protected void startPaywallSubscribe(String source, boolean isAlertedFlow, boolean isPremium) {

        // When access control is inactive this returns at once, so no analytics event is sent and
        // no flow is started.
        if(!SubscriptionManager.isAccessControlActive()){
            return;
        }

        // A premium click is always tracked; a standard click is tracked only when a source is
        // given.
        if(isPremium) {
            AnalyticsUtility.trackSubscribePremiumClickedEvent(getApplicationContext());
        } else {
            if(source != null){
                AnalyticsUtility.trackSubscribeClickedEvent(source, getApplicationContext());
            }
        }

        if (isAlertedFlow) {
            Utils.startAlertedSubscriptionFlow(this, "FragmentAlertDialog.PRIMARY_TAG");
        } else {
            SubscriptionManager.subscribe(this);

        }
    }

    protected void startPaywallSignIn(String source){
        AnalyticsUtility.trackSignInClickedEvent(source, getApplicationContext());
        SubscriptionManager.launchLogin(this);
    }

    protected void startPaywallCreateAccount(String source, String emailAddress){
        SubscriptionManager.launchCreateAccount(this, emailAddress);
    }

    // --- Toolbar ----------------------------------------------------------------------

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The toolbar layout is expected to hold these ids; a missing view leaves the field null,
        // and the helpers below then do nothing.
        setToolbarTitleView((TextView) toolbar.findViewById(R.id.toolbar_title));
        setToolbarLogoView((ImageView) toolbar.findViewById(R.id.toolbar_logo));

        // When a custom title view exists the built-in title is hidden, so the text does not
        // appear twice.
        if (toolbarTitle != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * Subclasses can call this to point the title helpers at another view.
     */
    protected void setToolbarTitleView(TextView tv) {
        this.toolbarTitle = tv;
    }

    protected void setToolbarLogoView(ImageView iv) {
        this.toolbarLogo = iv;
    }

    protected void setToolbarTitleDefault() {
        setToolbarTitle(getTitle().toString());
    }

    /**
     * Setting a title also switches the toolbar from logo to title.
     */
    protected void setToolbarTitle(String title) {

        if (toolbarTitle == null) {
            return;
        }
        toolbarTitle.setText(title);
        showToolbarTitle();
    }

    protected void setToolbarTitle(int res) {

        if (toolbarTitle == null) {
            return;
        }
        toolbarTitle.setText(res);
        showToolbarTitle();
    }

    protected void setToolbarLogo(int res) {

        if (toolbarLogo == null) {
            return;
        }
        toolbarLogo.setImageResource(res);
        showToolbarLogo();
    }

    /**
     * The title and logo are shown one at a time: showing the title hides the logo, and
     * showToolbarLogo does the reverse.
     */
    protected void showToolbarTitle() {

        if (toolbarTitle == null) {
            return;
        }
        toolbarTitle.setVisibility(View.VISIBLE);
        if (toolbarLogo != null) {
            toolbarLogo.setVisibility(View.GONE);
        }
    }

    protected void hideToolbartitle() {

        if (toolbarTitle == null) {
            return;
        }

        toolbarTitle.setVisibility(View.GONE);
    }

    protected void hideToolbarLogo() {

        if (toolbarLogo == null) {
            return;
        }

        toolbarLogo.setVisibility(View.GONE);
    }

    protected void showToolbarLogo() {

        if (toolbarLogo == null) {
            return;
        }

        toolbarLogo.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setVisibility(View.GONE);
        }
    }

    // --- Snack Bar ------------------------------------------------------------------------------
    protected boolean isEligibleForModalView(boolean mustNotBeSeen) {
        // Return true if the flag is off or the modal has never been seen
            return !mustNotBeSeen || !PreferencesManager.hasNotificationsModalBeenSeen(this);
    }

    protected void showNotificationModalView(boolean isPersonalized) {
        // Instantiate the modal view

        if(!PreferencesManager.hasNotificationsModalBeenSeen(this)) {
            // Mark that the modal has been seen
            PreferencesManager.setNotificationsModalSeen(this, true);
        }

        // A new modal view replaces the field on each call. setNotificationModalClickListener
        // needs this to have run first, because it uses the field without a null check.
        notificationsModalView = new NotificationsModalView(this, isPersonalized);
        if (snackBarFrame != null) {
            snackBarFrame.addView(notificationsModalView);
        }
    }

    protected void setNotificationModalClickListener(NotificationsModalView.ModalClickListener listener) {
        notificationsModalView.setListener(listener);
    }


    protected void showTopicFollowedSnackBar(String topic, String notificationMessage) {

        // If a topic snack bar is already showing, its text is updated and its pending hide is
        // cancelled. The postDelayed call below then starts a new five-second window.
        if((snackBar != null) && (snackBar instanceof TopicNotificationsSnackBar)) {
            cancelSnackBarRunnable();
            ((TopicNotificationsSnackBar) snackBar).setTopicInfo(topic, notificationMessage);
        } else {
            // Any other snack bar is removed first so only one is attached to the frame.
            // snackBarFrame must already be set through setSnackBarFrame.
            removeSnackBar();

            // Create animation
            Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);

            // Instantiate the topic notification snack bar
            TopicNotificationsSnackBar someSnackBar = new TopicNotificationsSnackBar(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM;
            someSnackBar.setLayoutParams(params);
            someSnackBar.setAnimation(slideUp);
            someSnackBar.setTopicInfo(topic, notificationMessage);
            snackBar = (View) someSnackBar;
            snackBarFrame.addView(snackBar);
        }
        // Remove the snack bar after 5sec
        snackBar.postDelayed(snackBarHideRunnable, 5000);
    }

    protected void navigateToAppNotificationSettings() {
        // Directly navigate to the Android system settings screen for the app's notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationSettingsIntent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            notificationSettingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(notificationSettingsIntent);
        } else {
            Intent notificationSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            notificationSettingsIntent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(notificationSettingsIntent);
        }
    }

    protected void removeSnackBar() {

        if(snackBar == null) {
            return;
        }

        // The pending hide is cancelled first, so an already removed snack bar is not removed
        // again later.
        cancelSnackBarRunnable();

        // Create the animation
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        snackBar.setAnimation(fadeOut);

        snackBarFrame.removeView(snackBar);
        // Clearing the field lets showTopicFollowedSnackBar build a new view next time.
        snackBar = null;
    }

    private void cancelSnackBarRunnable(){
        // The view's handler is null when the view is not attached, so nothing is cancelled then.
        Handler removeHandler = snackBar.getHandler();
        if(removeHandler != null) {
            removeHandler.removeCallbacks(snackBarHideRunnable);
        }
    }

    protected void hideSystemUI(){
        // Set the sticky immersive flag.
        // Hide the system status/navigation bars
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    /**
     * Must be called before any snack bar or modal is shown; snack bars and the modal are added to
     * this frame.
     */
    protected void setSnackBarFrame(FrameLayout snackbarFrame){
        this.snackBarFrame = snackbarFrame;
    }
}
