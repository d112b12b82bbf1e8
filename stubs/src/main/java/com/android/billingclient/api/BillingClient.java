/* Stand-in for Google Play Billing (no store here): the client answers as a store where nothing was bought.
 * Connecting succeeds, queries return nothing, and a purchase flow reports BILLING_UNAVAILABLE. Only a test
 * can put purchases in the store, through setPurchasesForTest, or list products, through setSkuDetailsForTest. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    private static final List<Purchase> storePurchases = new ArrayList<>();
    private static final List<SkuDetails> storeProducts = new ArrayList<>();
    private static final List<BillingClient> connectedClients = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, since this client never reaches a store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the purchases the store holds from now on; connected clients hear of them. */
    public static void setPurchasesForTest(List<Purchase> purchases) {
        List<BillingClient> clients;
        synchronized (BillingClient.class) {
            storePurchases.clear();
            storePurchases.addAll(purchases);
            clients = new ArrayList<>(connectedClients);
        }
        BillingResult ok = new BillingResult(BillingResponseCode.OK, "");
        for (BillingClient client : clients) {
            if (client.listener != null) {
                client.mainHandler.post(() -> client.listener.onPurchasesUpdated(ok, new ArrayList<>(purchases)));
            }
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            ready = true;
            connectedClients.add(this);
        }
        mainHandler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            ready = false;
            connectedClients.remove(this);
        }
    }

    public boolean isReady() {
        synchronized (BillingClient.class) {
            return ready;
        }
    }

    /**
     * Unlike Play Billing, which returns only purchases of the asked type, this ignores skuType
     * and returns every held purchase.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            if (!ready) {
                return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
            }
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(storePurchases));
        }
    }

    /** For tests only: the products the store lists from now on. */
    public static synchronized void setSkuDetailsForTest(List<SkuDetails> products) {
        storeProducts.clear();
        storeProducts.addAll(products);
    }

    /** The listed products among the asked SKUs (none unless a test listed some). */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : storeProducts) {
                // The type set with setType is not checked here, unlike Play Billing, which looks
                // up products of that type only.
                if (params.getSkusList().contains(details.getSku())) found.add(details);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** No store to buy from: the result, also given to the listener, is BILLING_UNAVAILABLE. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "no store on this device");
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing, whose build() throws without a listener or without
         * enablePendingPurchases, this builds a client either way.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
