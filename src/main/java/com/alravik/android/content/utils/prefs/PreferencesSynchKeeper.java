/*
 * Wraps a single process-wide shared preferences store with typed getters and setters. The store
 * is loaded by a background task; the first call that needs it starts that task if nobody has,
 * then waits on its Future, and every later call uses the cached instance held in a static field.
 * Writes go through an editor and apply(), and getters fall back to -1, false or null when a key
 * is missing.
 */
package com.alravik.android.content.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.alravik.android.utils.InitializersKt;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/*
 * Reads and writes preference values, blocking on the background initialization of the
 * shared preferences when they are not loaded yet.
 */
public class PreferencesSynchKeeper {

	/**
	 * The preferences file name; every key in this class lives in this one file.
	 */
	public static final String PREF_KEY = "StringTags.PREFERENCES";
	/**
	 * Defaults returned by the short int and long getters, so -1 reads as "never stored" for
	 * values that are otherwise non-negative.
	 */
	public static final int DEFAULT_INT = -1;
	public static final long DEFAULT_LONG = -1L;
	/**
	 * Set by the background task and then shared by every caller; null until that task has run.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Handle on the loading task; non-null once initSharedPreferences has been called.
	 */
	private static Future sharedPreferencesInitializer;

	public static boolean getBooleanPreference(Context context, String keyRef,
	                                           boolean defaultValue) {
		return getSharedPreferences(context).getBoolean(keyRef, defaultValue);
	}

	public static boolean getBooleanPreference(Context context, String keyRef) {
		return getBooleanPreference(context, keyRef, false);
	}

	public static void setBooleanPreference(Context context, String keyRef, boolean value) {
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		// apply() updates the in-memory values at once and writes to disk later, so a read right
		// after this call sees the new value.
		editor.putBoolean(keyRef, value).apply();
	}

	public static long getLongPreference(Context context, String keyRef, long defaultValue) {
		return getSharedPreferences(context).getLong(keyRef, defaultValue);
	}

	public static long getLongPreference(Context context, String keyRef) {
		return getLongPreference(context, keyRef, DEFAULT_LONG);
	}

	public static void setLongPreference(Context context, String keyRef, long value) {
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		editor.putLong(keyRef, value).apply();
	}

	public static int getIntPreference(Context context, String keyRef, int defaultValue) {
		return getSharedPreferences(context).getInt(keyRef, defaultValue);
	}

	public static int getIntPreference(Context context, String keyRef) {
		return getIntPreference(context, keyRef, DEFAULT_INT);
	}

	public static void setIntPreference(Context context, String keyRef, int value) {
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		editor.putInt(keyRef, value).apply();
	}

	public static String getStringPreference(Context context, String keyRef, String defaultValue) {
		return getSharedPreferences(context).getString(keyRef, defaultValue);
	}

	public static String getStringPreference(Context context, String keyRef) {
		return getStringPreference(context, keyRef, null);
	}

	public static void setStringPreference(Context context, String keyRef, String value) {
		SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
		editor.putString(keyRef, value).apply();
	}

	public static void removeSharedPreference(Context context, String keyRef) {
		// Same as the typed setters, but clears the key so later getters return their defaults.
		SharedPreferences.Editor editor = getSharedPreferences(context).edit();
		editor.remove(keyRef);
		editor.apply();
	}

	public static boolean sharedPreferencesContains(Context context, String key) {
		return getSharedPreferences(context).contains(key);
	}

	public static SharedPreferences getSharedPreferences(Context context) {
		if (sharedPreferences == null) {
			// The task is only started here if initSharedPreferences was not called earlier.
			if (sharedPreferencesInitializer == null) {
				initSharedPreferences(context);
			}
			try {
				// Blocks the calling thread until the background load finishes; once the field is
				// set, later calls skip this wait.
				sharedPreferencesInitializer.get();
			} catch (InterruptedException | ExecutionException e) {
				// After an interruption or a failed task the trace is printed and the field is
				// returned as it stands.
				e.printStackTrace();
			}
		}
		return sharedPreferences;
	}

	private static android.content.SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
		return getSharedPreferences(context).edit();
	}

	public static void initSharedPreferences(final Context context) {
		// Each call replaces the stored Future with a new task, and the Context is captured for
		// use on the background thread.
		sharedPreferencesInitializer = InitializersKt.addBackgroundTask(new Runnable() {
			@Override
			public void run() {
				// Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
				sharedPreferences = context.getSharedPreferences(PreferencesSynchKeeper.PREF_KEY, 0);
			}
		});

	}
}
