/*
 * A singleton behind static calls ties Play Billing purchases to the subscription store and, when
 * registration is on, to the user service. initialize replaces the instance and connects billing.
 * A successful setup loads purchases into the store, records their SKUs in a history preference,
 * tells the init listeners, and then fetches SKU details asynchronously. A purchase starts with
 * launchPurchase, which remembers the pending SKU, and the result comes back in
 * onPurchasesUpdated. The SKU history and the current purchases decide whether a retarget SKU is
 * offered instead of the general one.
 */
package com.alravik.android.subscriptions

import android.app.Activity
import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.alravik.android.content.gup.entities.GupUser

/**
 * The debug SKU Play answers for every test purchase
 */
fun testSku(sku: String): String = "android.test.purchased"

/**
 * Static facade over the subscription store, the user service (Gup) and Play Billing. SKUs that
 * grant content access and the SKUs of each feature ("ad_free") come in through initialize.
 */
class SubscriptionManager private constructor(context: Context,
                                              private val accessSkus: SubscriptionSet?,
                                              private val featureSkus: Map<String, SubscriptionSet>,
                                              private val registrationActive: Boolean,
                                              testInternal: Boolean)
    : PurchasesUpdatedListener, BillingClientStateListener {

    /**
     * promotionText is null when the SKU has no introductory price, because the store returns an
     * empty string for that case.
     */
    class SubscriptionDetails(val priceText: String?, val promotionText: String?)

    /**
     * Called again on every purchase reload or failure (setup, coldStart, disconnect), not only
     * once.
     */
    interface PurchaseInitializationListener {
        fun onPurchasesInitialized(purchases: List<Purchase>)
        fun onInitializationFailed()
    }

    private val applicationContext: Context = context.applicationContext
    /**
     * When testInternal is set, initialize has already swapped in the debugified SKU sets.
     */
    val subscriptionStore = SubscriptionStore(applicationContext, accessSkus?.skuSet, featureSkus, testInternal)
    /**
     * This manager receives both purchase updates and the billing connection callbacks.
     */
    private val billingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build()
    /**
     * Filled asynchronously after purchases load and empty until then, so launchPurchase reports
     * failure for any SKU not yet found here.
     */
    private val skuDetails = mutableMapOf<String, SkuDetails>()

    fun getApplicationContext(): Context = applicationContext

    /**
     * Tells the user service about the newest purchase that grants access, so the account holds it
     */
    fun syncAccessSubscription() {
        // Does nothing without registration or without a purchase of an access SKU.
        if (!registrationActive) return
        val purchase = subscriptionStore.getMostRecentPurchase(accessSkus?.skuSet) ?: return
        Gup.updateSubscription(subscriptionStore.loadLongLivedSessionKey(), subscriptionStore.loadSessionKey(),
                purchase.orderId, purchase.originalJson)
    }

    private fun connect() {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // Any non-OK setup marks a billing failure and tells the listeners; no purchases are
        // loaded.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            initializationFailed()
            return
        }
        loadPurchases()
    }

    private fun loadPurchases() {
        // Reads the client's cached subscriptions synchronously, so it needs a connected client:
        // setup or coldStart call it only in that state.
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        val purchases = result.purchasesList
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchases == null) {
            initializationFailed()
            return
        }
        subscriptionStore.initializePurchases(purchases)
        rememberPurchases(purchases)
        // Listeners hear of purchases before SKU details arrive, so prices may still be missing
        // when they react.
        purchaseListeners.forEach { it.onPurchasesInitialized(purchases) }

        // Access and feature SKUs are merged into one query: access {a, b} with ad_free {c} gives
        // [a, b, c], and duplicates collapse because it is a set.
        val skus = (accessSkus?.skuSet ?: emptySet<String>()) + featureSkus.values.flatMap { it.skuSet }
        if (skus.isNotEmpty()) {
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(skus.toList())
                    .setType(BillingClient.SkuType.SUBS).build()) { _, details ->
                details?.forEach { skuDetails[it.sku] = it }
            }
        }
    }

    /**
     * A dropped connection counts as a failure; it is not retried here, and coldStart reconnects
     * because the client is then not ready.
     */
    override fun onBillingServiceDisconnected() {
        initializationFailed()
    }

    private fun initializationFailed() {
        SubscriptionStore.iabFailure()
        purchaseListeners.forEach { it.onInitializationFailed() }
    }

    /**
     * On OK each purchase is stored and recorded in the history; feature SKUs go to the feature
     * tracker event, while all other SKUs are treated as access purchases that are also synced to
     * the user service. pendingSku is cleared after every outcome.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> purchases?.forEach { purchase ->
                subscriptionStore.addPurchase(purchase)
                rememberPurchases(listOf(purchase))
                // A SKU in no feature set counts as an access purchase.
                val featureName = featureOf(purchase.sku)
                if (featureName != null) {
                    tracker?.onSubscribe(featureName, applicationContext, purchase.sku, purchase.orderId, skuDetails[purchase.sku])
                } else {
                    tracker?.onSubscribe(applicationContext, purchase.sku, purchase.orderId, skuDetails[purchase.sku])
                    syncAccessSubscription()
                    subscriptionStore.userData?.guid?.let { if (registrationActive) Gup.postSubscribeEvent(it) }
                }
            }
            // A cancel reports no failure to the tracker.
            BillingClient.BillingResponseCode.USER_CANCELED -> SubscriptionStore.userCanceled()
            else -> purchaseFailed(pendingSku)
        }
        pendingSku = null
    }

    /**
     * A null SKU, or one outside all feature sets, falls back to the general failure event.
     */
    private fun purchaseFailed(sku: String?) {
        val featureName = sku?.let { featureOf(it) }
        if (featureName != null) tracker?.onSubscribeFailed(featureName, applicationContext)
        else tracker?.onSubscribeFailed(applicationContext)
    }

    /**
     * Set only when a billing flow is launched, and read only to label a failed result.
     */
    private var pendingSku: String? = null

    private fun launchPurchase(activity: Activity, sku: String) {
        val details = skuDetails[sku]
        // When details are not loaded or billing is not ready, failure is reported at once and no
        // flow is launched.
        if (details == null || !billingClient.isReady) {
            purchaseFailed(sku)
            return
        }
        pendingSku = sku
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details).build())
    }

    /**
     * When several features list the same SKU, the first entry in map iteration order wins.
     */
    private fun featureOf(sku: String): String? = featureSkus.entries.firstOrNull { it.value.skuSet.contains(sku) }?.key

    /**
     * A null feature name selects the access SKU set; an unknown feature name gives null.
     */
    private fun skuSet(featureName: String?): SubscriptionSet? = if (featureName == null) accessSkus else featureSkus[featureName]

    // SKUs once bought stay listed here, so a lapsed subscriber can be offered the retarget SKUs
    private fun rememberPurchases(purchases: List<Purchase>) {
        // The set is copied before adding, since the set SharedPreferences returns must not be
        // changed in place; the write happens only when a new SKU was added.
        val prefs = applicationContext.getSharedPreferences(HISTORY_PREFS, 0)
        val skus = prefs.getStringSet(HISTORY_SKUS, emptySet())!!.toMutableSet()
        if (skus.addAll(purchases.map { it.sku })) {
            prefs.edit().putStringSet(HISTORY_SKUS, skus).apply()
        }
    }

    /**
     * True only when the set has retarget SKUs, one of its SKUs was bought before, and none is
     * held now: with general {m}, retarget {r}, history {m} and m not held, it is true, and the
     * current SKU becomes r.
     */
    private fun isEligibleForRetarget(featureName: String?): Boolean {
        val set = skuSet(featureName) ?: return false
        if (set.retarget.isNullOrEmpty()) return false
        val history = applicationContext.getSharedPreferences(HISTORY_PREFS, 0).getStringSet(HISTORY_SKUS, emptySet())!!
        return set.skuSet.any { history.contains(it) } && set.skuSet.none { SubscriptionStore.hasPurchase(applicationContext, it) }
    }

    /**
     * Each user service action gets a fresh listener tagged with its action type.
     */
    private fun gupListener(type: SubscriptionGupListener.ActionType) = SubscriptionGupListener(this, tracker, type)

    companion object {
        private const val HISTORY_PREFS = "subscription_history"
        private const val HISTORY_SKUS = "skus"

        // Replaced on each initialize; before the first call, every static query returns false or
        // null and actions do nothing.
        private var instance: SubscriptionManager? = null
        // Static, so listeners stay registered across initialize calls; this class only adds to
        // the list.
        private val purchaseListeners = mutableListOf<PurchaseInitializationListener>()

        /** Told of sign-ins, account creation and purchases; set by the app's analytics */
        @JvmStatic
        var tracker: SubscriptionTracker? = null

        /** Shows the paywall preview for subscribe(activity); without one, the current SKU is bought */
        @JvmStatic
        var previewHandler: SubscriptionPreviewHandler? = null

        /**
         * Sets up the store, the user service (when both of its URLs are given) and billing.
         */
        @JvmStatic
        fun initialize(context: Context, accessSkus: SubscriptionSet?, featureSkus: Map<String, SubscriptionSet>,
                       loginBaseUrl: String?, userBaseUrl: String?, customScheme: String?, testInternal: Boolean) {
            // Ends the old client so it stops calling back into the replaced manager.
            instance?.billingClient?.endConnection()
            SubscriptionStore.initSharedPreferences(context)
            // Registration needs both URLs to be non-empty; with either one missing, all user
            // service calls are skipped.
            val registration = !loginBaseUrl.isNullOrEmpty() && !userBaseUrl.isNullOrEmpty()
            val manager = SubscriptionManager(context,
                    if (testInternal) accessSkus?.debugify() else accessSkus,
                    if (testInternal) featureSkus.mapValues { it.value.debugify() } else featureSkus,
                    registration, testInternal)
            instance = manager
            if (registration) {
                val store = manager.subscriptionStore
                // Both URLs are non-null here because registration required them; the user the
                // service returns is saved into the store.
                Gup.initialize(context, loginBaseUrl!!, userBaseUrl!!, customScheme, store.loadLongLivedSessionKey(),
                        store.loadSessionKey(), store.anonymousId) { user, json -> store.saveUserData(user, json) }
            }
            // Connecting last means the billing callbacks already find the new instance and store.
            manager.connect()
        }

        @JvmStatic
        fun addPurchaseInitializationListener(listener: PurchaseInitializationListener) {
            purchaseListeners.add(listener)
        }

        @JvmStatic
        fun initializeSharedPreferences(context: Context) {
            SubscriptionStore.initSharedPreferences(context)
        }

        /**
         * A new session: billing and user-service failures of the last one no longer count, and
         * purchases and the signed-in user are read again
         */
        @JvmStatic
        fun coldStart() {
            // A ready client reloads purchases directly; otherwise connect reloads them once setup
            // succeeds.
            SubscriptionStore.coldStart()
            instance?.let { manager ->
                if (manager.billingClient.isReady) manager.loadPurchases()
                else manager.connect()
                // The user is only re-requested when a session key is stored.
                if (manager.registrationActive && isLoggedIn(manager.applicationContext)) {
                    val store = manager.subscriptionStore
                    Gup.requestUserData(store.loadLongLivedSessionKey(), store.loadSessionKey(), store.anonymousId,
                            manager.gupListener(SubscriptionGupListener.ActionType.REQUEST_USER))
                }
            }
        }

        // access and features

        @JvmStatic
        fun isAccessControlActive(): Boolean = instance?.accessSkus?.skuSet?.isNotEmpty() ?: false

        // Registration is active only when initialize received both user service URLs.
        @JvmStatic
        fun isRegistrationActive(): Boolean = instance?.registrationActive ?: false

        // Checks the feature's general SKUs only, so a feature with only retarget SKUs counts as
        // inactive.
        @JvmStatic
        fun isFeatureActive(featureName: String): Boolean = instance?.featureSkus?.get(featureName)?.general?.isNotEmpty() ?: false

        // Also needs a ready billing client, so this is false until the connection succeeds and
        // after a disconnect.
        @JvmStatic
        fun isFeaturePurchaseable(featureName: String): Boolean = isFeatureActive(featureName) && instance?.billingClient?.isReady == true

        // True whenever no access SKUs are configured, whatever the store holds.
        @JvmStatic
        fun hasAccess(context: Context): Boolean = !isAccessControlActive() || SubscriptionStore.hasAnyAccess(context)

        // A recorded billing failure grants subscription access until coldStart clears it.
        @JvmStatic
        fun hasSubscriptionAccess(context: Context): Boolean = SubscriptionStore.iabFailure || SubscriptionStore.hasSubscriptionAccess(context)

        @JvmStatic
        fun hasGupAccess(context: Context): Boolean = SubscriptionStore.hasGupAccess(context)

        @JvmStatic
        fun hasFeatureAccess(context: Context?, featureName: String): Boolean = SubscriptionStore.hasAnyFeatureAccess(context, featureName)

        @JvmStatic
        fun getFeatureAccessLiveData(featureName: String): LiveData<Boolean>? = SubscriptionStore.getSubscriptionLiveData(featureName)

        @JvmStatic
        fun getHasAccessLiveData(): LiveData<Boolean> = SubscriptionStore.hasAccessLiveData

        // Exposed to Java under a renamed getter so it does not clash with getHasAccessLiveData
        // above; both return the same LiveData.
        @JvmStatic
        @get:JvmName("hasAccessLiveDataProperty")
        val hasAccessLiveData: LiveData<Boolean>
            get() = SubscriptionStore.hasAccessLiveData

        @JvmStatic
        fun getHasSubscriptionAccessLiveData(): LiveData<Boolean> = SubscriptionStore.hasSubscriptionAccessLiveData

        @JvmStatic
        fun getIabFailureLiveData(): LiveData<Boolean> = SubscriptionStore.iabFailureLiveData

        // Known access outranks a sign-in, so a signed-in subscriber reports "Subscribed".
        @JvmStatic
        fun getCurrentSubscriptionStatus(context: Context): String = when {
            SubscriptionStore.hasKnownAccess(context) -> "Subscribed"
            isLoggedIn(context) -> "Registered"
            else -> "Anonymous"
        }

        // A null context, or no stored user, gives null.
        @JvmStatic
        fun getCurrentUserLicenseType(context: Context?): String? = context?.let { getGupUser(it) }?.userLicenseType

        // SKUs

        @JvmStatic
        @JvmOverloads
        fun isEligibleForRetarget(context: Context, featureName: String? = null): Boolean =
                instance?.isEligibleForRetarget(featureName) ?: false

        // Only the first general SKU is ever offered.
        @JvmStatic
        @JvmOverloads
        fun getGeneralSku(featureName: String? = null): String? = instance?.skuSet(featureName)?.general?.firstOrNull()

        // Without retarget SKUs this falls back to the general SKU.
        @JvmStatic
        @JvmOverloads
        fun getRetargetSku(featureName: String? = null): String? =
                instance?.skuSet(featureName)?.retarget?.firstOrNull() ?: getGeneralSku(featureName)

        // Picks the retarget SKU only when isEligibleForRetarget holds, and the general SKU
        // otherwise.
        @JvmStatic
        @JvmOverloads
        fun getCurrentSku(context: Context, featureName: String? = null): String? =
                if (isEligibleForRetarget(context, featureName)) getRetargetSku(featureName) else getGeneralSku(featureName)

        @JvmStatic
        fun getSkuDetails(sku: String?): SkuDetails? = sku?.let { instance?.skuDetails?.get(it) }

        /** The store's texts for a SKU: its price, and its introductory offer when it has one */
        @JvmStatic
        fun getSubscriptionDetails(sku: String): SubscriptionDetails? = getSkuDetails(sku)?.let {
            // The store's empty introductory price becomes null.
            SubscriptionDetails(it.price, it.introductoryPrice.ifEmpty { null })
        }

        // purchases

        @JvmStatic
        fun subscribe(activity: Activity) {
            // With a preview handler, the handler is told about retarget eligibility and decides
            // what follows; without one, the current SKU is bought, or nothing happens when none
            // is configured.
            val handler = previewHandler
            if (handler != null) {
                handler.showPreview(activity, isEligibleForRetarget(activity))
            } else {
                getCurrentSku(activity)?.let { subscribe(activity, it) }
            }
        }

        @JvmStatic
        fun subscribe(activity: Activity, sku: String) {
            // Does nothing before initialize.
            instance?.launchPurchase(activity, sku)
        }

        /** Buys this one SKU only when nothing it belongs with is already bought */
        @JvmStatic
        fun subscribeSingle(activity: Activity, sku: String) {
            // Does nothing before initialize.
            val manager = instance ?: return
            // A SKU that belongs to no feature is checked against the access set.
            val set = manager.featureOf(sku)?.let { manager.featureSkus[it] } ?: manager.accessSkus
            // `!= false` also launches when there is no set; the purchase is skipped only when a
            // SKU of the set is already held.
            if (set?.skuSet?.none { SubscriptionStore.hasPurchase(activity, it) } != false) {
                manager.launchPurchase(activity, sku)
            }
        }

        // user service

        @JvmStatic
        fun isLoggedIn(context: Context): Boolean =
                !SubscriptionStore.loadLongLivedSessionKey(context).isNullOrEmpty() || !SubscriptionStore.loadSessionKey(context).isNullOrEmpty()

        // Logged in means either stored session key is non-empty.
        @JvmStatic
        fun getLoggedInLiveData(): LiveData<Boolean> = SubscriptionStore.loggedInLiveData

        @JvmStatic
        fun getLoggedInOrFailOpenLiveData(): LiveData<Boolean> = SubscriptionStore.loggedInOrFailOpenLiveData

        @JvmStatic
        fun getGupUser(context: Context): GupUser? = SubscriptionStore.getUserData(context)

        // Order matters: the session is ended, then login data is deleted, access is recomputed
        // without the user, and only then is the tracker told.
        @JvmStatic
        fun logout() {
            val manager = instance ?: return
            if (manager.registrationActive) Gup.gupLogout()
            SubscriptionStore.deleteUserLoginData(manager.applicationContext)
            manager.subscriptionStore.updateSubscriptionAccess()
            tracker?.onSignOut(manager.applicationContext)
        }

        // Opens only with registration active and passes the stored keys, so an existing session
        // can be continued.
        @JvmStatic
        fun launchLogin(context: Context) {
            val manager = instance ?: return
            if (!manager.registrationActive) return
            val store = manager.subscriptionStore
            Gup.launchLogin(context, store.loadLongLivedSessionKey(), store.loadSessionKey(), store.anonymousId,
                    manager.gupListener(SubscriptionGupListener.ActionType.LOGIN))
        }

        @JvmStatic
        @JvmOverloads
        fun launchCreateAccount(context: Context, emailAddress: String? = null) {
            val manager = instance ?: return
            if (!manager.registrationActive) return
            Gup.launchCreateAccount(context, manager.gupListener(SubscriptionGupListener.ActionType.CREATE_ACCOUNT),
                    manager.subscriptionStore.anonymousId, emailAddress?.let { "email=" + Uri.encode(it) })
        }

        @JvmStatic
        fun launchActivateAccess(context: Context) {
            val manager = instance ?: return
            if (!manager.registrationActive) return
            // Without registration nothing opens, so callers get no callback.
            Gup.launchActivateAccess(context, manager.gupListener(SubscriptionGupListener.ActionType.ACTIVATE_ACCESS),
                    manager.subscriptionStore.anonymousId)
        }

        /** A Custom Tabs callback (login-authenticated/, login-success/, login-cancel/) */
        @JvmStatic
        fun handleCustomTabsPath(path: String): Boolean = isRegistrationActive() && Gup.handleCustomTabsPath(path)
    }
}
