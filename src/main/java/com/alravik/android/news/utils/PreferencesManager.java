/*
 * Keeps the app's settings, counters and small lists in shared preferences through static calls,
 * each reading or writing fixed keys; the class itself holds no state. A key that was never
 * written reads as a fixed default, so a fresh install sees, for example, night mode off,
 * personalization on and the crossword timer on. Lists are stored as single strings: topics in
 * FollowedTopic's own format, weather locations as JSON, and the rest joined with a comma, the
 * unit separator or a newline. The install date is fixed by whichever of hasEverStarted or
 * getInstallDate runs first.
 */
package com.alravik.android.news.utils;

import android.content.Context;

import com.alravik.android.content.Parser;
import com.alravik.android.content.news.weather.entities.Location;
import com.alravik.android.content.utils.prefs.PreferencesSynchKeeper;
import com.alravik.android.news.entities.topics.FollowedTopic;
import com.alravik.android.utils.GeneralUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Static facade over PreferencesSynchKeeper for the news app's own settings and state; each value
 * is stored under one of the string keys below. A setter and a getter of one value share one key
 * even where their names differ (for example setCoachMarkHomeSeen and hasCoachMarkInHomeSeen).
 * Values the content layer also keeps are handed on to content.utils.prefs.PreferencesManager.
 */
public class PreferencesManager {

	/**
	 * The value list settings store for "on" (A9 dev mode, BC tile, dev CDN app config).
	 */
	private static final String ON_VALUE = "On";

	/**
	 * Each key string is the stored identity of its value, so changing a string leaves what users
	 * already stored under the old one unread.
	 */
	private static final String NIGHT_MODE = "Preferences.NIGHT_MODE";
	private static final String NIGHT_MODE_DIALOG_SEEN = "Preferences.NIGHT_MODE_DIALOG_SEEN";
	private static final String APP_DAY_MODE_ONLY = "Preferences.APP_DAY_MODE_ONLY";
	private static final String THEME = "Preferences.THEME";
	private static final String FIVE_DOT_ZERO_FEATURES = "Preferences.FIVE_DOT_ZERO_FEATURES";
	private static final String CONTENT_DEBUG_INFO = "Preferences.CONTENT_DEBUG_INFO";
	private static final String DEBUG_SETTINGS = "Preferences.DEBUG_SETTINGS";
	private static final String OFFLINE_READING_ON_LAUNCH = "Preferences.OFFLINE_READING_ON_LAUNCH";
	private static final String USE_DEV_CDN_APP_CONFIG = "Preferences.USE_DEV_CDN_APP_CONFIG";
	private static final String URBAN_AIRSHIP_IN_PRODUCTION = "Preferences.URBAN_AIRSHIP_IN_PRODUCTION";
	private static final String UA_CHANNEL_ID = "Preferences.UA_CHANNEL_ID";
	private static final String ADOBE_CLIENT_ID = "Preferences.ADOBE_CLIENT_ID";
	private static final String SCREEN_WIDTH = "Preferences.SCREEN_WIDTH";
	private static final String SCREEN_HEIGHT = "Preferences.SCREEN_HEIGHT";
	/**
	 * A prefix rather than a full key: the permission name is appended, giving one flag per
	 * permission.
	 */
	private static final String PERMISSION_BLOCKED_PREFIX = "Preferences.PERMISSION_BLOCKED.";
	private static final String ONBOARDING_LOCATION_PERMISSION_REQUESTED =
			"Preferences.ONBOARDING_LOCATION_PERMISSION_REQUESTED";
	private static final String ONBOARDING_WEAR_ACKNOWLEDGED = "Preferences.ONBOARDING_WEAR_ACKNOWLEDGED";
	private static final String PERSONALIZE_TEXT = "Preferences.PERSONALIZE_TEXT";
	private static final String PERSONALIZE_PHOTO = "Preferences.PERSONALIZE_PHOTO";
	private static final String PERSONALIZE_VIDEO = "Preferences.PERSONALIZE_VIDEO";

	private static final String HAS_EVER_STARTED = "Preferences.HAS_EVER_STARTED";
	private static final String INSTALL_DATE = "Preferences.INSTALL_DATE";
	private static final String INSTALL_REFERRER = "Preferences.INSTALL_REFERRER";
	private static final String REFERRER_INFO_SENT = "Preferences.REFERRER_INFO_SENT";
	private static final String CURRENT_APP_CODE_VERSION = "Preferences.CURRENT_APP_CODE_VERSION";
	private static final String LAUNCH_COUNTER_ALL_TIME = "Preferences.LAUNCH_COUNTER_ALL_TIME";
	private static final String LAUNCH_COUNTER_SINCE_UPGRADE = "Preferences.LAUNCH_COUNTER_SINCE_UPGRADE";
	private static final String LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE =
			"Preferences.LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE";

	private static final String COMPLETED_FEEDBACK = "Preferences.COMPLETED_FEEDBACK";
	private static final String RATED_OR_LEFT_FEEDBACK = "Preferences.RATED_OR_LEFT_FEEDBACK";
	private static final String FEEDBACK_CONTENT_OFFSET = "Preferences.FEEDBACK_CONTENT_OFFSET";
	private static final String FEEDBACK_RATING_OFFSET = "Preferences.FEEDBACK_RATING_OFFSET";
	private static final String SNACKBAR_DISMISSAL_COUNT = "Preferences.SNACKBAR_DISMISSAL_COUNT";
	/**
	 * Feedback thresholds are multiplied by the offset, so it starts (and resets) at one step.
	 */
	private static final int FEEDBACK_OFFSET_START = 1;

	private static final String AD_FREE_MODAL_SEEN = "Preferences.AD_FREE_MODAL_SEEN";
	private static final String AD_FREE_MODAL_TO_DISPLAY = "Preferences.AD_FREE_MODAL_TO_DISPLAY";
	private static final String AD_FREE_TOAST_TO_DISPLAY = "Preferences.AD_FREE_TOAST_TO_DISPLAY";
	private static final String PRIMARY_AD_FREE_TOAST_COMPLETE = "Preferences.PRIMARY_AD_FREE_TOAST_COMPLETE";
	private static final String SECONDARY_AD_FREE_TOAST_COUNT = "Preferences.SECONDARY_AD_FREE_TOAST_COUNT";
	private static final String SECONDARY_AD_FREE_TOAST_DISMISSALS =
			"Preferences.SECONDARY_AD_FREE_TOAST_DISMISSALS";
	/**
	 * The feature name under which subscriptions store the ad-free purchase.
	 */
	private static final String AD_FREE_FEATURE = "ad_free";

	/**
	 * Package-visible, unlike most keys, so other classes in this package can address the meter's
	 * keys directly.
	 */
	static final String METERED_CONTENT_VIEWS_USED = "Preferences.METERED_CONTENT_VIEWS_USED";
	static final String METERED_CONTENT_COUNTED = "Preferences.METERED_CONTENT_COUNTED";
	static final String PAYWALL_METER_RESET_DATE = "Preferences.PAYWALL_METER_RESET_DATE";
	private static final String METERED_CONTENT_VIEWS_MAX = "Preferences.METERED_CONTENT_VIEWS_MAX";
	private static final String METERED_CONTENT_VIEWS_MAX_LOGGED_IN =
			"Preferences.METERED_CONTENT_VIEWS_MAX_LOGGED_IN";
	/**
	 * Free metered views per month until the app config sets its own limits.
	 */
	public static final int DEFAULT_MAX_METERED_CONTENT_VIEWS = 5;
	public static final int DEFAULT_MAX_METERED_CONTENT_VIEWS_LOGGED_IN = 10;

	private static final String COACH_MARK_HOME_SEEN = "Preferences.COACH_MARK_HOME_SEEN";
	private static final String COACH_MARK_MANAGE_SEEN = "Preferences.COACH_MARK_MANAGE_SEEN";
	private static final String NOTIFICATIONS_MODAL_SEEN = "Preferences.NOTIFICATIONS_MODAL_SEEN";
	private static final String CAUGHT_UP_MODAL_SEEN = "Preferences.CAUGHT_UP_MODAL_SEEN";
	private static final String CAUGHT_UP_FRONT_CARD_SEEN = "Preferences.CAUGHT_UP_FRONT_CARD_SEEN";
	private static final String CAUGHT_UP_FROZEN_TIME = "Preferences.CAUGHT_UP_FROZEN_TIME";
	/**
	 * Holds the frozen ids as one comma-joined string.
	 */
	private static final String CAUGHT_UP_FROZEN_ASSET_IDS = "Preferences.CAUGHT_UP_FROZEN_ASSET_IDS";

	/**
	 * Holds FollowedTopic's serialized list rather than a plain joined string.
	 */
	private static final String FOLLOWED_TOPICS = "Preferences.FOLLOWED_TOPICS";
	private static final String MOST_RECENT_TOPICS_VISIT_TIME = "Preferences.MOST_RECENT_TOPICS_VISIT_TIME";
	private static final String CURRENT_TOPIC_NOTIFICATION = "Preferences.CURRENT_TOPIC_NOTIFICATION";

	private static final String QUIET_TIME_ENABLED = "Preferences.QUIET_TIME_ENABLED";
	private static final String QUIET_TIME_FROM = "Preferences.QUIET_TIME_FROM";
	private static final String QUIET_TIME_TO = "Preferences.QUIET_TIME_TO";

	private static final String RECENT_SEARCHES = "Preferences.RECENT_SEARCHES";
	/**
	 * Searches are kept newest first, and only this many.
	 */
	public static final int MAX_RECENT_SEARCHES = 5;
	/**
	 * Unit separator: search text and targeting URLs never contain it, unlike a comma.
	 */
	private static final String LIST_SEPARATOR = "\u001F";

	/**
	 * Comma-joined site codes.
	 */
	private static final String SELECTED_PUBLICATIONS = "Preferences.SELECTED_PUBLICATIONS";
	private static final String PUBLICATION_SELECTED_ID = "Preferences.PUBLICATION_SELECTED_ID";
	private static final String PUBLICATION_SELECTED_SITE_CODE = "Preferences.PUBLICATION_SELECTED_SITE_CODE";

	private static final String NEWSLETTER_SUBSCRIPTIONS = "Preferences.NEWSLETTER_SUBSCRIPTIONS";
	private static final String NEWSLETTER_EMAIL = "Preferences.NEWSLETTER_EMAIL";

	private static final String SAVED_TARGETING_URLS = "Preferences.SAVED_TARGETING_URLS";
	private static final String SELECTED_TARGETING_URL = "Preferences.SELECTED_TARGETING_URL";
	/**
	 * The targeting QA screen offers this many URL slots.
	 */
	private static final int TARGETING_URL_SLOTS = 3;

	private static final String COACHES_POLL_LEAGUE = "Preferences.COACHES_POLL_LEAGUE";
	private static final String SCORE_FRONT_MODULE_LEAGUE = "Preferences.SCORE_FRONT_MODULE_LEAGUE";

	/**
	 * Each prefix is joined with a puzzle title, so every puzzle's progress sits under its own
	 * three keys.
	 */
	private static final String CROSSWORD_INPUT_PREFIX = "Preferences.CROSSWORD_INPUT.";
	private static final String CROSSWORD_CHEATED_INPUT_PREFIX = "Preferences.CROSSWORD_CHEATED_INPUT.";
	private static final String CROSSWORD_TIMER_PREFIX = "Preferences.CROSSWORD_TIMER.";
	private static final String CROSSWORD_IN_PROGRESS = "Preferences.CROSSWORD_IN_PROGRESS";
	private static final String CROSSWORD_RECENT_PUZZLE = "Preferences.CROSSWORD_RECENT_PUZZLE";
	private static final String CROSSWORD_HINT_TAB = "Preferences.CROSSWORD_HINT_TAB";
	private static final String CROSSWORD_JUMP_TO_NEXT = "Preferences.CROSSWORD_JUMP_TO_NEXT";
	private static final String CROSSWORD_TIMER_ENABLED = "Preferences.CROSSWORD_TIMER_ENABLED";
	private static final String CROSSWORD_SKIP_FILLED = "Preferences.CROSSWORD_SKIP_FILLED";
	private static final String CROSSWORD_SHOW_MISTAKES = "Preferences.CROSSWORD_SHOW_MISTAKES";

	/**
	 * An index into WEATHER_LOCATIONS, which holds a JSON array; LAST_LIVE_WEATHER_LOCATION holds
	 * a single JSON object.
	 */
	private static final String SELECTED_WEATHER_LOCATION = "Preferences.SELECTED_WEATHER_LOCATION";
	private static final String WEATHER_LOCATIONS = "Preferences.WEATHER_LOCATIONS";
	private static final String LAST_LIVE_WEATHER_LOCATION = "Preferences.LAST_LIVE_WEATHER_LOCATION";

	/**
	 * Starts loading the shared preferences in the background, so later reads wait less.
	 */
	public static void init(Context context) {
		PreferencesSynchKeeper.initSharedPreferences(context);
	}

	/*
	 * Values the content layer keeps
	 */
	public static String getLastKnownZip(Context context) {
		// Reads go straight to the content layer's PreferencesManager, so no copy is kept under
		// this class's keys.
		return com.alravik.android.content.utils.prefs.PreferencesManager.getLastKnownZip(context);
	}

	public static double[] getLastKnownLatLongDecoded(Context context) {
		return com.alravik.android.content.utils.prefs.PreferencesManager.getLastKnownLatLongDecoded(context);
	}

	/**
	 * "lat,long", e.g. "40.5,-74.25", or null when no location is stored.
	 */
	public static String getLastKnownLatLongString(Context context) {
		double[] latlong = getLastKnownLatLongDecoded(context);
		return latlong == null ? null : latlong[0] + "," + latlong[1];
	}

	public static int getCurrentOneTrustAuthStatus(Context context) {
		return com.alravik.android.content.utils.prefs.PreferencesManager.getCurrentOneTrustAuthStatus(context);
	}

	public static void setCurrentOneTrustAuthStatus(Context context, int authStatus) {
		com.alravik.android.content.utils.prefs.PreferencesManager.setCurrentOneTrustAuthStatus(context, authStatus);
	}

	/**
	 * Whether the ad-free feature subscription is stored as held (feature "ad_free").
	 */
	public static boolean getAdFreeUserSubscription(Context context) {
		return com.alravik.android.content.utils.prefs.PreferencesManager.getFeatureSubscription(context, AD_FREE_FEATURE);
	}

	/*
	 * Display and debug settings
	 */
	public static boolean getNightModeEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NIGHT_MODE, false);
	}

	public static void setNightModeEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, NIGHT_MODE, enabled);
	}

	public static boolean hasNightmodeDialogBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NIGHT_MODE_DIALOG_SEEN, false);
	}

	public static void setNightmodeDialogModalSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, NIGHT_MODE_DIALOG_SEEN, seen);
	}

	public static boolean getAppDayModeOnly(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, APP_DAY_MODE_ONLY, false);
	}

	/**
	 * The name of a Themes constant, or null when none has been chosen.
	 */
	public static String getThemeString(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, THEME);
	}

	public static boolean areFiveDotZeroFeaturesEnabled(Context context) {
		// Defaults to true, so these features are on until the setting is stored as off.
		return PreferencesSynchKeeper.getBooleanPreference(context, FIVE_DOT_ZERO_FEATURES, true);
	}

	public static boolean getContentDebugInfoEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CONTENT_DEBUG_INFO, false);
	}

	public static boolean getDebugSettingsEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, DEBUG_SETTINGS, false);
	}

	public static boolean getOfflineReadingOnLaunch(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, OFFLINE_READING_ON_LAUNCH, false);
	}

	/**
	 * Lets code outside the class compare a stored setting against the same text
	 * setUseDevCdnAppConfig tests for.
	 */
	public static String getOnValue() {
		return ON_VALUE;
	}

	/**
	 * Stores whether the dev CDN app config is on, from the value its list setting stored.
	 */
	public static void setUseDevCdnAppConfig(Context context, String value) {
		// ON_VALUE.equals(value) takes a null value as false instead of throwing. Any other text,
		// "on" or "Off" included, also stores false.
		PreferencesSynchKeeper.setBooleanPreference(context, USE_DEV_CDN_APP_CONFIG, ON_VALUE.equals(value));
	}

	public static boolean getIsUrbanAirshipInProduction(Context context) {
		// Defaults to true: production until stored otherwise.
		return PreferencesSynchKeeper.getBooleanPreference(context, URBAN_AIRSHIP_IN_PRODUCTION, true);
	}

	public static void setUaChannelId(Context context, String channelId) {
		PreferencesSynchKeeper.setStringPreference(context, UA_CHANNEL_ID, channelId);
	}

	public static void setAdobeClientId(Context context, String clientId) {
		PreferencesSynchKeeper.setStringPreference(context, ADOBE_CLIENT_ID, clientId);
	}

	public static void setScreenSize(Context context, int width, int height) {
		// Width and height are written as two separate keys, one after the other.
		PreferencesSynchKeeper.setIntPreference(context, SCREEN_WIDTH, width);
		PreferencesSynchKeeper.setIntPreference(context, SCREEN_HEIGHT, height);
	}

	public static boolean getPermissionBlocked(Context context, String permission) {
		// Example key: "Preferences.PERMISSION_BLOCKED." followed by the full permission name,
		// such as android.permission.ACCESS_COARSE_LOCATION.
		return PreferencesSynchKeeper.getBooleanPreference(context, PERMISSION_BLOCKED_PREFIX + permission, false);
	}

	public static void setPermissionBlocked(Context context, String permission, boolean blocked) {
		PreferencesSynchKeeper.setBooleanPreference(context, PERMISSION_BLOCKED_PREFIX + permission, blocked);
	}

	public static void setOnBoardingLocationPermissionRequested(Context context, boolean requested) {
		PreferencesSynchKeeper.setBooleanPreference(context, ONBOARDING_LOCATION_PERMISSION_REQUESTED, requested);
	}

	public static boolean getOnBoardingLocationPermissionRequested(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, ONBOARDING_LOCATION_PERMISSION_REQUESTED, false);
	}

	public static boolean getOnBoardingWearAcknowledged(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, ONBOARDING_WEAR_ACKNOWLEDGED, false);
	}

	public static void setOnBoardingWearAcknowledged(Context context, boolean acknowledged) {
		PreferencesSynchKeeper.setBooleanPreference(context, ONBOARDING_WEAR_ACKNOWLEDGED, acknowledged);
	}

	public static boolean getPersonalizeText(Context context) {
		// All three personalize flags default to true, so every content type is on until turned
		// off.
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_TEXT, true);
	}

	public static boolean getPersonalizePhoto(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_PHOTO, true);
	}

	public static boolean getPersonalizeVideo(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PERSONALIZE_VIDEO, true);
	}

	/*
	 * Install, launches and upgrades
	 */

	/**
	 * Returns whether the app had started before, and records this start; the first start also
	 * records the install date.
	 */
	public static boolean hasEverStarted(Context context) {
		// Read before writing: the first call sees false, stores true and returns false, and every
		// later call returns true.
		boolean started = PreferencesSynchKeeper.getBooleanPreference(context, HAS_EVER_STARTED, false);
		if (!started) {
			PreferencesSynchKeeper.setBooleanPreference(context, HAS_EVER_STARTED, true);
			// Called only to store the install date if none is stored yet; the returned Calendar
			// is dropped.
			getInstallDate(context);
		}
		return started;
	}

	/**
	 * The first time it is asked for, the install date is taken to be now and stored.
	 */
	public static Calendar getInstallDate(Context context) {
		// Starts at the current time, then is moved to the stored time when one exists.
		Calendar installDate = Calendar.getInstance();
		if (PreferencesSynchKeeper.sharedPreferencesContains(context, INSTALL_DATE)) {
			installDate.setTimeInMillis(PreferencesSynchKeeper.getLongPreference(context, INSTALL_DATE));
		} else {
			// On the first call now is stored and returned, so every later call returns this same
			// moment.
			PreferencesSynchKeeper.setLongPreference(context, INSTALL_DATE, installDate.getTimeInMillis());
		}
		return installDate;
	}

	public static String getInstallReferrer(Context context) {
		// An empty string rather than null when no referrer has been stored.
		return PreferencesSynchKeeper.getStringPreference(context, INSTALL_REFERRER, "");
	}

	public static void setInstallReferrer(Context context, String referrer) {
		PreferencesSynchKeeper.setStringPreference(context, INSTALL_REFERRER, referrer);
	}

	public static boolean hasSentReferrerInfo(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, REFERRER_INFO_SENT, false);
	}

	public static void referrerInfoSent(Context context, boolean sent) {
		PreferencesSynchKeeper.setBooleanPreference(context, REFERRER_INFO_SENT, sent);
	}

	/**
	 * 0 until a version code has been stored.
	 */
	public static int getCurrentAppCodeVersion(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, CURRENT_APP_CODE_VERSION, 0);
	}

	public static void setCurrentAppCodeVersion(Context context, int versionCode) {
		PreferencesSynchKeeper.setIntPreference(context, CURRENT_APP_CODE_VERSION, versionCode);
	}

	private static void increment(Context context, String key) {
		// Read, add one, write back. A key never written counts from 0, so its first increment
		// stores 1.
		PreferencesSynchKeeper.setIntPreference(context, key, PreferencesSynchKeeper.getIntPreference(context, key, 0) + 1);
	}

	public static void incrementLaunchCounterAllTime(Context context) {
		increment(context, LAUNCH_COUNTER_ALL_TIME);
	}

	public static int getAppLaunchCount(Context context) {
		// Reads the same key that incrementLaunchCounterAllTime increases.
		return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_ALL_TIME, 0);
	}

	public static void incrementLaunchCounterSinceUpgrade(Context context) {
		increment(context, LAUNCH_COUNTER_SINCE_UPGRADE);
	}

	public static int getLaunchCounterSinceUpgrade(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE, 0);
	}

	public static void resetLaunchCounterSinceUpgrade(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_UPGRADE, 0);
	}

	public static void incrementLaunchCounterSinceAdFreeMessage(Context context) {
		increment(context, LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE);
	}

	public static void resetLaunchCountSinceAdFreeMessage(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, LAUNCH_COUNTER_SINCE_AD_FREE_MESSAGE, 0);
	}

	/*
	 * Feedback and ratings
	 */
	public static boolean getCompletedFeedback(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, COMPLETED_FEEDBACK, false);
	}

	public static void setCompletedFeedback(Context context, boolean completed) {
		PreferencesSynchKeeper.setBooleanPreference(context, COMPLETED_FEEDBACK, completed);
	}

	public static boolean hasRatedOrLeftFeedback(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, RATED_OR_LEFT_FEEDBACK, false);
	}

	public static void rateOrLeaveFeedback(Context context, boolean done) {
		PreferencesSynchKeeper.setBooleanPreference(context, RATED_OR_LEFT_FEEDBACK, done);
	}

	public static int getFeedbackContentOffset(Context context) {
		// An offset that was never stored reads as FEEDBACK_OFFSET_START (1), not 0.
		return PreferencesSynchKeeper.getIntPreference(context, FEEDBACK_CONTENT_OFFSET, FEEDBACK_OFFSET_START);
	}

	public static void incrementFeedbackContentOffset(Context context) {
		// Goes through the getter so the default applies: a never-stored offset becomes 2 on its
		// first increment.
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_CONTENT_OFFSET, getFeedbackContentOffset(context) + 1);
	}

	public static void resetFeedbackContentOffset(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_CONTENT_OFFSET, FEEDBACK_OFFSET_START);
	}

	public static int getFeedbackRatingOffset(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, FEEDBACK_RATING_OFFSET, FEEDBACK_OFFSET_START);
	}

	public static void incrementFeedbackRatingOffset(Context context) {
		// Same as the content offset: starts from 1 when unset, so the first increment stores 2.
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_RATING_OFFSET, getFeedbackRatingOffset(context) + 1);
	}

	public static void resetFeedbackRatingOffset(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, FEEDBACK_RATING_OFFSET, FEEDBACK_OFFSET_START);
	}

	public static void setSnackbarDismissalCount(Context context, int count) {
		PreferencesSynchKeeper.setIntPreference(context, SNACKBAR_DISMISSAL_COUNT, count);
	}

	/*
	 * Ad-free prompts
	 */
	public static void setAdFreeModalSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_MODAL_SEEN, seen);
	}

	public static boolean hasAdFreeModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_MODAL_SEEN, false);
	}

	public static void setAdFreeModalToDisplay(Context context, boolean display) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_MODAL_TO_DISPLAY, display);
	}

	public static boolean shouldDisplayAdFreeModal(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, AD_FREE_MODAL_TO_DISPLAY, false);
	}

	public static void setAdFreeToastToDisplay(Context context, boolean display) {
		PreferencesSynchKeeper.setBooleanPreference(context, AD_FREE_TOAST_TO_DISPLAY, display);
	}

	public static boolean isPrimaryAdFreeToastComplete(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, PRIMARY_AD_FREE_TOAST_COMPLETE, false);
	}

	public static void setPrimaryAdFreeToastComplete(Context context, boolean complete) {
		PreferencesSynchKeeper.setBooleanPreference(context, PRIMARY_AD_FREE_TOAST_COMPLETE, complete);
	}

	public static int getSecondaryAdFreeToastCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, SECONDARY_AD_FREE_TOAST_COUNT, 0);
	}

	/**
	 * Resets only the secondary toast count; the dismissal count has its own reset in
	 * clearAdFreeToastDismissals.
	 */
	public static void clearAdFreeToastCount(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, SECONDARY_AD_FREE_TOAST_COUNT, 0);
	}

	public static int getSecondaryAdFreeToastDismissalCount(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, SECONDARY_AD_FREE_TOAST_DISMISSALS, 0);
	}

	public static void clearAdFreeToastDismissals(Context context) {
		PreferencesSynchKeeper.setIntPreference(context, SECONDARY_AD_FREE_TOAST_DISMISSALS, 0);
	}

	/*
	 * Paywall meter: metered content views are counted per calendar month
	 */

	/**
	 * The limit set for the user's state, or the default limit until one is set.
	 */
	public static int getMaxMeteredContentViews(Context context, boolean isLoggedIn) {
		// Logged-in and anonymous limits use separate keys and defaults, 10 and 5, until the app
		// config stores others.
		return isLoggedIn
		       ? PreferencesSynchKeeper.getIntPreference(context, METERED_CONTENT_VIEWS_MAX_LOGGED_IN,
		                                                 DEFAULT_MAX_METERED_CONTENT_VIEWS_LOGGED_IN)
		       : PreferencesSynchKeeper.getIntPreference(context, METERED_CONTENT_VIEWS_MAX,
		                                                 DEFAULT_MAX_METERED_CONTENT_VIEWS);
	}

	/**
	 * For the app config to set the monthly limit for logged-in or anonymous users.
	 */
	public static void setMaxMeteredContentViews(Context context, boolean isLoggedIn, int maxViews) {
		// Writes only the limit for the given state and leaves the other as it was.
		PreferencesSynchKeeper.setIntPreference(context,
		                                        isLoggedIn ? METERED_CONTENT_VIEWS_MAX_LOGGED_IN : METERED_CONTENT_VIEWS_MAX,
		                                        maxViews);
	}

	/**
	 * Nothing here checks the month; the count only goes back to 0 through
	 * resetMonthlyPaywallMeter.
	 */
	public static int getUsedMeteredContentViews(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, METERED_CONTENT_VIEWS_USED, 0);
	}

	/**
	 * Counts one metered content view against this month's meter.
	 */
	public static void incrementUsedMeteredContentViews(Context context) {
		// Counts every call. The list of counted content is kept separately by
		// addCountedMeteredContent, and this method does not consult it.
		increment(context, METERED_CONTENT_VIEWS_USED);
	}

	/**
	 * Remembers content counted against this month's meter, so reading it again is not counted.
	 */
	public static void addCountedMeteredContent(Context context, String contentId) {
		// A null id, or one already listed, leaves the list unchanged, so each id is added once.
		if (contentId == null || isCountedMeteredContent(context, contentId)) {
			return;
		}
		String counted = PreferencesSynchKeeper.getStringPreference(context, METERED_CONTENT_COUNTED, "");
		// Each id is appended with a trailing newline: an empty list, then "a1\n", then
		// "a1\nb2\n".
		PreferencesSynchKeeper.setStringPreference(context, METERED_CONTENT_COUNTED, counted + contentId + "\n");
	}

	public static boolean isCountedMeteredContent(Context context, String contentId) {
		// Searches the stored text for the id followed by its newline terminator; a null id is
		// never counted.
		return contentId != null && PreferencesSynchKeeper.getStringPreference(context, METERED_CONTENT_COUNTED, "")
				.contains(contentId + "\n");
	}

	/**
	 * Free views left this month; never below zero.
	 */
	public static int getRemainingMeteredContentViews(Context context, boolean isLoggedIn) {
		// With a limit of 5 and 3 views used, the result is 2. With 7 used the difference is -2,
		// which is returned as 0.
		return Math.max(0, getMaxMeteredContentViews(context, isLoggedIn) - getUsedMeteredContentViews(context));
	}

	/**
	 * The moment the meter is next due to reset, or null before the first reset.
	 */
	public static Calendar getPaywallMeterResetDate(Context context) {
		// Tests for the key first, so a meter that was never reset gives null rather than a read
		// of the missing key.
		if (!PreferencesSynchKeeper.sharedPreferencesContains(context, PAYWALL_METER_RESET_DATE)) {
			return null;
		}
		Calendar resetDate = Calendar.getInstance();
		resetDate.setTimeInMillis(PreferencesSynchKeeper.getLongPreference(context, PAYWALL_METER_RESET_DATE));
		return resetDate;
	}

	/**
	 * Clears this month's used views and sets the next reset to midnight starting the first day of
	 * next month.
	 */
	public static void resetMonthlyPaywallMeter(Context context) {
		Calendar now = Calendar.getInstance();
		// Day 1 of the current month at 00:00 in the default time zone. The constructor takes only
		// year, month and day, so the time of day is dropped.
		Calendar nextReset = new GregorianCalendar(now.get(Calendar.YEAR), now.get(Calendar.MONTH), 1);
		// Adding one month gives the first of the next month and rolls the year when needed: a
		// reset in December yields the first of January of the next year.
		nextReset.add(Calendar.MONTH, 1);
		// Used views go to 0 and the counted ids are removed together, so content read last month
		// can count again.
		PreferencesSynchKeeper.setIntPreference(context, METERED_CONTENT_VIEWS_USED, 0);
		PreferencesSynchKeeper.removeSharedPreference(context, METERED_CONTENT_COUNTED);
		PreferencesSynchKeeper.setLongPreference(context, PAYWALL_METER_RESET_DATE, nextReset.getTimeInMillis());
	}

	/*
	 * Coach marks and modals
	 */
	public static boolean hasCoachMarkInHomeSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, COACH_MARK_HOME_SEEN, false);
	}

	public static void setCoachMarkHomeSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, COACH_MARK_HOME_SEEN, seen);
	}

	public static boolean hasCoachMarkManageSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, COACH_MARK_MANAGE_SEEN, false);
	}

	public static void setCoachMarkManageSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, COACH_MARK_MANAGE_SEEN, seen);
	}

	public static boolean hasNotificationsModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, NOTIFICATIONS_MODAL_SEEN, false);
	}

	public static void setNotificationsModalSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, NOTIFICATIONS_MODAL_SEEN, seen);
	}

	public static void setCaughtUpModalSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, CAUGHT_UP_MODAL_SEEN, seen);
	}

	public static boolean hasCaughtUpModalBeenSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CAUGHT_UP_MODAL_SEEN, false);
	}

	public static boolean hasCaughtUpFrontCardSeen(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CAUGHT_UP_FRONT_CARD_SEEN, false);
	}

	public static void setCaughtUpUserEdFrontCardSeen(Context context, boolean seen) {
		PreferencesSynchKeeper.setBooleanPreference(context, CAUGHT_UP_FRONT_CARD_SEEN, seen);
	}

	/*
	 * Caught up
	 */

	/**
	 * Freezes the caught-up list at now.
	 */
	public static void setCaughtUpFrozenTime(Context context) {
		// Stores the epoch milliseconds from System.currentTimeMillis at the moment of the call.
		PreferencesSynchKeeper.setLongPreference(context, CAUGHT_UP_FROZEN_TIME, System.currentTimeMillis());
	}

	/**
	 * 0 when the caught-up list has never been frozen.
	 */
	public static long getCaughtUpFrozenTime(Context context) {
		return PreferencesSynchKeeper.getLongPreference(context, CAUGHT_UP_FROZEN_TIME, 0L);
	}

	/**
	 * For the caught-up feed to keep the asset ids frozen with it.
	 */
	public static void setCaughtUpFrozenAssetIds(Context context, List<String> assetIds) {
		// Comma-joined, the same separator getCaughtUpFrozenAssetIds splits on.
		PreferencesSynchKeeper.setStringPreference(context, CAUGHT_UP_FROZEN_ASSET_IDS,
		                                           GeneralUtilities.serializeStringList(assetIds, ","));
	}

	public static List<String> getCaughtUpFrozenAssetIds(Context context) {
		return GeneralUtilities.deserializeStringList(
				PreferencesSynchKeeper.getStringPreference(context, CAUGHT_UP_FROZEN_ASSET_IDS), ",");
	}

	/*
	 * Followed topics, kept in the order followed
	 */
	public static List<FollowedTopic> getFollowedTopicsList(Context context) {
		// Parsed in FollowedTopic's own format. The add, remove and edit methods below each read
		// this list, change it and write the whole list back.
		return FollowedTopic.deserializeFollowedTopicList(
				PreferencesSynchKeeper.getStringPreference(context, FOLLOWED_TOPICS));
	}

	private static void setFollowedTopicsList(Context context, List<FollowedTopic> topics) {
		PreferencesSynchKeeper.setStringPreference(context, FOLLOWED_TOPICS, FollowedTopic.serializeFollowedTopicList(topics));
	}

	/**
	 * Follows the topic at the given position (clamped to the list), replacing an entry with the
	 * same id; used to put a removed topic back where it was.
	 */
	public static void addFollowedTopic(Context context, String id, String displayName, int followedStatus, int index) {
		List<FollowedTopic> topics = getFollowedTopicsList(context);
		int existing = indexOfTopic(topics, id);
		// Removing an entry with the same id first keeps ids unique, and the index then counts
		// positions without that entry.
		if (existing >= 0) {
			topics.remove(existing);
		}
		// The position is clamped: with 3 topics, index 7 appends at position 3 and index -2
		// inserts at 0.
		topics.add(Math.max(0, Math.min(index, topics.size())), new FollowedTopic(id, displayName, followedStatus));
		setFollowedTopicsList(context, topics);
	}

	/**
	 * @return the position the topic had, or -1 when it was not followed
	 */
	public static int removeFollowedTopic(Context context, String id) {
		List<FollowedTopic> topics = getFollowedTopicsList(context);
		int index = indexOfTopic(topics, id);
		// Writes back only when something was removed, so an unknown id leaves storage untouched.
		if (index >= 0) {
			topics.remove(index);
			setFollowedTopicsList(context, topics);
		}
		return index;
	}

	public static void editFollowedTopicStatus(Context context, String id, int followedStatus) {
		List<FollowedTopic> topics = getFollowedTopicsList(context);
		int index = indexOfTopic(topics, id);
		if (index >= 0) {
			// Changes the status on the parsed object, then writes the whole list back; an unknown
			// id writes nothing.
			topics.get(index).setFollowedStatus(followedStatus);
			setFollowedTopicsList(context, topics);
		}
	}

	private static int indexOfTopic(List<FollowedTopic> topics, String id) {
		for (int i = 0; i < topics.size(); i++) {
			// Topics with a null id never match, a null id argument never matches, and the first
			// match wins.
			if (topics.get(i).getId() != null && topics.get(i).getId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The followed topics' names, comma separated; empty with none followed.
	 */
	public static String getTopicsFollowed(Context context) {
		List<String> names = new ArrayList<>();
		for (FollowedTopic topic : getFollowedTopicsList(context)) {
			names.add(topic.getDisplayName());
		}
		// Joined with commas in followed order: topics named A then B give "A,B".
		return GeneralUtilities.serializeStringList(names, ",");
	}

	/**
	 * 0 when the topics tab has never been visited.
	 */
	public static long getMostRecentTopicsVisitTime(Context context) {
		return PreferencesSynchKeeper.getLongPreference(context, MOST_RECENT_TOPICS_VISIT_TIME, 0L);
	}

	public static void setMostRecentTopicsVisitTime(Context context) {
		PreferencesSynchKeeper.setLongPreference(context, MOST_RECENT_TOPICS_VISIT_TIME, System.currentTimeMillis());
	}

	/**
	 * Empty when no topic notification is showing.
	 */
	public static String getCurrentTopicNotification(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, CURRENT_TOPIC_NOTIFICATION, "");
	}

	public static void setCurrentTopicNotification(Context context, String notification) {
		PreferencesSynchKeeper.setStringPreference(context, CURRENT_TOPIC_NOTIFICATION, notification);
	}

	/*
	 * Alerts and quiet time
	 */

	/**
	 * Alert tags keep their on/off state under their own pref key, as the alert settings read it.
	 */
	public static boolean containsAlertPref(Context context, String prefKey) {
		// Checks presence only, so an alert stored as off still counts as contained, and a key
		// never set can be told apart from one set to false.
		return PreferencesSynchKeeper.sharedPreferencesContains(context, prefKey);
	}

	public static void setAlertPref(Context context, String prefKey, boolean on) {
		// The caller's key is used as it stands, without the "Preferences." prefix the class's own
		// keys carry.
		PreferencesSynchKeeper.setBooleanPreference(context, prefKey, on);
	}

	public static boolean getQuietTimePref(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, QUIET_TIME_ENABLED, false);
	}

	public static void setQuietTimePref(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, QUIET_TIME_ENABLED, enabled);
	}

	/**
	 * Both ends are stored as epoch milliseconds, and getQuietTimeInterval turns them back into
	 * Dates.
	 */
	public static void setQuietTimeFromPref(Context context, long timeMillis) {
		PreferencesSynchKeeper.setLongPreference(context, QUIET_TIME_FROM, timeMillis);
	}

	public static void setQuietTimeToPref(Context context, long timeMillis) {
		PreferencesSynchKeeper.setLongPreference(context, QUIET_TIME_TO, timeMillis);
	}

	/**
	 * Fills interval[0] with the stored quiet time start and interval[1] with its end, leaving an
	 * end that was never stored as it was; a null or short array is replaced by a new one.
	 */
	public static Date[] getQuietTimeInterval(Context context, Date[] interval) {
		// An array of length 2 or more is filled in place and returned, and any slots past the
		// second are left alone.
		if (interval == null || interval.length < 2) {
			interval = new Date[2];
		}
		// On a newly created array, an end that was never stored stays null; this holds for the
		// start as well as the end.
		if (PreferencesSynchKeeper.sharedPreferencesContains(context, QUIET_TIME_FROM)) {
			interval[0] = new Date(PreferencesSynchKeeper.getLongPreference(context, QUIET_TIME_FROM));
		}
		if (PreferencesSynchKeeper.sharedPreferencesContains(context, QUIET_TIME_TO)) {
			interval[1] = new Date(PreferencesSynchKeeper.getLongPreference(context, QUIET_TIME_TO));
		}
		return interval;
	}

	/*
	 * Search
	 */

	/**
	 * Puts the query first; an earlier identical query moves up rather than repeating, and only
	 * the newest MAX_RECENT_SEARCHES are kept. Null or empty queries are ignored.
	 */
	public static void setRecentSearch(Context context, String query) {
		if (GeneralUtilities.isNull(query)) {
			return;
		}
		List<String> searches = getRecentSearchesList(context);
		// remove(Object) drops the first equal string, so matching is exact and case-sensitive.
		searches.remove(query);
		searches.add(0, query);
		// [a,b,c,d,e] plus a new f becomes [f,a,b,c,d,e], and e is dropped. [a,b,c,d,e] plus c
		// becomes [c,a,b,d,e], with nothing dropped.
		while (searches.size() > MAX_RECENT_SEARCHES) {
			searches.remove(searches.size() - 1);
		}
		PreferencesSynchKeeper.setStringPreference(context, RECENT_SEARCHES,
		                                           GeneralUtilities.serializeStringList(searches, LIST_SEPARATOR));
	}

	/**
	 * Newest first; empty when none.
	 */
	public static List<String> getRecentSearchesList(Context context) {
		// Split on the unit separator, the same one setRecentSearch joins with.
		return GeneralUtilities.deserializeStringList(
				PreferencesSynchKeeper.getStringPreference(context, RECENT_SEARCHES), LIST_SEPARATOR);
	}

	public static void clearRecentSearchPreference(Context context) {
		// Removes the key rather than writing an empty list.
		PreferencesSynchKeeper.removeSharedPreference(context, RECENT_SEARCHES);
	}

	/*
	 * Local publications
	 */
	public static List<String> getSelectedPublicationsList(Context context) {
		// Site codes are split on commas, in the order setSelectedPublicationsList stored them.
		return GeneralUtilities.deserializeStringList(
				PreferencesSynchKeeper.getStringPreference(context, SELECTED_PUBLICATIONS), ",");
	}

	public static void setSelectedPublicationsList(Context context, List<String> siteCodes) {
		PreferencesSynchKeeper.setStringPreference(context, SELECTED_PUBLICATIONS,
		                                           GeneralUtilities.serializeStringList(siteCodes, ","));
	}

	/**
	 * The numeric primary site id older versions stored, or -1 when there is none.
	 */
	public static int getPublicationSelectedId(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, PUBLICATION_SELECTED_ID);
	}

	public static String getPublicationSelectedSiteCode(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, PUBLICATION_SELECTED_SITE_CODE);
	}

	public static void setPublicationsSelectedSiteCode(Context context, String siteCode) {
		PreferencesSynchKeeper.setStringPreference(context, PUBLICATION_SELECTED_SITE_CODE, siteCode);
	}

	/*
	 * Newsletters
	 */

	/**
	 * Comma-joined subscription keys; empty when none.
	 */
	public static String getNewsLetterSubscriptions(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, NEWSLETTER_SUBSCRIPTIONS, "");
	}

	public static void setNewsLetterSubscriptions(Context context, String subscriptions) {
		PreferencesSynchKeeper.setStringPreference(context, NEWSLETTER_SUBSCRIPTIONS, subscriptions);
	}

	public static String getNewsletterEmail(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, NEWSLETTER_EMAIL);
	}

	public static void setNewsletterEmail(Context context, String email) {
		PreferencesSynchKeeper.setStringPreference(context, NEWSLETTER_EMAIL, email);
	}

	/*
	 * Targeting QA
	 */

	/**
	 * The comma-joined URL slots as saved, split back into at least TARGETING_URL_SLOTS slots
	 * (missing ones empty).
	 */
	public static String[] getSavedTargetingURLs(Context context) {
		List<String> urls = GeneralUtilities.deserializeStringList(
				PreferencesSynchKeeper.getStringPreference(context, SAVED_TARGETING_URLS), ",");
		// Pads to three entries: "a,b" gives ["a","b",""], while four or more saved entries are
		// all returned.
		while (urls.size() < TARGETING_URL_SLOTS) {
			urls.add("");
		}
		// toArray with an empty array allocates a new one the size of the list.
		return urls.toArray(new String[0]);
	}

	public static void setSavedTargetingURLs(Context context, String urls) {
		// Stored as given, and getSavedTargetingURLs splits it on commas, so the slots are
		// expected comma-joined.
		PreferencesSynchKeeper.setStringPreference(context, SAVED_TARGETING_URLS, urls);
	}

	public static String getSelectedTargetingURL(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, SELECTED_TARGETING_URL);
	}

	public static void setSelectedTargetingURL(Context context, String url) {
		PreferencesSynchKeeper.setStringPreference(context, SELECTED_TARGETING_URL, url);
	}

	/*
	 * Sports
	 */
	public static String getCoachesPollLeagueCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, COACHES_POLL_LEAGUE);
	}

	public static void setCoachesPollLeagueCurrentlySelected(Context context, String league) {
		PreferencesSynchKeeper.setStringPreference(context, COACHES_POLL_LEAGUE, league);
	}

	public static String getScoreFrontModuleLeagueCurrentlySelected(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, SCORE_FRONT_MODULE_LEAGUE);
	}

	public static void setScoreFrontModuleLeagueCurrentlySelected(Context context, String league) {
		PreferencesSynchKeeper.setStringPreference(context, SCORE_FRONT_MODULE_LEAGUE, league);
	}

	/**
	 * The scores module stores its in-season league here; it is the same selection as
	 * setScoreFrontModuleLeagueCurrentlySelected.
	 */
	public static void setScoreConferenceCurrentlySelected(Context context, String league) {
		setScoreFrontModuleLeagueCurrentlySelected(context, league);
	}

	/*
	 * Crosswords: progress is kept per puzzle title
	 */
	public static String getCrossWordInput(Context context, String title) {
		// The key is the prefix plus the title, so two puzzles with the same title share one saved
		// input.
		return PreferencesSynchKeeper.getStringPreference(context, CROSSWORD_INPUT_PREFIX + title);
	}

	public static void setCrosswordUserInput(Context context, String title, String input) {
		PreferencesSynchKeeper.setStringPreference(context, CROSSWORD_INPUT_PREFIX + title, input);
	}

	public static String getCrossWordCheatedInput(Context context, String title) {
		return PreferencesSynchKeeper.getStringPreference(context, CROSSWORD_CHEATED_INPUT_PREFIX + title);
	}

	public static void setCrosswordCheatedUserInput(Context context, String title, String input) {
		PreferencesSynchKeeper.setStringPreference(context, CROSSWORD_CHEATED_INPUT_PREFIX + title, input);
	}

	/**
	 * Elapsed seconds on the puzzle; 0 when not started.
	 */
	public static long getPuzzleTimer(Context context, String title) {
		return PreferencesSynchKeeper.getLongPreference(context, CROSSWORD_TIMER_PREFIX + title, 0L);
	}

	public static void setPuzzleTimer(Context context, String title, long seconds) {
		// Stores the total seconds as given, replacing the previous value.
		PreferencesSynchKeeper.setLongPreference(context, CROSSWORD_TIMER_PREFIX + title, seconds);
	}

	/**
	 * Forgets the puzzle's input, revealed cells and timer.
	 */
	public static void clearInProgressPuzzle(Context context, String title) {
		// Removes all three per-title keys. The in-progress title list and the recent puzzle are
		// stored separately and stay as they are.
		PreferencesSynchKeeper.removeSharedPreference(context, CROSSWORD_INPUT_PREFIX + title);
		PreferencesSynchKeeper.removeSharedPreference(context, CROSSWORD_CHEATED_INPUT_PREFIX + title);
		PreferencesSynchKeeper.removeSharedPreference(context, CROSSWORD_TIMER_PREFIX + title);
	}

	public static List<String> getInProgressPuzzles(Context context) {
		// Titles are joined by the unit separator, so a title containing a comma survives the
		// round trip.
		return GeneralUtilities.deserializeStringList(
				PreferencesSynchKeeper.getStringPreference(context, CROSSWORD_IN_PROGRESS), LIST_SEPARATOR);
	}

	public static void setInProgressPuzzles(Context context, List<String> titles) {
		PreferencesSynchKeeper.setStringPreference(context, CROSSWORD_IN_PROGRESS,
		                                           GeneralUtilities.serializeStringList(titles, LIST_SEPARATOR));
	}

	public static String getRecentCrossWordPuzzle(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, CROSSWORD_RECENT_PUZZLE);
	}

	public static void setRecentCrosswordPuzzle(Context context, String title) {
		PreferencesSynchKeeper.setStringPreference(context, CROSSWORD_RECENT_PUZZLE, title);
	}

	/**
	 * The hint tab used last; the letter tab (0) at first.
	 */
	public static int getRecentCrosswordsHintTab(Context context) {
		return PreferencesSynchKeeper.getIntPreference(context, CROSSWORD_HINT_TAB, 0);
	}

	public static void setRecentCrosswordsHintTab(Context context, int tab) {
		PreferencesSynchKeeper.setIntPreference(context, CROSSWORD_HINT_TAB, tab);
	}

	public static boolean getJumpToNextEnabled(Context context) {
		// Jump-to-next, timer and skip-filled default to true; show-mistakes defaults to false.
		return PreferencesSynchKeeper.getBooleanPreference(context, CROSSWORD_JUMP_TO_NEXT, true);
	}

	public static void setJumpToNextEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, CROSSWORD_JUMP_TO_NEXT, enabled);
	}

	public static boolean getTimerEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CROSSWORD_TIMER_ENABLED, true);
	}

	public static void setTimerEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, CROSSWORD_TIMER_ENABLED, enabled);
	}

	public static boolean getSkipEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CROSSWORD_SKIP_FILLED, true);
	}

	public static void setSkipEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, CROSSWORD_SKIP_FILLED, enabled);
	}

	public static boolean getShowMistakesEnabled(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, CROSSWORD_SHOW_MISTAKES, false);
	}

	public static void setShowMistakesEnabled(Context context, boolean enabled) {
		PreferencesSynchKeeper.setBooleanPreference(context, CROSSWORD_SHOW_MISTAKES, enabled);
	}

	/*
	 * Weather
	 */

	/**
	 * The saved weather locations in the user's order; empty when none or unreadable.
	 */
	public static ArrayList<Location> getWeatherLocations(Context context) {
		String saved = PreferencesSynchKeeper.getStringPreference(context, WEATHER_LOCATIONS);
		if (!GeneralUtilities.isNull(saved)) {
			try {
				// The whole array is parsed at once, so one unreadable entry loses every saved
				// location.
				Location[] locations = Parser.getObjectMapper().readValue(saved, Location[].class);
				// Arrays.asList is fixed-size; copying it into an ArrayList lets callers add and
				// remove.
				return new ArrayList<>(Arrays.asList(locations));
			} catch (IOException e) {
				// An unreadable list is dropped; the user adds the locations again.
			}
		}
		return new ArrayList<>();
	}

	public static void setWeatherLocations(Context context, List<Location> locations) {
		// Written as a JSON array by the same mapper that getWeatherLocations reads with.
		PreferencesSynchKeeper.setStringPreference(context, WEATHER_LOCATIONS, toJson(locations));
	}

	/**
	 * The location live location last resolved to, or null before the first one.
	 */
	public static Location getLastLiveWeatherLocation(Context context) {
		// Unreadable stored text also gives null, through desemiserializeWeatherLoc.
		return desemiserializeWeatherLoc(PreferencesSynchKeeper.getStringPreference(context, LAST_LIVE_WEATHER_LOCATION));
	}

	/**
	 * For the live location update to keep the location it resolved.
	 */
	public static void setLastLiveWeatherLocation(Context context, Location location) {
		PreferencesSynchKeeper.setStringPreference(context, LAST_LIVE_WEATHER_LOCATION, semiserializeWeatherLoc(location));
	}

	/**
	 * The JSON form a weather location is kept and passed around in (as a search result extra).
	 */
	public static String semiserializeWeatherLoc(Location location) {
		return toJson(location);
	}

	private static String toJson(Object value) {
		try {
			// Parser's shared ObjectMapper writes single locations and location lists alike.
			return Parser.getObjectMapper().writeValueAsString(value);
		} catch (IOException e) {
			// A write failure is rethrown unchecked, so setters need no throws clause, and the
			// call ends without storing anything.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads a location written by semiserializeWeatherLoc; null for null or unreadable text.
	 */
	public static Location desemiserializeWeatherLoc(String serialized) {
		if (GeneralUtilities.isNull(serialized)) {
			return null;
		}
		try {
			return Parser.getObjectMapper().readValue(serialized, Location.class);
		} catch (IOException e) {
			// Parse errors become null, the same result as having no stored text.
			return null;
		}
	}

	/**
	 * Index into the saved weather locations of the one shown.
	 */
	public static int getSelectedWeatherLocation(Context context) {
		// 0, the first saved location, until one is chosen; nothing here checks the index against
		// the list's size.
		return PreferencesSynchKeeper.getIntPreference(context, SELECTED_WEATHER_LOCATION, 0);
	}

	public static void setSelectedWeatherLocation(Context context, int index) {
		PreferencesSynchKeeper.setIntPreference(context, SELECTED_WEATHER_LOCATION, index);
	}
}
