/*
 * Gives each stored app setting a typed getter and setter, all delegating to
 * PreferencesSynchKeeper, which loads one shared preferences store on a background task and blocks
 * the first caller until it is ready. Most values are stored as they are under a fixed key. A few
 * are encoded on the way in and decoded on the way out, such as the coordinate pair joined by a
 * pipe and the article id list joined by commas. Feature subscription keys are built at call time
 * from a format template and the upper-cased feature name, and the tile setting is written under
 * two keys at once.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravik.android.utils.GeneralUtilities;

import java.util.List;

public class PreferencesManager {

	/**
	 * Each constant is a key in the single store behind PreferencesSynchKeeper, so changing a
	 * value leaves data already saved under the old key unread.
	 */
	private static final String LAST_KNOWN_ZIP = "Preference.LAST_KNOWN_ZIP";
	private static final String LAST_KNOWN_LATLONG = "Preference.LAST_KNOWN_LATLONG";
	private static final String AD_SERVER_INSTANCE_SELECTION = "Preferences.AD_SERVER_INSTANCE";
	private static final String A9_DEV_MODE_STATE = "Preferences.A9_DEV_MODE_STATE";
	public static final String PERSONALIZATION_GUID = "Preferences.PERSONALIZATION_GUID";
	private static final String BC_TILE = "Preferences.BC_TILE_ENABLED";
	private static final String ADJUST_15_DAYS = "Preferences.ADJUST_15_DAYS";
	private static final String ADJUST_31_DAYS = "Preferences.ADJUST_31_DAYS";
	private static final String ADJUST_46_DAYS = "Preferences.ADJUST_46_DAYS";
	private static final String ADJUST_61_DAYS = "Preferences.ADJUST_61_DAYS";
	private static final String CURRENT_ONETRUST_AUTH_STATUS = "Preferences.CURRENT_ONETRUST_AUTH_STATUS";
	private static final String ADJUST_SUBSCRIPTION_BEGIN =
			"Preferences.ADJUST_SUBSCRIPTION_BEGIN";
	/**
	 * The %s is filled with the upper-cased feature name, so one template covers any number of
	 * features without a constant per feature.
	 */
	private static final String FEATURE_SUBSCRIPTION_TEMPLATE = "Preferences.%s_USER_SUBSCRIPTION";
	private static final String RE_TARGET_FEATURE_SUBSCRIPTION_TEMPLATE =
			"Preferences.RE_TARGET_%s_SUBSCRIPTION";
	private static final String LOCAL_SUBSCRIPTION = "Preferences.LOCAL_SUBSCRIPTION";
	private static final String RE_TARGET_LOCAL_SUBSCRIPTION =
			"Preferences.RE_TARGET_LOCAL_SUBSCRIPTION";
	private static final String SAVED_ARTICLE_IDS = "Preferences.SAVED_ARTICLE_IDS";
	private static final String USER_LAST_ACTIVE = "Preferences.USER_LAST_ACTIVE";
	private static final String TABOOLA_SESSION = "Preferences.TABOOLA_SESSION";
	private static final String TABOOLA_SESSION_START = "Preferences.TABOOLA_SESSION_START";
	private static final String SECTION_ENGAGEMENT_PROFILE = "Preferences.SECTION_ENGAGEMENT_PROFILE";
	private static final String SUGGESTED_SECTION_CHANNELS = "Preferences.SUGGESTED_SECTION_CHANNELS";

	/*
	 * Location
	 */
	public static String getLastKnownZip(Context context) {
		// Returns null when no zip has been saved, because the two-argument string getter uses a
		// null default.
		return PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_ZIP);
	}

	public static void setLastKnownZip(Context context, String zip) {
		PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_ZIP, zip);
	}

	/**
	 * Returns {latitude, longitude}, or null when nothing was saved, when the text does not split
	 * into exactly two parts, or when either part is not a number.
	 */
	public static double[] getLastKnownLatLongDecoded(Context context) {
		double[] latlong = null;
		String encodedLatLong = PreferencesSynchKeeper.getStringPreference(context, LAST_KNOWN_LATLONG);
		if (encodedLatLong != null) {
			// split takes a regular expression, and a bare pipe there means an empty alternative,
			// so it is escaped to split on the literal character.
			String[] encodedValues = encodedLatLong.split("\\|");
			// A value with a missing or extra separator, such as "1.5" or "1|2|3", is treated as
			// absent rather than partly decoded.
			if (encodedValues.length == 2) {
				double[] decodedValues = new double[2];
				for (int i = 0; i < decodedValues.length; i++) {
					try {
						decodedValues[i] = Double.valueOf(encodedValues[i]);
					} catch (NumberFormatException e) {
						// latlong is still null here, so one bad half discards the whole pair
						// instead of returning a half-filled array.
						return latlong;
					}
				}
				// The array is only published after both halves parse; "40.5|-74.25" yields {40.5,
				// -74.25}.
				latlong = decodedValues;
			}
		}
		return latlong;
	}

	public static void setLastKnownLatLong(Context context, double[] latlong) {
		// Null or one-element arrays are ignored and the previous value is kept; extra elements
		// beyond index 1 are dropped, so {40.5, -74.25, 9} stores "40.5|-74.25".
		if (latlong != null && latlong.length >= 2) {
			PreferencesSynchKeeper.setStringPreference(context, LAST_KNOWN_LATLONG, latlong[0] + "|" +
			                                                                        latlong[1]);
		}
	}

	/*
	 * Debug Settings
	 */
	public static String getAdServerInstance(Context context) {
		return PreferencesSynchKeeper.getStringPreference(context, AD_SERVER_INSTANCE_SELECTION);
	}

	public static void setAdServerInstance(Context context, String adServerInstance) {
		PreferencesSynchKeeper.setStringPreference(context, AD_SERVER_INSTANCE_SELECTION, adServerInstance);
	}

	/**
	 * Reads false until the mode has been turned on once.
	 */
	public static boolean getIsA9devModeOn(Context context) {return PreferencesSynchKeeper.getBooleanPreference(context, A9_DEV_MODE_STATE, false);}

	public static void setIsA9devModeOn(Context context, boolean a9DevModeOn) {PreferencesSynchKeeper.setBooleanPreference(context, A9_DEV_MODE_STATE, a9DevModeOn);}

	public static void setPersonalizationGuid(Context context, String personalizationGuid) { PreferencesSynchKeeper.setStringPreference(context, PERSONALIZATION_GUID, personalizationGuid); }

	public static String getPersonalizationGuid(Context context) { return PreferencesSynchKeeper.getStringPreference(context, PERSONALIZATION_GUID); }

	public static void setBcTileEnabled(Context context, String bcTileEnabled) {
        // Only the exact, case-sensitive text "On" maps to true; "on", "ON" or "Off" all store
        // false. Unlike the boolean overload, this writes only the boolean key.
        PreferencesSynchKeeper.setBooleanPreference(context,BC_TILE, bcTileEnabled.equals("On"));
    }

	public static void setBcTileEnabled(Context context, boolean bcTileEnabled) {
		// The flag is kept twice: as a boolean under BC_TILE and as "On"/"Off" text under a
		// separate literal key.
		PreferencesSynchKeeper.setBooleanPreference(context,BC_TILE, bcTileEnabled);
		PreferencesSynchKeeper.setStringPreference(context,"Preferences.BC_TILE", bcTileEnabled ? "On" : "Off");
    }

    /**
     * Reads only the boolean key, defaulting to false, and never the "On"/"Off" text copy.
     */
    public static boolean getBcTileEnabled(Context context) { return PreferencesSynchKeeper.getBooleanPreference(context,BC_TILE); };


	/*
		ADJUST Events
	 */
	public static void setAdjust15DaysReported(Context context) {
		PreferencesSynchKeeper.setBooleanPreference(context,ADJUST_15_DAYS, true);
	}

	/**
	 * False until the matching setter has run.
	 */
	public static boolean getAdjustEvent15DaysReported(Context context) { return PreferencesSynchKeeper.getBooleanPreference(context,ADJUST_15_DAYS); }

	public static void setAdjust31DaysReported(Context context) {
		PreferencesSynchKeeper.setBooleanPreference(context,ADJUST_31_DAYS, true);
	}

	public static boolean getAdjustEvent31DaysReported(Context context) { return PreferencesSynchKeeper.getBooleanPreference(context,ADJUST_31_DAYS); }

	public static void setAdjust46DaysReported(Context context) {
		PreferencesSynchKeeper.setBooleanPreference(context,ADJUST_46_DAYS, true);
	}

	public static boolean getAdjustEvent46DaysReported(Context context) { return PreferencesSynchKeeper.getBooleanPreference(context,ADJUST_46_DAYS); }

	public static void setAdjust61DaysReported(Context context) {
		PreferencesSynchKeeper.setBooleanPreference(context,ADJUST_61_DAYS, true);
	}

	public static boolean getAdjustEvent61DaysReported(Context context) { return PreferencesSynchKeeper.getBooleanPreference(context,ADJUST_61_DAYS); }

	public static void setPurchaseTimeMillis(Context context, long timeMillis) {
		// Written under the same key that getPurchaseTimeMillis reads.
		PreferencesSynchKeeper.setLongPreference(context, ADJUST_SUBSCRIPTION_BEGIN, timeMillis);
	}

	public static void setCurrentOneTrustAuthStatus(Context context, int authStatus) {
		PreferencesSynchKeeper.setIntPreference(context, CURRENT_ONETRUST_AUTH_STATUS, authStatus);
	}
	public static int getCurrentOneTrustAuthStatus(Context context) {
		// Returns DEFAULT_INT (-1) when no status has been stored yet.
		return PreferencesSynchKeeper.getIntPreference(context, CURRENT_ONETRUST_AUTH_STATUS);
	}

	public static Long getPurchaseTimeMillis(Context context) {
		// The primitive result is boxed, so it is never null; it is DEFAULT_LONG (-1) when no time
		// has been saved.
		return PreferencesSynchKeeper.getLongPreference(context, ADJUST_SUBSCRIPTION_BEGIN);
	}

	/**
	 * Stores whether the user has a subscription for the feature.
	 * @param context     The context of the app
	 * @param featureName The name of the feature (ex: Comics, SmartIssue, etc)
	 */
	public static void setFeatureSubscription(Context context, String featureName, boolean subscribedTo) {
		// For "Comics" the key becomes "Preferences.COMICS_USER_SUBSCRIPTION", so names differing
		// only in case share one entry.
		PreferencesSynchKeeper.setBooleanPreference(context,
		                                            String.format(FEATURE_SUBSCRIPTION_TEMPLATE, featureName.toUpperCase()), subscribedTo);
	}

	/**
	 * @param context     The context of the app
	 * @param featureName The name of the feature (ex: Comics, SmartIssue, etc)
	 * @return Whether the user has a subscription for the feature
	 */
	public static boolean getFeatureSubscription(Context context, String featureName) {
		// Reports false for any feature never stored.
		return PreferencesSynchKeeper.getBooleanPreference(context,
		                                                   String.format(FEATURE_SUBSCRIPTION_TEMPLATE, featureName.toUpperCase()), false);
	}

	/**
	 * Stores the re-target subscription state for the feature.
	 * @param context     The context of the app
	 * @param featureName The name of the feature (ex: Comics, SmartIssue, etc)
	 */
	public static void setReTargetFeatureSubscription(Context context, String featureName, boolean subscribedTo) {
		// Uses a separate key from setFeatureSubscription, so both flags for one feature are kept
		// independently.
		PreferencesSynchKeeper.setBooleanPreference(context,
		                                            String.format(RE_TARGET_FEATURE_SUBSCRIPTION_TEMPLATE, featureName.toUpperCase()),
		                                            subscribedTo);
	}

	public static boolean getReTargetFeatureSubscription(Context context, String featureName) {
		// Reports false for any feature whose re-target state was never stored.
		return PreferencesSynchKeeper.getBooleanPreference(context,
		                                                   String.format(RE_TARGET_FEATURE_SUBSCRIPTION_TEMPLATE, featureName.toUpperCase()),
		                                                   false);
	}

	public static void setLocalSubscription(Context context, boolean subscribedTo) {
		PreferencesSynchKeeper.setBooleanPreference(context, LOCAL_SUBSCRIPTION, subscribedTo);
	}

	/**
	 * Check whether the user has a local subscription
	 * @return true if the stored local subscription flag is set
	 */
	public static boolean getLocalSubscription(Context context) {
		// False when the flag has never been written.
		return PreferencesSynchKeeper.getBooleanPreference(context, LOCAL_SUBSCRIPTION, false);
	}

	public static void setReTargetLocalSubscription(Context context, boolean subscribedTo) {
		PreferencesSynchKeeper.setBooleanPreference(context, RE_TARGET_LOCAL_SUBSCRIPTION,
		                                            subscribedTo);
	}

	public static boolean getReTargetLocalSubscription(Context context) {
		return PreferencesSynchKeeper.getBooleanPreference(context, RE_TARGET_LOCAL_SUBSCRIPTION,
		                                                   false);
	}

	/**
	 * Saves the cache article ids to shared preferences
	 */
	public static void setSavedArticleIds(Context context, List<String> articleIds) {
		// The list is flattened into one comma-separated string; getSavedArticleIds must split on
		// the same separator to get the ids back.
		PreferencesSynchKeeper.setStringPreference(context, SAVED_ARTICLE_IDS,
		                                           GeneralUtilities.serializeStringList(articleIds, ","));
	}

	/**
	 * Gets the cache article ids from shared preferences
	 */
	public static List<String> getSavedArticleIds(Context context) {
		// The raw string, null if nothing was ever saved, is handed on unchanged to be split.
		String savedArticleIds = PreferencesSynchKeeper.getStringPreference(context, SAVED_ARTICLE_IDS);
		return GeneralUtilities.deserializeStringList(savedArticleIds, ",");
	}

    public static void setUserLastActivePair(Context context, String latestActivity){
        // The text is stored verbatim; any structure inside it is left to the callers.
        PreferencesSynchKeeper.setStringPreference(context, USER_LAST_ACTIVE, latestActivity);
    }

    public static String getUserLastActivePair(Context context){
        return PreferencesSynchKeeper.getStringPreference(context, USER_LAST_ACTIVE);
    }

	public static String getTaboolaSession(Context context){
		// Returns null when no session has been stored.
		return PreferencesSynchKeeper.getStringPreference(context, TABOOLA_SESSION);
	}

	public static void setTaboolaSession(Context context, String session){
		PreferencesSynchKeeper.setStringPreference(context, TABOOLA_SESSION, session);
	}

	public static Long getLastTaboolaSessionStartTime(Context context){
		// Boxed from the primitive getter, so it is DEFAULT_LONG (-1) rather than null when unset.
		return PreferencesSynchKeeper.getLongPreference(context, TABOOLA_SESSION_START);
	}

	public static void setLastTaboolaSessionStartTime(Context context, long timestamp){
		PreferencesSynchKeeper.setLongPreference(context, TABOOLA_SESSION_START, timestamp);
	}

	public static boolean getIsOneTrustOptedOut(Context context){
		// Goes through getSharedPreferences so the call still waits for the store to finish
		// loading before reading.
		SharedPreferences preference = PreferencesSynchKeeper.getSharedPreferences(context);
		// The key is a literal with no setter here; false is returned until something else writes
		// it.
		return preference.getBoolean("Preferences.ONETRUST_OPTED_OUT", false);
	}

	public static String getSectionEngagementProfile(Context context) {
		// Defaults to the empty string, unlike the suggested channels below, which default to
		// null, so callers must check each getter differently.
		return PreferencesSynchKeeper.getStringPreference(context, SECTION_ENGAGEMENT_PROFILE, "");
	}

	public static void setSectionEngagementProfile(Context context, String sectionScoresJson) {
		PreferencesSynchKeeper.setStringPreference(context, SECTION_ENGAGEMENT_PROFILE, sectionScoresJson);
	}

	public static String getSuggestedSectionChannels(Context context) {
		// Null signals that no channels were ever saved.
		return PreferencesSynchKeeper.getStringPreference(context, SUGGESTED_SECTION_CHANNELS, null);
	}

	public static void setSuggestedSectionChannels(Context context, String channels) {
		PreferencesSynchKeeper.setStringPreference(context, SUGGESTED_SECTION_CHANNELS, channels);
	}
}
