package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client (com.android.billingclient.api, the SkuDetails-era API of Billing
 * 2.2/3.0), whose billing service is the Play Store on a device. No served version has the members the
 * code calls (Purchase.getSku, BillingFlowParams.Builder.setOldSku(String, String), a synchronous
 * queryPurchases). It answers unpaid: the store lists no SKU, nothing is owned, and a purchase flow ends
 * with ITEM_UNAVAILABLE. Results go to the listeners on the main thread.
 * <p>
 * Test hook: {@link #sellForTest(SkuDetails...)} restarts the store with these SKUs on sale and nothing
 * owned; a purchase flow for one of them then returns a purchase (ITEM_ALREADY_OWNED while it is owned),
 * which consumeAsync (one-time products) and acknowledgePurchase answer OK.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** sku -> details, of the SKUs a test put on sale */
    private static final Map<String, SkuDetails> STOCK = new LinkedHashMap<>();
    /** purchases not consumed, with their SKU type */
    private static final Map<Purchase, String> OWNED = new LinkedHashMap<>();
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no listener and without enablePendingPurchases; Play Billing's build throws
         * IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** Test hook: the store restarts with these SKUs on sale and nothing owned. */
    public static synchronized void sellForTest(SkuDetails... skuDetails) {
        STOCK.clear();
        OWNED.clear();
        for (SkuDetails details : skuDetails) {
            STOCK.put(details.getSku(), details);
        }
    }

    /**
     * Connects at once with OK and never calls onBillingServiceDisconnected; Play Billing binds to
     * the Play Store service and can report a disconnect.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The feature argument is ignored: any feature is OK while connected, whereas Play Billing
     * answers per feature.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<Purchase, String> owned : OWNED.entrySet()) {
                if (owned.getValue().equals(skuType)) {
                    purchases.add(owned.getKey());
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(
                    result(BillingResponseCode.SERVICE_DISCONNECTED), null));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = STOCK.get(sku);
                if (details != null && details.getType().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** The flow's outcome goes to the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // The activity is ignored and no purchase screen opens; the old SKU, old token and
        // proration mode are not read, so a subscription change is bought as a fresh purchase and
        // the old purchase stays owned.
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        String sku = params.skuDetails.getSku();
        int code;
        List<Purchase> bought = null;
        synchronized (BillingClient.class) {
            SkuDetails details = STOCK.get(sku);
            if (details == null) {
                code = BillingResponseCode.ITEM_UNAVAILABLE;
            } else if (ownedPurchase(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else {
                Purchase purchase = newPurchase(sku);
                OWNED.put(purchase, details.getType());
                code = BillingResponseCode.OK;
                bought = Collections.singletonList(purchase);
            }
        }
        int finalCode = code;
        List<Purchase> purchases = bought;
        mainHandler.post(() -> listener.onPurchasesUpdated(result(finalCode), purchases));
        return result(BillingResponseCode.OK);
    }

    /** One-time products only: the purchase is no longer owned. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        int code;
        synchronized (BillingClient.class) {
            Purchase purchase = purchaseWithToken(params.purchaseToken);
            code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                    : purchase == null || !SkuType.INAPP.equals(OWNED.get(purchase)) ? BillingResponseCode.ITEM_NOT_OWNED
                    : BillingResponseCode.OK;
            if (code == BillingResponseCode.OK) {
                OWNED.remove(purchase);
            }
        }
        mainHandler.post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener responseListener) {
        int code;
        synchronized (BillingClient.class) {
            Purchase purchase = purchaseWithToken(params.purchaseToken);
            code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
                    : purchase == null ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.OK;
            if (code == BillingResponseCode.OK) {
                purchase.acknowledge();
            }
        }
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
    }

    private Purchase newPurchase(String sku) {
        int order = ++orders;
        try {
            String json = new JSONObject()
                    .put("orderId", "GPA.STANDIN-" + order)
                    .put("packageName", context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "standin-token-" + order)
                    .put("acknowledged", false)
                    .toString();
            // The signature is empty, whereas Play Billing purchases carry the store's signature.
            return new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase ownedPurchase(String sku) {
        for (Purchase purchase : OWNED.keySet()) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    private static Purchase purchaseWithToken(String token) {
        for (Purchase purchase : OWNED.keySet()) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
