/*
 * Wraps one SharedPreferences key as LiveData. It reads the key at creation and again on
 * activation, and listens for changes to that key only while it has active observers.
 */
package com.alravik.android.utils

import android.content.SharedPreferences
import androidx.lifecycle.LiveData

/**
 * LiveData that follows one key of the preferences while it is observed.
 */
private class PreferenceLiveData<T>(private val prefs: SharedPreferences,
                                    private val key: String,
                                    private val read: (SharedPreferences) -> T) : LiveData<T>() {
    /**
     * The change callback fires for every key, so it is filtered here; it is kept in a field so
     * the same instance is registered and unregistered.
     */
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
        if (changed == key) value = read(prefs)
    }

    init {
        // Gives the LiveData a value before the first observer attaches.
        value = read(prefs)
    }

    override fun onActive() {
        // Reading again on activation picks up any changes made while nobody was listening.
        value = read(prefs)
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onInactive() {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}

/**
 * The default is emitted while the key is absent.
 */
fun SharedPreferences.booleanLiveData(key: String, default: Boolean): LiveData<Boolean>? =
    PreferenceLiveData(this, key) { it.getBoolean(key, default) }

/**
 * True while the key holds a string that is not empty.
 */
fun SharedPreferences.nonNullStringLiveData(key: String): LiveData<Boolean> =
    PreferenceLiveData(this, key) { !it.getString(key, null).isNullOrEmpty() }
