// Stand-in for Google Play Billing: connects, describes the products asked for, and answers every purchase flow USER_CANCELED (unpaid); only test code can hold purchases in it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /**
     * Test-only hook: the purchases the user owns (queryPurchases returns them, consumeAsync removes them). Package-private,
     * so only a test in com.android.billingclient.api can fill it; empty otherwise.
     */
    static final List<Purchase> owned = new ArrayList<>();
    /**
     * Test-only hook: when a test sets it, the next purchase flow completes with this purchase (added to owned);
     * otherwise every flow is cancelled and nothing is paid.
     */
    static Purchase nextPurchase;
    /** Test-only hook: the store's price text per product id (e.g. "$0.99"); a product not in it has no price. */
    static final Map<String, String> prices = new HashMap<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    /** One SkuDetails per asked product id, titled by its id, priced in the device's currency at the price a test set (none otherwise: no catalogue here). */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        if (!ready) {
            main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null));
            return;
        }
        String currency = "";
        try {
            currency = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (RuntimeException e) {
            Log.w("BillingClient", "no currency for " + Locale.getDefault());
        }
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.skuType).put("title", sku)
                        .put("price", prices.containsKey(sku) ? prices.get(sku) : "").put("price_currency_code", currency).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /** Opens the purchase flow; its outcome reaches the PurchasesUpdatedListener: cancelled, unless a test set nextPurchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        if (params.skuDetails == null) return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "no SkuDetails");
        final Purchase purchase = nextPurchase;
        nextPurchase = null;
        Log.i("BillingClient", "purchase flow for " + params.skuDetails.getSku() + " account " + params.obfuscatedAccountId);
        main.post(() -> {
            if (purchase == null) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            } else {
                synchronized (owned) {
                    owned.add(purchase);
                }
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        synchronized (owned) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        boolean removed = false;
        synchronized (owned) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    removed = true;
                    break;
                }
            }
        }
        final BillingResult result = removed ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }
}
