/*
 * Builds and drives the app's settings tree for a SettingsView. setView reads the app
 * configuration and then runs loadSettings, which parses the tree from a raw resource, adds one
 * switch per alert tag, loads stored values, hides entries based on configuration and subscription
 * state, and attaches LiveData observers that keep the account and ad-free entries current. It
 * then hands the flattened list to the view and, if setTarget was called first, opens the screen
 * holding that entry. Clicks from the view pass through on* methods to the listener (the view
 * itself), while the resolve* and on*Changed methods carry out each preference's effect. setView
 * must run before any other method, because view and settings are null until then.
 */
package com.alravik.android.news.ui.presenters;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alravik.android.ads.AdUtility;
import com.alravik.android.news.R;
import com.alravik.android.news.entities.appconfig.AlertTag;
import com.alravik.android.news.entities.appconfig.ApplicationConfiguration;
import com.alravik.android.news.entities.settings.Action;
import com.alravik.android.news.entities.settings.ActionItem;
import com.alravik.android.news.entities.settings.ActivityItem;
import com.alravik.android.news.entities.settings.AlertsSwitchPreference;
import com.alravik.android.news.entities.settings.BooleanPreference;
import com.alravik.android.news.entities.settings.CheckBoxPreference;
import com.alravik.android.news.entities.settings.EditTextPreference;
import com.alravik.android.news.entities.settings.LawyereseItem;
import com.alravik.android.news.entities.settings.ListPreference;
import com.alravik.android.news.entities.settings.PrefId;
import com.alravik.android.news.entities.settings.PrefType;
import com.alravik.android.news.entities.settings.PreferenceCollection;
import com.alravik.android.news.entities.settings.PreferenceElement;
import com.alravik.android.news.entities.settings.PreferenceScreen;
import com.alravik.android.news.entities.settings.Settings;
import com.alravik.android.news.entities.settings.SwitchPreference;
import com.alravik.android.news.entities.settings.TimePreference;
import com.alravik.android.news.ui.view.nav.SettingsView;
import com.alravik.android.news.utils.AlertTagsManager;
import com.alravik.android.news.utils.AlertsHelper;
import com.alravik.android.news.utils.AnalyticsUtility;
import com.alravik.android.news.utils.PreferencesManager;
import com.alravik.android.subscriptions.SubscriptionManager;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class SettingsPresenter {

    /**
     * The view doubles as the Android Context source and, once setView finishes, as the click
     * listener.
     */
    private SettingsView view;
    /**
     * Root screen of the parsed tree. Each loadSettings call replaces it with a freshly parsed
     * copy, so changes made to an earlier tree are not carried over.
     */
    private PreferenceScreen settings = null;
    /**
     * Same object as view, assigned at the end of setView. Until then every forwarding on* method
     * would hit a null listener.
     */
    private SettingsClickListener listener;
    /**
     * Assigned only in setView, to false, so the meter-reset and clear-viewed-articles entries
     * resolve to hidden in the subscription observer.
     */
    private boolean debugMetered;
    /**
     * Id of a preference to open on the next load. loadSettings reads it only once and then clears
     * it.
     */
    private String target;
    private ApplicationConfiguration appConfig;

    /**
     * Call this before setView, because the target is read only while setView is loading the
     * settings.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * The configuration must be read before loadSettings, because filterPreferenceScreens reads
     * appConfig.
     */
    public void setView(SettingsView view) {
        this.view = view;
        this.appConfig = ApplicationConfiguration.getAppConfig(view.getContext().getApplicationContext());
        this.debugMetered = false;
        loadSettings();
        listener = view;
    }

    /**
     * Order matters here: parse, inject alert switches, load stored values, apply visibility
     * rules, attach observers, publish to the view, then handle any target.
     */
    private void loadSettings() {

        try {
            // Each call parses a new tree from the raw resource, replacing the previous root.
            settings = Settings.parsePreferenceStructure(
                    view.getContext().getResources().openRawResource(R.raw.settings_config));

            // The alert tag switches are added before settings.load is called, so they are already
            // in the tree at that point.
            getNotificationPreferences();

            settings.load(view.getContext());
            filterPreferenceScreens(settings);
            initLiveData();

            // The view is given data only when the flattened list has at least one element.
            if (settings != null) {
                if (!settings.getFlatPreferences().isEmpty()) {

                    view.setData(settings.getFlatPreferences());
                }
            }

            if (target != null) {
                PreferenceElement item = settings.findPreference(target);
                // Cleared before it is used, so a later reload does not navigate to the same entry
                // again.
                target = null;
                // Navigation happens only when both the entry and its containing screen are
                // visible. An entry hidden by the rules above is silently ignored.
                if (item != null && item.getVisibility()) {
                    PreferenceScreen screen = settings.findContainingScreen(item);
                    if (screen != null && screen.getVisibility()) {
                        // Tabbed screens are shown through a different view method than plain
                        // screens.
                        if (screen.getTypeId() == PrefType.TABBED_PREFERENCE_SCREEN) {
                            view.setSelectedTabbedScreen(screen.getFlatPreferences());
                        } else {
                            view.setSelectedScreen(screen.getFlatPreferences());
                        }

                        // When the target is itself an Action, its effect runs right after its
                        // screen is shown, through resolveAction.
                        if (item instanceof Action) {
                            resolveAction((Action) item);
                        }
                    }
                }
            }


        } catch (IOException e) {
            // The failure is only printed. If parsing throws, settings keeps its previous value,
            // which is null on the first load, and the view receives no data.
            e.printStackTrace();
        }
    }

    /**
     * Applies the visibility rules that depend only on configuration and debug flags, as opposed
     * to the live subscription state handled in initLiveData.
     */
    private void filterPreferenceScreens(PreferenceScreen settings) {

        Context context = view.getContext();

        //filter out account management settings if no registration
        PreferenceElement accountManagementPreference = settings.findPreference(PrefId.ACCOUNT_MANAGEMENT);
        // The account management screen is shown only while registration is active.
        accountManagementPreference.setVisibility(SubscriptionManager.isRegistrationActive());

        PreferenceElement testOptionsPreference = settings.findPreference(PrefId.TEST_OPTIONS);
        // Test options appear only when debug settings have been enabled in stored preferences.
        testOptionsPreference.setVisibility(PreferencesManager.getDebugSettingsEnabled(context.getApplicationContext()));

        // Exactly one of the two feedback entries is hidden. With enhanced feedback enabled,
        // EMAIL_SUPPORT is hidden; otherwise FEEDBACK is hidden.
        PreferenceElement feedbackPreference = settings.findPreference(
                (appConfig.isEnhancedUserFeedbackEnabled() ? PrefId.EMAIL_SUPPORT : PrefId.FEEDBACK)
        );
        if (feedbackPreference != null) {
            feedbackPreference.setVisibility(false);
        }

        if (!appConfig.isFollowTopicsEnabled()) {
            // The cast requires the NOTIFICATIONS element to be a PreferenceScreen.
            PreferenceScreen notifications = (PreferenceScreen) settings.findPreference(PrefId.NOTIFICATIONS);
            PreferenceElement topics = notifications.findPreference(PrefId.FOLLOW_TOPICS_CATEGORY);
            topics.setVisibility(false);
            notifications.notifyUpdated();
        }

        // The do-not-sell entry under ABOUT is shown only when the OneTrust flag in the
        // configuration is on.
        if (!appConfig.isOneTrustEnabled()) {
            PreferenceScreen screen = (PreferenceScreen) settings.findPreference(PrefId.ABOUT);
            PreferenceElement doNotSell = screen.findPreference(PrefId.DO_NOT_SELL);
            doNotSell.setVisibility(false);
            screen.notifyUpdated();
        }

        // The root is notified last, after the nested screens it contains have been updated.
        settings.notifyUpdated();
    }

    /**
     * Handles three groups of entries: login, subscription, and ad-free. Each group is either
     * hidden outright or kept current by an Observer tied to the view's context. The context is
     * cast to LifecycleOwner, so it must be one, and LiveData drops each observer when that
     * lifecycle is destroyed.
     */
    private void initLiveData() {

        //account management
        PreferenceScreen accountManagement = (PreferenceScreen) settings.findPreference(PrefId.ACCOUNT_MANAGEMENT);
        // Without registration, every login-related entry is hidden, including CREATE_ACCOUNT,
        // which is searched from the root rather than inside the account screen.
        if (!SubscriptionManager.isRegistrationActive()) {

            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGIN).setVisibility(false);
            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGOUT).setVisibility(false);
            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_CREATE_ACCOUNT).setVisibility(false);

            accountManagement.notifyUpdated();

            settings.findPreference(PrefId.CREATE_ACCOUNT).setVisibility(false);
            accountManagement.notifyUpdated();

        } else {
            LiveData<Boolean> loggedInLiveData =
                    SubscriptionManager.getLoggedInLiveData();
            // Runs on each login-state emission. When loggedIn is true, only logout is shown; when
            // it is false, login and both create-account entries are shown and logout is hidden.
            Observer<Boolean> observer = loggedIn -> {

                accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGIN).setVisibility(!loggedIn);
                accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_LOGOUT).setVisibility(loggedIn);
                accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_CREATE_ACCOUNT).setVisibility(!loggedIn);

                settings.findPreference(PrefId.CREATE_ACCOUNT).setVisibility(!loggedIn);
                accountManagement.notifyUpdated();

                settings.notifyUpdated();

                // The view is notified and then given the flattened list again, so it reflects the
                // new visibility on every emission.
                view.notifyDataSetChanged();

                if (settings != null) {
                    if (!settings.getFlatPreferences().isEmpty()) {
                        view.setData(settings.getFlatPreferences());
                    }
                }

            };

            loggedInLiveData.observe((LifecycleOwner) view.getContext(), observer);
        }

        // Without access control, all four subscription entries are hidden and no observer is
        // attached.
        if (!SubscriptionManager.isAccessControlActive()) {

            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_SUBSCRIBE).setVisibility(false);
            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_UNSUBSCRIBE).setVisibility(false);
            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_RESET_METER_COUNT).setVisibility(false);
            accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_CLEAR_VIEWED_ARTICLES).setVisibility(false);

            accountManagement.notifyUpdated();

        } else {

            LiveData<Boolean> hasSubscriptionAccessLiveData = SubscriptionManager.getHasSubscriptionAccessLiveData();
            Observer<Boolean> observer = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean hasSubscriptionAccess) {
                    // Subscribe shows only when the user lacks subscription access. Unsubscribe is
                    // hidden in both branches.
                    accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_SUBSCRIBE).setVisibility(!hasSubscriptionAccess);
                    accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_UNSUBSCRIBE).setVisibility(false);
                    // These two entries need both debugMetered and no access. For example,
                    // debugMetered false with no access gives false && true, so they stay hidden.
                    accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_RESET_METER_COUNT).setVisibility(debugMetered && !hasSubscriptionAccess);
                    accountManagement.findPreference(PrefId.ACCOUNT_MANAGEMENT_CLEAR_VIEWED_ARTICLES).setVisibility(debugMetered && !hasSubscriptionAccess);

                    accountManagement.notifyUpdated();
                    SettingsPresenter.this.view.notifyDataSetChanged();
                }
            };

            hasSubscriptionAccessLiveData.observe((LifecycleOwner) view.getContext(), observer);
        }

        //ad free management: hidden unless the feature is purchasable or already accessible
        boolean isAdFreePurchaseable = SubscriptionManager.isFeaturePurchaseable("ad_free");
        boolean isAdFreeFeatureAccess = SubscriptionManager.hasFeatureAccess(view.getContext(), "ad_free");

        // Ad-free counts as enabled when it can be bought or the user already has it.
        boolean adFreeEnabled = (isAdFreePurchaseable || isAdFreeFeatureAccess);

        boolean isHasPromptsEnabled = ApplicationConfiguration.getAppConfig(view.getContext()).getAdFreePromptConfig().arePromptsEnabled();
        boolean hasAdFreeFeatureAccess = SubscriptionManager.hasFeatureAccess(view.getContext(), "ad_free");
        // Prompts must also be on unless the user already has access. For example, purchasable
        // true, no access, prompts off gives true && (false || false), so all four ad-free entries
        // are hidden.
        boolean adPromptsAccessible =  adFreeEnabled && (isHasPromptsEnabled || hasAdFreeFeatureAccess);

        if (!adPromptsAccessible) {

            accountManagement.findPreference(PrefId.AD_FREE_SUBSCRIBE).setVisibility(false);
            accountManagement.findPreference(PrefId.AD_FREE_UNSUBSCRIBE).setVisibility(false);
            accountManagement.findPreference(PrefId.AD_FREE_ACCESS_ACTIVE).setVisibility(false);
            accountManagement.findPreference(PrefId.AD_FREE_MANAGE_SUBSCRIPTIONS).setVisibility(false);

            accountManagement.notifyUpdated();
        } else {

            LiveData<Boolean> adFreeFeatureAccessLiveData = SubscriptionManager.getFeatureAccessLiveData("ad_free");
            Observer<Boolean> observer = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean featureAccess) {
                    // With access, subscribe is hidden and the active and manage entries are
                    // shown; without access, the reverse. Unsubscribe is always hidden.
                    accountManagement.findPreference(PrefId.AD_FREE_SUBSCRIBE).setVisibility(!featureAccess);
                    accountManagement.findPreference(PrefId.AD_FREE_UNSUBSCRIBE).setVisibility(false);
                    PreferenceElement adFreeActive = accountManagement.findPreference(PrefId.AD_FREE_ACCESS_ACTIVE);
                    PreferenceElement adFreeManageSubs = accountManagement.findPreference(PrefId.AD_FREE_MANAGE_SUBSCRIPTIONS);
                    // The active and manage entries are toggled only when both are found in the
                    // account screen.
                    if (adFreeActive != null && adFreeManageSubs != null) {
                        adFreeActive.setVisibility(featureAccess);
                        adFreeManageSubs.setVisibility(featureAccess);
                    }
                    accountManagement.notifyUpdated();
                    SettingsPresenter.this.view.notifyDataSetChanged();
                }
            };
            // When no LiveData is returned, no observer is attached, and the four entries keep the
            // visibility they had after loading.
            if (adFreeFeatureAccessLiveData!= null){
                adFreeFeatureAccessLiveData.observe((LifecycleOwner) view.getContext(), observer);
            }
        }

    }

    /**
     * Forwards to the listener, which is the view assigned in setView.
     */
    public void onPreferenceItemClick(int position, PreferenceElement item) {
        listener.onPreferenceItemClick(position, item);
    }

    /**
     * Opening HELP refreshes its subscription-support entry first. The item is then cast, so
     * callers must pass a PreferenceScreen.
     */
    public List<PreferenceElement> getPreferenceList(int position, PreferenceElement item) {

        switch (item.getId()) {
            case HELP:
                updateHelpPreferences();
                break;
        }

        PreferenceScreen nextScreen = (PreferenceScreen) item;

        return nextScreen.getFlatPreferences();
    }

    /**
     * Looks only at the root's direct children and stops at the first id match. It returns null
     * when the id is absent or when the matching element is not a PreferenceScreen.
     */
    private PreferenceScreen getPreferenceScreen(PrefId screenId) {
        PreferenceScreen screen = null;

        if (!settings.getPreferences().isEmpty()) {
            for (PreferenceElement p : settings.getPreferences()) {
                if (p.getId() == screenId) {
                    if (p instanceof PreferenceScreen) {
                        screen = (PreferenceScreen) p;
                    }
                    break;
                }
            }
        }
        return screen;
    }


    /**
     * Recomputed each time HELP is opened, so the entry follows the current access-control state.
     */
    private void updateHelpPreferences() {
        //show subscription support only when access control is active
        PreferenceScreen help = (PreferenceScreen) settings.findPreference(PrefId.HELP);
        PreferenceElement subSupportPreference = help.findPreference(PrefId.SUBSCRIPTION_SUPPORT);
        subSupportPreference.setVisibility(SubscriptionManager.isAccessControlActive());
        help.notifyUpdated();
    }

    /**
     * The subscribe dialog is shown only when access control is active and the user has no
     * subscription access.
     */
    public void showAbandonSubscribeDialog() {
        if (SubscriptionManager.isAccessControlActive() && !SubscriptionManager.hasSubscriptionAccess(view.getContext())) {
            view.showSubscribeDialog();
        }
    }

    /**
     * Mutates the freshly parsed tree. It sets the wear category's visibility and appends an alert
     * switch for each alert tag to the notifications category.
     */
    private void getNotificationPreferences() {

        if (settings != null) {
            if (!settings.getPreferences().isEmpty()) {

                // The wear category is shown only after wear onboarding has been acknowledged.
                boolean isWearFeatureOn = PreferencesManager.getOnBoardingWearAcknowledged(view.getContext().getApplicationContext());
                PreferenceElement wearPrefCategory = settings.findPreference(PrefId.WEAR_CATEGORY);

                wearPrefCategory.setVisibility(isWearFeatureOn);

                Map<String, ? extends AlertTag> tags = AlertTagsManager.getAllAlertTags(view.getContext());

                // Load alert tags
                PreferenceScreen type = getPreferenceScreen(PrefId.NOTIFICATIONS);

                // Scans only the notifications screen's direct children. Only a child with id
                // NOTIFICATIONS_CATEGORY that is a PreferenceCollection receives the switches.
                for (PreferenceElement p : type.getPreferences()) {
                    if (p.getId() == PrefId.NOTIFICATIONS_CATEGORY) {
                        if (p instanceof PreferenceCollection) {
                            PreferenceCollection pc = (PreferenceCollection) p;

                            for (AlertTag tag : tags.values()) {

                                // The tag's pref key is passed both as the key and as the last
                                // constructor argument. resolveSwitchPreference later uses this
                                // key to find the tag again.
                                AlertsSwitchPreference pref = new AlertsSwitchPreference(tag.getPrefKey(), tag.getName(), tag.getDescription(), tag.getPrefKey());

                                pc.getPreferences().add(pref);
                            }

                            pc.notifyUpdated();
                        }
                    }
                }

                type.notifyUpdated();
            }
        }
    }

    /**
     * Returns the position, in the notifications screen's flattened list, of the TimePreference
     * whose id matches. For example, if that entry sits third in the list, the result is 2. It
     * returns -1 when there is no match or the screen is not at the root.
     */
    public int getNotificationAdapterPosition(PreferenceElement preference) {

        PreferenceScreen screen = getPreferenceScreen(PrefId.NOTIFICATIONS);
        if (screen != null) {
            for (int index = 0; index < screen.getFlatPreferences().size(); index++) {
                PreferenceElement p = screen.getFlatPreferences().get(index);

                if (p instanceof TimePreference) {
                    if (preference.getId() == p.getId()) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * True as soon as any BooleanPreference directly inside the notifications category holds true.
     * It returns false when the category is missing or not a PreferenceCollection.
     */
    public boolean isAtLeastOneNotificationOn() {
        PreferenceElement item = settings.findPreference(PrefId.NOTIFICATIONS_CATEGORY);

        if (item instanceof PreferenceCollection) {
            for (PreferenceElement p : ((PreferenceCollection) item).getPreferences()) {
                if (p instanceof BooleanPreference) {
                    if (((BooleanPreference) p).getValue()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wear time entries depend only on the WEAR_TIME switch. Other time entries need at least one
     * notification on and QUIET_TIME checked. For example, quiet time checked but every alert off
     * gives false.
     */
    public boolean isTimePreferenceEnabled(PreferenceElement item) {

        if (isWearNotificationTimePreference(item.getId())) {
            PreferenceScreen screen = getPreferenceScreen(PrefId.NOTIFICATIONS);
            SwitchPreference pref = (SwitchPreference) screen.findPreference(PrefId.WEAR_TIME);
            return pref.getValue();
        } else {
            return isAtLeastOneNotificationOn() &&
                    ((CheckBoxPreference) getPreferenceScreen(PrefId.NOTIFICATIONS).findPreference(PrefId.QUIET_TIME)).getValue();
        }
    }

    /**
     * This method and the forwarders below it pass the event unchanged to the listener set in
     * setView.
     */
    public void onCheckBoxPreferenceClicked(CheckBoxPreference preference) {
        listener.onCheckBoxPreferenceClicked(preference);
    }

    public void onSwitchPreferenceClicked(SwitchPreference preference) {
        listener.onSwitchPreferenceClicked(preference);
    }

    public void onListPreferenceClicked(ListPreference preference, int index) {
        listener.onListPreferenceClicked(preference, index);
    }

    public void onEditTextPreferenceClicked(PreferenceElement preference, int index) {
        listener.onEditTextPreferenceClicked(preference, index);
    }

    public void onActionItemClicked(ActionItem preference) {
        listener.onActionItemClicked(preference);
    }

    public void onActivityItemClicked(PreferenceElement preference) {
        listener.onActivityItemClicked(preference);
    }

    public void onLawyereseItemClicked(PreferenceElement preference) {
        listener.onLawyereseItemClicked(preference);
    }

    public void onTimePreferenceClicked(PreferenceElement preference) {
        listener.onTimePreferenceClicked(preference);
    }

    /**
     * Dispatches on the runtime type, checking ActivityItem first. An Action matching none of the
     * three types does nothing.
     */
    public void resolveAction(Action item) {
        if (item instanceof ActivityItem) {
            view.startActivityItem(item);
        } else if (item instanceof ActionItem) {
            resolveActionItem((ActionItem) item);
        } else if (item instanceof LawyereseItem) {
            LawyereseItem legalItem = (LawyereseItem) item;
            view.onLawyereseButtonClick(legalItem.getTitle(), legalItem.getUrl());
        }
    }

    /**
     * Ids without a case here do nothing. Some view calls get the application context rather than
     * the view's own context.
     */
    public void resolveActionItem(ActionItem item) {
        Context context = view.getContext().getApplicationContext();
        switch (item.getId()) {

            case SAVED_ARTICLES:
                view.showSavedArticlesView();
                break;

            case EMAIL_SUPPORT:
                view.startEmailSupport();
                break;

            case TWITTER_SUPPORT:
                view.startTwitterSupport(context);
                break;

            case REVIEW_APP:
                view.startReviewApp(context);
                break;

            case CLEAR_CACHE:
                view.startClearCache(context);
                break;

            case AD_FREE_SUBSCRIBE:
                startAdFreeSubscribe();
                break;

            case AD_FREE_UNSUBSCRIBE:
                startAdFreeUnsubscribe();
                break;

            case AD_FREE_MANAGE_SUBSCRIPTIONS:
                startAdFreeManageSubscriptions();
                break;

            case ACCOUNT_MANAGEMENT_LOGIN:
                view.startAccountManagementLogin();
                break;

            case ACCOUNT_MANAGEMENT_LOGOUT:
                startAccountManagementLogout();
                break;

            case ACCOUNT_MANAGEMENT_SUBSCRIBE:
                startAccountManagementSubscribe(false);
                break;

            case ACCOUNT_MANAGEMENT_UNSUBSCRIBE:
                startAccountManagementUnsubscribe();
                break;

            case ACCOUNT_MANAGEMENT_CREATE_ACCOUNT:
            // Both create-account ids open the same flow.
            case CREATE_ACCOUNT:
                view.startAccountManagementCreateAccount();
                break;

            case ACCOUNT_MANAGEMENT_RESET_METER_COUNT:
                view.resetMeterCount();
                break;

            case ACCOUNT_MANAGEMENT_CLEAR_VIEWED_ARTICLES:
                view.clearViewedArticles();
                break;

            case ACCESSIBILITY_ENABLE:
                view.launchAccessibleSettings();
                break;

            case DO_NOT_SELL:
                view.startDoNotSell();
                break;
        }
    }

    public void resolveCheckBoxPreference(CheckBoxPreference preference) {
        Context context = view.getContext().getApplicationContext();

        // Night mode sets the app-wide default mode and then recreates the activity so the new
        // theme takes effect.
        if (PrefId.NIGHT_MODE_PREFERENCE == preference.getId()) {
            if (preference.getValue()) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                AnalyticsUtility.trackSettingsNightmode(true, context);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                AnalyticsUtility.trackSettingsNightmode(false, context);
            }

            view.recreateActivity();

        } else if (PrefId.QUIET_TIME == preference.getId()) {
            // Read before registering the callback, because UAirship.shared may invoke
            // onAirshipReady later.
            boolean isChecked = preference.getValue();

            UAirship.shared(new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {

                    airship.getPushManager().setQuietTimeEnabled(isChecked);
                }
            });

            view.notifyDataSetChanged();
            // The tracked label is the omniture key followed by "|on|toggle" or "|off".
            AnalyticsUtility.trackAction(preference.getOmnitureKey() + "|" + (isChecked ? "on|toggle" : "off"), context);
        }
    }

    public void showNightModeDialog() {
        view.showNightModeConfirmDialog();
    }

    /**
     * Sets the night-mode checkbox back to false. It does nothing when NIGHT_MODE is not a screen
     * at the root.
     */
    public void updateNightModePreference() {
        PreferenceScreen screen = getPreferenceScreen(PrefId.NIGHT_MODE);
        if (screen != null) {
            BooleanPreference pref = (BooleanPreference) screen.findPreference(PrefId.NIGHT_MODE_PREFERENCE);
            pref.setValue(false);
            screen.notifyUpdated();
        }
    }


    /**
     * Only these two ids count as wear time preferences; every other time entry falls to the
     * quiet-time rule.
     */
    private boolean isWearNotificationTimePreference(PrefId id) {
        return PrefId.WEAR_MORNING_TREND_TIME == id ||
                PrefId.WEAR_AFTERNOON_TREND_TIME == id;
    }

    /**
     * Only switches whose key is an alert pref key are handled. The view is refreshed even when no
     * tag matches that key.
     */
    public void resolveSwitchPreference(SwitchPreference preference) {

        String key = preference.getKey();

        if (AlertTagsManager.isAlertPrefKey(key, view.getContext())) {

            AlertTag tag = AlertTagsManager.getAlertTagByPrefKey(key, view.getContext());
            if (tag != null) {
                AlertsHelper.toggleTag(tag, preference.getValue(), view.getContext());
            }
            view.notifyDataSetChanged();
        }
    }

    public void resolveActivityItem(PreferenceElement item) {
        view.startActivityItem(item);
    }

    public void resolveLawyereseItem(PreferenceElement item) {
        // The cast requires the item to be a LawyereseItem.
        view.onLawyereseButtonClick(item.getTitle(), ((LawyereseItem) item).getUrl());
    }

    public void resolveListItem(ListPreference preference, int index) {
        view.showSingleSelectorDialog(preference, index);
    }


    public void resolveTimePreference(PreferenceElement item) {
        view.showTimePickerDialog(item);
    }


    public void resolveEditItem(PreferenceElement preference, int index) {
        view.showEditItemDialog(preference, index);
    }

    private void startAccountManagementLogout() {
        // The toast is shown right after logout is called, without waiting for any result.
        SubscriptionManager.logout();
        Toast.makeText(view.getContext(), "Logged Out", Toast.LENGTH_LONG).show();
    }

    /**
     * The abandon flag is passed through unchanged. The action-item path always passes false.
     */
    public void startAccountManagementSubscribe(boolean abandon) {
        view.startAccountManagementSubscribe(abandon);
    }

    private void startAccountManagementUnsubscribe() {
        view.startAccountManagementUnsubscribe();
        Toast.makeText(view.getContext(), "Unsubscribed", Toast.LENGTH_LONG).show();
    }

    private void startAdFreeSubscribe() {
        view.startAdFreeSubscribe();
    }

    private void startAdFreeUnsubscribe() {
        view.startAdFreeUnsubscribe();
        Toast.makeText(view.getContext(), "Unsubscribed", Toast.LENGTH_LONG).show();
    }

    private void startAdFreeManageSubscriptions() {
        view.launchPlayStoreListing();
    }

    /**
     * The new index is stored first, so every case below reads the newly chosen value through
     * getValue. Ids without a case are only stored.
     */
    public void onListPreferenceChanged(ListPreference preference, int newIndex) {

        PrefId prefId = preference.getId();

        preference.setValue(view.getContext(), newIndex);

        Context context = view.getContext();

        switch (prefId) {
            case WEATHER_TEMP:
                AnalyticsUtility.trackAction(preference.getOmnitureKey(), view.getContext());
                break;
            case AD_SERVER_INSTANCE:
                AdUtility.setAdServerInstance(preference.getValue());
                break;

            case A9_DEV_MODE:
                // A9 dev mode is turned on only when the chosen value equals PreferencesManager's
                // "on" value.
                AdUtility.setA9devMode(context, PreferencesManager.getOnValue().equals(preference.getValue()));
                break;

            case BC_TILE:
                AdUtility.setBcTileEnabled(context, preference.getValue());
                break;
            case USE_DEV_CDN_APP_CONFIG:
                PreferencesManager.setUseDevCdnAppConfig(context, preference.getValue());
                break;
        }
    }

    /**
     * Runs once UAirship is ready, possibly after this method returns. It replaces one end of the
     * stored quiet-time interval and keeps the other. For example, an interval of 22:00–07:00 with
     * "from" changed to 23:00 becomes 23:00–07:00.
     */
    public void onTimePreferenceChanged(final TimePreference preference) {
        UAirship.shared(new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship airship) {

                PushManager pushManager = airship.getPushManager();
                PrefId prefId = preference.getId();

                // interval[0] is the quiet time start, interval[1] the end
                if (PrefId.QUIET_FROM_TIME == prefId) {
                    Date[] interval = pushManager.getQuietTimeInterval();
                    interval[0] = new Date(preference.getValue().getTimeInMillis());
                    pushManager.setQuietTimeInterval(interval[0], interval[1]);

                } else if (PrefId.QUIET_TO_TIME == prefId) {
                    Date[] interval = pushManager.getQuietTimeInterval();
                    interval[1] = new Date(preference.getValue().getTimeInMillis());
                    pushManager.setQuietTimeInterval(interval[0], interval[1]);
                }
            }
        });
    }

    /**
     * VIEW_ASSET opens a standalone news activity with the entered text. CONTENT_ACCESS_NAMESPACE
     * stores the text, or the preference's default when the text is empty.
     */
    public void onEditItemSelection(String selection, PreferenceElement item) {
        if (PrefId.VIEW_ASSET == item.getId()) {
            view.launchActivityStandaloneNews(selection);
        } else if (PrefId.CONTENT_ACCESS_NAMESPACE == item.getId()) {
            if (!selection.isEmpty()) {
                ((EditTextPreference) item).setValue(view.getContext(), selection);
            } else {
                ((EditTextPreference) item).setValue(view.getContext(), ((EditTextPreference) item).getDefaultValue());
            }
        }
    }

    /**
     * SettingsView can be assigned to this type, since setView stores the view as the listener.
     * The view receives every click that the presenter forwards.
     */
    public interface SettingsClickListener {

        void onPreferenceItemClick(int position, PreferenceElement item);

        void onCheckBoxPreferenceClicked(CheckBoxPreference preference);

        void onSwitchPreferenceClicked(SwitchPreference preference);

        void onListPreferenceClicked(ListPreference preference, int position);

        void onEditTextPreferenceClicked(PreferenceElement preference, int position);

        void onActionItemClicked(ActionItem preference);

        void onActivityItemClicked(PreferenceElement preference);

        void onLawyereseItemClicked(PreferenceElement preference);

        void onTimePreferenceClicked(PreferenceElement preference);
    }

}
