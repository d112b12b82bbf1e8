/*
 * Keeps purchase records, subscription and feature access flags, and login session data in two
 * SharedPreferences files, and publishes them as LiveData. Purchases go in through
 * initializePurchases or addPurchase, are stored as raw JSON under their SKU plus a SKU set, and
 * updateSubscriptionAccess then turns the stored SKUs into a general access flag and one flag per
 * feature. The companion object holds the shared preferences, the in-memory failure flags and the
 * LiveData, so every instance and every static caller sees the same state. Preferences are opened
 * lazily on first access, or explicitly through initSharedPreferences.
 */
package com.alravik.android.subscriptions

import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.android.billingclient.api.Purchase
import com.alravik.android.content.gup.GupContent
import com.alravik.android.content.gup.entities.GupUser
import com.alravik.android.utils.ActionLiveData
import com.alravik.android.utils.BooleanOrLiveData
import com.alravik.android.utils.ImmutableBooleanLiveData
import com.alravik.android.utils.booleanLiveData
import com.alravik.android.utils.nonNullStringLiveData

import java.io.ByteArrayInputStream
import java.io.UnsupportedEncodingException

/**
 * featureSkus maps a feature name to its SubscriptionSet; only its keys are used here, both for
 * matching purchased SKUs and as preference keys for the per-feature flags.
 */
class SubscriptionStore(context: Context, val accessSkuSet: Set<String>? = null, featureSkus: Map<String, SubscriptionSet>? = null, val testInternal: Boolean) {

    private val applicationContext: Context

    /**
     * Writes the general access flag that hasSubscriptionAccess and the subscription LiveData
     * read; if no preferences could be opened, nothing is written.
     */
    private fun saveUserHasSubscriptionAccess(hasSubscriptionAccess: Boolean) {
        val editor = getSubscriptionSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.putBoolean(SUBSCRIPTION_ACCESS_PREF, hasSubscriptionAccess)
            editor.apply()
        }
    }

    /**
     * The feature name itself is the preference key, so a feature name must not collide with a SKU
     * or with the fixed keys in the companion.
     */
    private fun saveUserHasFeatureAccess(featureName: String, hasSubscriptionAccess: Boolean) {
        val editor = getSubscriptionSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.putBoolean(featureName, hasSubscriptionAccess)
            editor.apply()
        }
    }

    /**
     * The constructor overwrites the companion's SKU set and feature map, so the most recently
     * built store decides them for all callers.
     */
    init {
        this.applicationContext = context.applicationContext
        storedAccessSkuSet = accessSkuSet
        SubscriptionStore.featureSkus = featureSkus
        // The LiveData is only wired if initSharedPreferences has already run; otherwise the let
        // blocks in initLiveData skip and the default values stay.
        initLiveData(accessSkuSet, featureSkus)
    }

    /**
     * Replaces all stored subscription state with the given purchases and then recomputes every
     * access flag.
     */
    fun initializePurchases(purchases: List<Purchase>) {
        // Load the debug purchase before the stored purchases are cleared
        val debugPurchase = if (testInternal) loadPurchase("android.test.purchased") else null

        // Removes every key in the subscriptions file, including the SKU set and all access flags,
        // until updateSubscriptionAccess rewrites them below.
        clearSubscriptionSharedPreferences(applicationContext)

        for (purchase in purchases) {
            addPurchase(purchase)
        }

        // The debug purchase is restored only when the store reports no real purchases, so a real
        // purchase always takes precedence over it.
        if (purchases.isEmpty() && debugPurchase != null) {
            addPurchase(debugPurchase)
        }

        updateSubscriptionAccess()
    }

    /**
     * Adds the SKU to the stored set and saves the purchase JSON under the SKU key; a second
     * purchase of the same SKU replaces the earlier JSON.
     */
    fun addPurchase(purchase: Purchase) {
        val skus = getStoredSkus(applicationContext) ?: mutableSetOf<String>()
        skus.add(purchase.sku)

        val editor = getSubscriptionSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.putString(purchase.sku, purchase.originalJson)
            // The set is written back as a whole, since a string set preference is stored as a
            // single value.
            val skuSet: Set<String> = skus
            editor.putStringSet(PREF_KEY_SUBSCRIPTION_SKUS, skuSet)
            editor.apply()
        }

        // Runs even when no editor was available, so flags are recomputed from whatever is already
        // stored.
        updateSubscriptionAccess()
    }

    /**
     * Removes the purchase JSON and drops the SKU from the stored set, then recomputes access so a
     * removed SKU no longer grants it.
     */
    fun removePurchase(sku: String) {
        val editor: SharedPreferences.Editor? = getSubscriptionSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.remove(sku)

            getStoredSkus(applicationContext)
                    ?.remove(sku)

            editor.putStringSet(PREF_KEY_SUBSCRIPTION_SKUS, getStoredSkus(applicationContext) ?: mutableSetOf())
            editor.apply()
        }

        updateSubscriptionAccess()
    }

    /**
     * Missing purchases map to null and rank as -1, so any stored purchase wins; for example,
     * purchase times 100 and 250 yield the one at 250. Returns null for a null or empty set, or
     * when none are stored.
     */
    fun getMostRecentPurchase(skus: Set<String>?): Purchase? {
        return skus?.map { loadPurchase(it) }?.maxBy { it?.purchaseTime ?: -1L }
    }

    fun loadPurchase(sku: String): Purchase? {
        return loadPurchase(applicationContext, sku)
    }

    /**
     * Clears the stored purchases and flags without recomputing, so every access check on
     * subscriptions reads its false default afterwards.
     */
    fun failClosed() {
        clearSubscriptionSharedPreferences(applicationContext)
    }


    /**
     * Parses the stored user JSON on every read; returns null when nothing is stored.
     */
    val userData: GupUser?
        get() {
            val userJson = loadUserData()
            if (userJson != null) {
                try {
                    return GupContent.deserializeGupUser(ByteArrayInputStream(userJson.toByteArray(charset("UTF-8"))))
                } catch (ignored: UnsupportedEncodingException) {
                }
            }
            return null
        }

    val anonymousId: String?
        get() = getAnonymousId(applicationContext)

    fun saveUserLoginData(llSessionKey: String?, sessionKey: String?) {
        saveUserLoginData(applicationContext, llSessionKey, sessionKey)

        // Writes only the keys that are non-null, so passing null keeps the key already stored.
        val editor = getGupSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            if (llSessionKey != null) {
                editor.putString(LONG_LIVED_SESSION_KEY, llSessionKey)
            }

            if (sessionKey != null) {
                editor.putString(SESSION_KEY, sessionKey)
            }

            editor.apply()
        }
    }

    /**
     * Unlike the companion version, this keeps the stored user data and only drops the session
     * keys and the access flag.
     */
    fun deleteUserLoginData() {
        val editor = getGupSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.remove(LONG_LIVED_SESSION_KEY)
            editor.remove(SESSION_KEY)

            editor.apply()
        }

        saveUserHasGupAccess(applicationContext, false)
    }

    fun loadLongLivedSessionKey(): String? {
        return loadLongLivedSessionKey(applicationContext)
    }

    fun loadSessionKey(): String? {
        return loadSessionKey(applicationContext)
    }

    /**
     * Besides the JSON, this stores the user's market access as the access state, which
     * hasGupAccess and loadHasAccess later read.
     */
    fun saveUserData(user: GupUser, jsonUserData: String) {
        val editor = getGupSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.putString(USER_DATA, jsonUserData)
            editor.putBoolean(GUP_ACCESS_STATE, user.hasMarketAccess())
            if (user.anonymousId != null) {
                editor.putString(ANONYMOUS_ID, user.anonymousId)
            }

            editor.apply()
        }
    }

    fun loadUserData(): String? {
        return loadUserData(applicationContext)
    }

    fun deleteUserData() {
        val editor = getGupSharedPreferencesEditor(applicationContext)
        if (editor != null) {
            editor.remove(USER_DATA)
            editor.apply()
        }
    }

    /**
     * A SKU is tied to the first feature key it contains, either as written or with underscores
     * removed; for example, key "sports_pass" matches SKU "monthly_sportspass" through the second
     * form.
     */
    fun updateSubscriptionAccess() {
        // SKUs that match no feature grant general subscription access
        var hasSubscriptionAccess = false
        val skuLevels = mutableMapOf<String, Boolean>()
        getStoredSkus(applicationContext)?.forEach { sku ->
            val featureName = featureSkus?.keys?.firstOrNull {
                // Map iteration order decides which feature wins when a SKU contains more than one
                // key.
                sku.contains(it) || sku.contains(it.replace("_", ""))
            }

            if (featureName != null) {
                skuLevels[featureName] = true
            } else {
                // One unmatched SKU is enough; for example, stored SKUs "premium_monthly" and
                // "monthly_sportspass" set both general access and the sports_pass flag.
                hasSubscriptionAccess = true
            }
        }

        saveUserHasSubscriptionAccess(hasSubscriptionAccess)

        // Ensure all features are saved off their true state, false if not found among the stored SKUs
        featureSkus?.keys?.forEach {
            saveUserHasFeatureAccess(it, skuLevels[it] ?: false)
        }
    }

    companion object {
        /**
         * Shared across all instances and written by each constructor.
         */
        private var storedAccessSkuSet: Set<String>? = null
        private var featureSkus: Map<String, SubscriptionSet>? = null

        private const val PREF_KEY_SUBSCRIPTION_SKUS = "purchased_skus"
        private const val SUBSCRIPTION_ACCESS_PREF = "subscription_access"
        private const val LONG_LIVED_SESSION_KEY = "lls-key"
        private const val SESSION_KEY = "sessionKey"
        private const val GUP_ACCESS_STATE = "getGupAccessState"
        private const val USER_DATA = "userData"
        private const val ANONYMOUS_ID = "anonymousId"
        private const val PREF_SAM_SESSION_KEY = "com.alravik.news.local.contentaccess.ContentAccessManagersessionKey"
        private const val ROOT_SAM_PREF = "ff"


        private var subscriptionSharedPreferences: SharedPreferences? = null
        private var gupSharedPreferences: SharedPreferences? = null
        /**
         * In-memory failure flags; they are not persisted, so they reset when the process
         * restarts, and coldStart also resets them.
         */
        var gupFailOpen: Boolean = false
        var iabFailure: Boolean = false

        /**
         * Mirrors gupFailOpen for observers; kept in step by coldStart and gupFailOpen.
         */
        private var gupFailOpenLiveData = MutableLiveData<Boolean>()

        @JvmStatic
        var iabFailureLiveData = MutableLiveData<Boolean>()

        @JvmStatic
        var loggedInLiveData: LiveData<Boolean> = ImmutableBooleanLiveData.False

        @JvmStatic
        var loggedInOrFailOpenLiveData: LiveData<Boolean> = ImmutableBooleanLiveData.False

        @JvmStatic
        var hasAccessLiveData: LiveData<Boolean> = ImmutableBooleanLiveData.True

        @JvmStatic
        var hasSubscriptionAccessLiveData: LiveData<Boolean> = ImmutableBooleanLiveData.False
        /**
         * Filled once per feature by initLiveData; a feature that is already present is not
         * replaced by later stores.
         */
        val subscriptionsLiveData: MutableMap<String, LiveData<Boolean>> = mutableMapOf()

        @JvmStatic
        val userCanceledLiveData = ActionLiveData<Boolean>()

        /**
         * Builds observers over the preference files; each branch is skipped when its preference
         * file is not open yet or when the given set or map is null.
         */
        private fun initLiveData(accessSkuSet: Set<String>? = null, featureSkus: Map<String, SubscriptionSet>?) {
            gupSharedPreferences?.let { sharedPrefs ->
                loggedInLiveData = BooleanOrLiveData(
                        sharedPrefs.nonNullStringLiveData(LONG_LIVED_SESSION_KEY),
                        sharedPrefs.nonNullStringLiveData(SESSION_KEY))

                loggedInOrFailOpenLiveData = BooleanOrLiveData(loggedInLiveData, gupFailOpenLiveData)
            }

            accessSkuSet?.let {
                // An empty access SKU set leaves hasAccessLiveData and
                // hasSubscriptionAccessLiveData at their defaults.
                if (accessSkuSet.isNotEmpty()) {
                    subscriptionSharedPreferences?.let { subscriptionSharedPrefs ->
                        val hasSubscriptionAccessLiveData = subscriptionSharedPrefs.booleanLiveData(SUBSCRIPTION_ACCESS_PREF, false)
                        if (hasSubscriptionAccessLiveData != null) {
                            gupSharedPreferences?.let { gupSharedPrefs ->
                                val hasGupAccessLiveData = gupSharedPrefs.booleanLiveData(GUP_ACCESS_STATE, false)
                                if (hasGupAccessLiveData != null) {
                                    // Combines stored subscription access, stored account access
                                    // and both failure flags into the single access signal.
                                    Companion.hasAccessLiveData = BooleanOrLiveData(hasSubscriptionAccessLiveData, hasGupAccessLiveData, gupFailOpenLiveData, iabFailureLiveData)
                                }
                            }
                        }
                    }

                    subscriptionSharedPreferences?.let {
                        val liveData = it.booleanLiveData(SUBSCRIPTION_ACCESS_PREF, false)
                        if (liveData != null) {
                            hasSubscriptionAccessLiveData = BooleanOrLiveData(liveData, iabFailureLiveData)
                        }
                    }
                }
            }

            featureSkus?.forEach {
                val feature = it.key
                if (!subscriptionsLiveData.containsKey(feature)) {
                    val liveData = subscriptionSharedPreferences?.booleanLiveData(feature, false)
                    if (liveData != null) {
                        val featureLiveData = BooleanOrLiveData(liveData)
                        subscriptionsLiveData[feature] = featureLiveData
                    }
                }
            }
        }

        /**
         * Setting LiveData values here uses setValue, which must run on the main thread.
         */
        @JvmStatic
        fun coldStart() {
            iabFailureLiveData.value = false
            gupFailOpenLiveData.value = false
            gupFailOpen = false
            iabFailure = false
        }

        /**
         * Marks the billing side as failed for the rest of the process, until coldStart resets it.
         */
        @JvmStatic
        fun iabFailure() {
            iabFailureLiveData.value = true
            iabFailure = true
        }

        /**
         * Marks the account side as failed for the rest of the process; hasAnyAccess and the
         * LiveData then report access.
         */
        @JvmStatic
        fun gupFailOpen() {
            gupFailOpenLiveData.value = true
            gupFailOpen = true
        }

        @JvmStatic
        fun userCanceled() {
            userCanceledLiveData.sendAction(true)
        }

        /**
         * Returns null for features that had no LiveData built, including every feature when
         * preferences were not open at construction time.
         */
        @JvmStatic
        fun getSubscriptionLiveData(featureName: String): LiveData<Boolean>? {
            return subscriptionsLiveData[featureName]
        }

        @JvmStatic
        internal fun initSharedPreferences(context: Context) {
            // Only logs the condition; opening the files proceeds on any thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Log.d(SubscriptionStore::class.java.simpleName, "PROBLEM: Initializing preferences in main thread")
            }

            // Mode 0 is Context.MODE_PRIVATE. Both files are opened together, so opening either
            // lazily also opens the other.
            subscriptionSharedPreferences = context.getSharedPreferences("subscriptions", 0)
            gupSharedPreferences = context.getSharedPreferences("gup", 0)

            // Check if any accounts are already logged into the legacy account system, migrate that GUP key access to the new one
            if (loadLongLivedSessionKey(context) == null && loadSessionKey(context) == null) {
                val rootSamSharedPrefs = context.getSharedPreferences(ROOT_SAM_PREF, 0)
                val legacySessionKey = rootSamSharedPrefs.getString(PREF_SAM_SESSION_KEY, null)
                if (legacySessionKey != null) {
                    // The legacy key becomes the short-lived session key; no long-lived key is
                    // migrated.
                    saveUserLoginData(context, null, legacySessionKey)

                    // Removing the legacy key afterwards keeps the migration from running again.
                    val samEditor = rootSamSharedPrefs.edit()
                    samEditor.remove(PREF_SAM_SESSION_KEY)
                    samEditor.apply()
                }
            }
        }

        /**
         * Opens the preferences on first use; this can also run the legacy migration in
         * initSharedPreferences.
         */
        private fun getSubscriptionSharedPreferences(context: Context): SharedPreferences? {
            if (subscriptionSharedPreferences == null) {
                initSharedPreferences(context)
            }

            return subscriptionSharedPreferences
        }

        private fun getSubscriptionSharedPreferencesEditor(context: Context): SharedPreferences.Editor? {
            return getSubscriptionSharedPreferences(context)?.edit()
        }

        private fun getGupSharedPreferences(context: Context): SharedPreferences? {
            if (gupSharedPreferences == null) {
                initSharedPreferences(context)
            }

            return gupSharedPreferences
        }

        private fun getGupSharedPreferencesEditor(context: Context): SharedPreferences.Editor? {
            return getGupSharedPreferences(context)?.edit()
        }

        private fun clearSubscriptionSharedPreferences(context: Context) {
            // Keys are read from a snapshot of all entries before any removal, and nothing is
            // removed when no preferences could be opened.
            val keys = getSubscriptionSharedPreferences(context)?.all?.keys
            getSubscriptionSharedPreferencesEditor(context)?.let {
                keys?.forEach { key ->
                    it.remove(key)
                }
                it.apply()
            }
        }

        /**
         * Returns null when no SKU set has ever been stored, which callers treat as no purchases.
         */
        private fun getStoredSkus(context: Context): MutableSet<String>? {
            return getSubscriptionSharedPreferences(context)?.getStringSet(PREF_KEY_SUBSCRIPTION_SKUS, null)
                    ?: getSubscriptionSharedPreferences(context)?.getStringSet(PREF_KEY_SUBSCRIPTION_SKUS, null)
        }

        private fun loadPurchase(context: Context, sku: String): Purchase? {
            val purchaseJson = getSubscriptionSharedPreferences(context)?.getString(sku, null)
            return if (purchaseJson != null) {
                // Rebuilds the purchase from the stored JSON with an empty signature.
                Purchase(purchaseJson, "")
            } else {
                null
            }
        }

        /**
         * True when purchase JSON exists for the SKU, whether or not it grants access.
         */
        fun hasPurchase(context: Context, sku: String): Boolean {
            return getSubscriptionSharedPreferences(context)?.getString(sku, null) != null
        }

        fun hasSubscriptionAccess(context: Context): Boolean {
            return getSubscriptionSharedPreferences(context)?.getBoolean(SUBSCRIPTION_ACCESS_PREF, false)
                    ?: false
        }

        /**
         * Failure flags are checked first, so after a failure this returns true without reading
         * preferences.
         */
        fun hasAnyAccess(context: Context): Boolean {
            return gupFailOpen || iabFailure || hasKnownAccess(context)
        }

        fun hasKnownAccess(context: Context): Boolean {
            return hasSubscriptionAccess(context) || hasGupAccess(context)
        }

        /**
         * A null context always yields false.
         */
        fun hasAnyFeatureAccess(context: Context?, featureName: String): Boolean {
            return context != null && Companion.hasFeatureSubscriptionAccess(context, featureName)
        }

        fun hasFeatureSubscriptionAccess(context: Context, featureName: String): Boolean {
            return getSubscriptionSharedPreferences(context)?.getBoolean(featureName, false)
                    ?: false
        }

        /**
         * Writes only the non-null keys; called both by the instance method and by the legacy
         * migration.
         */
        fun saveUserLoginData(context: Context, llSessionKey: String?, sessionKey: String?) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                if (llSessionKey != null) {
                    editor.putString(LONG_LIVED_SESSION_KEY, llSessionKey)
                }

                if (sessionKey != null) {
                    editor.putString(SESSION_KEY, sessionKey)
                }

                editor.apply()
            }
        }

        /**
         * Clears session keys, the account access flag and the user data, leaving the anonymous id
         * in place.
         */
        fun deleteUserLoginData(context: Context) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.remove(LONG_LIVED_SESSION_KEY)
                editor.remove(SESSION_KEY)

                editor.apply()
            }

            saveUserHasGupAccess(context, false)
            deleteUserData(context)
        }

        fun loadLongLivedSessionKey(context: Context): String? {
            return getGupSharedPreferences(context)?.getString(LONG_LIVED_SESSION_KEY, null)
        }

        fun loadSessionKey(context: Context): String? {
            return getGupSharedPreferences(context)?.getString(SESSION_KEY, null)
        }

        /**
         * Writes the same key as saveHasAccess.
         */
        fun saveUserHasGupAccess(context: Context, hasGupAccess: Boolean) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.putBoolean(GUP_ACCESS_STATE, hasGupAccess)
                editor.apply()
            }
        }

        fun hasGupAccess(context: Context): Boolean {
            return getGupSharedPreferences(context)?.getBoolean(GUP_ACCESS_STATE, false)
                    ?: false
        }

        /**
         * Removing the key makes hasGupAccess fall back to its false default.
         */
        fun deleteUserHasGupAccess(context: Context) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.remove(GUP_ACCESS_STATE)
                editor.apply()
            }
        }

        fun saveHasAccess(context: Context, hasGupAccess: Boolean) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.putBoolean(GUP_ACCESS_STATE, hasGupAccess)
                editor.apply()
            }
        }

        /**
         * Requires at least one session key and stored user data, and then either access flag; for
         * example, a session key, user data and only the account flag set give true, while flags
         * without user data give false.
         */
        @JvmStatic
        fun loadHasAccess(context: Context): Boolean {
            val userDataString = loadUserData(context)
            return !(loadLongLivedSessionKey(context) == null && loadSessionKey(context) == null || userDataString == null) &&
                    (getSubscriptionSharedPreferences(context)?.getBoolean(SUBSCRIPTION_ACCESS_PREF, false)
                            ?: false || getGupSharedPreferences(context)?.getBoolean(GUP_ACCESS_STATE, false)
                            ?: false)
        }

        /**
         * Unlike the instance version, this stores the user's raw JSON but leaves the access state
         * unchanged.
         */
        fun saveUserData(context: Context, user: GupUser) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.putString(USER_DATA, user.getRawJson())
                if (user.anonymousId != null) {
                    editor.putString(ANONYMOUS_ID, user.anonymousId)
                }

                editor.apply()
            }
        }

        fun loadUserData(context: Context): String? {
            return getGupSharedPreferences(context)?.getString(USER_DATA, null)
        }

        /**
         * Same parsing as the instance userData property; an encoding exception yields null.
         */
        fun getUserData(context: Context): GupUser? {
            val userJson = loadUserData(context)
            if (userJson != null) {
                try {
                    return GupContent.deserializeGupUser(ByteArrayInputStream(userJson.toByteArray(charset("UTF-8"))))
                } catch (ignored: UnsupportedEncodingException) {
                }
            }
            return null
        }

        fun getAnonymousId(context: Context): String? {
            return getGupSharedPreferences(context)?.getString(ANONYMOUS_ID, null)
        }

        /**
         * Only the user JSON is removed; session keys and the anonymous id remain.
         */
        fun deleteUserData(context: Context) {
            val editor = getGupSharedPreferencesEditor(context)
            if (editor != null) {
                editor.remove(USER_DATA)
                editor.apply()
            }
        }
    }
}
