/*
 * Wraps the Play Billing client in a lazily created singleton. Each operation is packed into a
 * Runnable and handed to runWhenConnected. That method runs it at once when the connected flag is
 * set, or otherwise starts a connection and runs it, or a failure Runnable, once setup finishes.
 * Purchase results come back through onPurchasesUpdated and go to the single stored listener.
 * queryAllPurchases sends owned purchases to the server one at a time. Once the server accepts
 * one, in-app items are consumed and subscriptions are acknowledged.
 */
package app.util;

import android.app.Activity;

import app.api.ApiResponse;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.model.GooglePurchaseInfo;
import app.model.WalletInfo;

import com.weldalia.sweetmechat.application.MyApplication;

import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingManager implements PurchasesUpdatedListener {

    public static final String TAG = "m";

    public interface PurchaseListener {
        /**
         * called with the list of updated purchases.
         * @param purchases updated purchases
         */
        void onPurchasesQueried(List<Purchase> purchases);

        /**
         * called when a purchase or the connection fails.
         * @param billingResult result of the failed request
         */
        void onPurchaseResult(BillingResult billingResult);
    }
    /**
     * verifyNextPurchase moves on to the next purchase after onVerified or onRejected. It stops
     * the chain on onError, which covers both a network failure and an empty response body.
     */
    public interface VerifyCallback {
        void onVerified();
        void onRejected();
        void onError();
    }

    /**
     * CODE_NONE is the code put into the results built here when connection setup fails, so
     * callers get a result instead of silence.
     */
    public static final int INVALID_CODE = -1;
    public static final int CODE_OK = 0;
    public static final int CODE_NONE = -1;

    /**
     * The field is volatile so that double-checked locking in getInstance never hands another
     * thread a partly built object.
     */
    public static volatile BillingManager instance;

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager();
                }
            }
        }
        return instance;
    }


    public BillingClient billingClient;
    /**
     * Set to true only when setup succeeds and back to false when the service disconnects;
     * runWhenConnected uses it to decide whether to reconnect.
     */
    public boolean connected=false;
    /**
     * Cleared each time a query result is delivered.
     */
    public final List<Purchase> purchases = new ArrayList<>();

    /**
     * Holds the response code of the most recent setup attempt and stays CODE_NONE until one
     * finishes.
     */
    public int responseCode = CODE_NONE;

    /**
     * Only one listener is kept. Starting a purchase flow replaces it, and release or
     * clearListener drops it, so results that arrive later go nowhere.
     */
    public PurchaseListener listener;

    /**
     * Built with the application context so it holds no activity, with this object as the
     * purchases-updated listener and with pending purchases enabled.
     */
    private BillingClient getBillingClient(){
        if (this.billingClient == null){
            this.billingClient = BillingClient.newBuilder(MyApplication.getAppContext())
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
        }
        return this.billingClient;
    }

    private boolean isAcceptableCode(int code) {
        return code == CODE_OK || code == 7;
    }

    public void release() {
        clearListener();
        // The connection is ended, and the client dropped, only when the client reports ready; a
        // client that isn't ready is kept.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * connect billing service.
     * no callback, does not follow up.
     */
    public void connect(){
        // With no callbacks, the only effect is that the connected flag and responseCode get
        // updated.
        connectThen(null, null);
    }

    public boolean isConnected(){
        return this.connected;
    }

    /**
     *  query item purchases and verify purchases
     */
    public void queryAllPurchases() {
        // queryPurchases returns at once from the cached store. verifyNextPurchase returns as soon
        // as its first server call is queued, so the in-app chain and the subscription chain run
        // at the same time.
        Runnable query = () -> {
            Purchase.PurchasesResult inAppResult = getBillingClient().queryPurchases("inapp");
            if (inAppResult.getResponseCode() == CODE_OK) {
                List<Purchase> purchases = inAppResult.getPurchasesList();
                if (purchases != null) {
                    // verifyNextPurchase removes entries from this list as it works through it.
                    verifyNextPurchase(purchases, /* purchaseSubs */false);
                }
            }
            if (isSubscriptionSupported()) {
                Purchase.PurchasesResult subsResult = getBillingClient().queryPurchases("subs");
                if (subsResult.getResponseCode() == CODE_OK) {
                    List<Purchase> purchases = subsResult.getPurchasesList();
                    if (purchases != null) {
                        verifyNextPurchase(purchases, /* purchaseSubs */true);
                    }
                }
            }
        };
        runWhenConnected(query, null);
    }


    /**
     * Delivers in-app and subscription purchases to the listener as one list. The subscription
     * entries are appended to the list returned by the in-app query. If the subscription query
     * fails or has no list, only in-app purchases are delivered.
     */
    public void queryMergedPurchases() {

        Runnable query = () -> {
            Purchase.PurchasesResult inAppResult = getBillingClient().queryPurchases("inapp");
            if (isSubscriptionSupported()) {
                Purchase.PurchasesResult subsResult = getBillingClient().queryPurchases("subs");
                List<Purchase> purchases = subsResult.getPurchasesList();
                if (subsResult.getResponseCode() == CODE_OK && purchases != null
                        && inAppResult.getPurchasesList() != null) {
                    inAppResult.getPurchasesList().addAll(purchases);
                }
            } else {
                inAppResult.getResponseCode();
            }

            // If the in-app query failed, deliverPurchases drops the whole result, including any
            // subscriptions merged into it.
            deliverPurchases(inAppResult);
        };
        runWhenConnected(query, null);
    }

    // Handle a result from querying of purchases and report an updated list to the listener
    private void deliverPurchases(Purchase.PurchasesResult purchasesResult) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || purchasesResult.getResponseCode() != CODE_OK) {
            return;
        }
        purchases.clear();
        // A synthesized OK result goes through onPurchasesUpdated so the listener receives the
        // list through onPurchasesQueried.
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(CODE_OK).build(), purchasesResult.getPurchasesList());
    }

    /**
     * Each call starts a connection with its own state listener. The success or failure Runnable
     * runs inside onBillingSetupFinished, before responseCode is recorded. An advertising-ID
     * lookup is then made after every setup attempt, and its return value is discarded.
     */
    private void connectThen(final Runnable onConnected, final Runnable onFailed) {
        getBillingClient().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only clears the flag; the next runWhenConnected call reconnects.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == CODE_OK) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }
                responseCode = billingResult.getResponseCode();
                AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
            }
        });
    }

    /**
     * The client is asked directly, without a connection check; in the code shown here it is
     * called only from Runnables that run after connecting.
     */
    public boolean isSubscriptionSupported() {
        BillingResult billingResult =
                getBillingClient()
                        .isFeatureSupported("subscriptions");

        int responseCode = billingResult.getResponseCode();

        return responseCode == CODE_OK;
    }

    /**
     * Nothing is queued. Each call made while disconnected calls connectThen again and sets up a
     * separate connection attempt carrying its own Runnables.
     */
    private void runWhenConnected(Runnable onConnected, Runnable onFailed) {
        if (connected) {
            onConnected.run();
        } else {
            connectThen(onConnected, onFailed);
        }
    }

    /**
     * OK hands the list, which may be null, to the listener. Code 7 re-queries owned purchases,
     * and queryMergedPurchases then calls this method again with a synthesized OK, so the listener
     * ends up in onPurchasesQueried. Any other code, for example a cancelled purchase, goes to
     * onPurchaseResult.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,  @Nullable List<Purchase> purchaseList) {

        if (billingResult.getResponseCode() == CODE_OK) {
            if (listener != null) {
                listener.onPurchasesQueried(purchaseList);
            }
        }else if (billingResult.getResponseCode() == 7) {
            queryMergedPurchases();
        }else {
            if (listener != null) {
                listener.onPurchaseResult(billingResult);
            }
        }


    }

    public void clearListener() {
        listener = null;
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails,
                                   PurchaseListener listener) {
        launchPurchaseFlowWithOptions(activity, skuDetails, null, listener);
    }

    public void launchPurchaseFlowWithOptions(Activity activity, SkuDetails skuDetails,
                                              GooglePurchaseInfo googlePurchaseInfos, PurchaseListener listener) {
        // Stored before connecting so that both onFailed and the later onPurchasesUpdated reach
        // the listener.
        this.listener = listener;

        // The weak reference keeps a pending Runnable from holding the activity. If the activity
        // is gone or finishing by run time, no flow starts and the listener hears nothing.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Runnable purchase = new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    return;
                }
                BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
                flowParamsBuilder.setSkuDetails(skuDetails);
                // When earlier purchase info is given, the flow replaces that product, identified
                // by its ID and token, using proration mode 4.
                if (googlePurchaseInfos!=null){
                    flowParamsBuilder.setOldSku(googlePurchaseInfos.productId,googlePurchaseInfos.purchaseToken);
                    flowParamsBuilder.setReplaceSkusProrationMode(4);
                }
                BillingFlowParams flowParams = flowParamsBuilder.build();

                // The returned result is ignored; the outcome of the flow arrives later in
                // onPurchasesUpdated.
                getBillingClient().launchBillingFlow(activityRef.get(), flowParams);

            }
        };

        Runnable onFailed = new Runnable() {
            @Override
            public void run() {
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onPurchaseResult(
                            BillingResult.newBuilder().setResponseCode(CODE_NONE).build());
                }
            }
        };
        runWhenConnected(purchase, onFailed);
    }

    public void querySkuDetails(String skuType, List<String> skuList,final SkuDetailsResponseListener callback) {
        Runnable query = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType);
                getBillingClient().querySkuDetailsAsync(paramsBuilder.build(), callback);
            }
        };
        Runnable onFailed = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // If the connection fails, the callback gets CODE_NONE with an empty list, so
                    // it can tell failure from a query with no results.
                    callback.onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(CODE_NONE).build(),
                            new ArrayList<>());
                }
            }
        };

        runWhenConnected(query, onFailed);

    }

    public void consumeAsync(ConsumeParams  params,ConsumeResponseListener listener) {
        Runnable task = () -> getBillingClient().consumeAsync(params, listener);
        Runnable onFailed = () -> {
            if (listener != null) {
                // If the connection fails, the listener gets CODE_NONE with an empty token string.
                listener.onConsumeResponse(BillingResult.newBuilder().setResponseCode(CODE_NONE).build(), "");
            }
        };
        runWhenConnected(task, onFailed);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Runnable task = () -> getBillingClient().acknowledgePurchase(params, listener);
        Runnable onFailed = () -> {
            if (listener != null) {
                listener.onAcknowledgePurchaseResponse(BillingResult.newBuilder().setResponseCode(CODE_NONE).build());
            }
        };
        runWhenConnected(task, onFailed);
    }

    /**
     * Posts the signature and original JSON, an empty string and the advertising ID. A server code
     * of 5003 or a success flag counts as accepted: consumption is started, not awaited, and then
     * onVerified runs. Retrofit gives a null body for error HTTP statuses, and that null body is
     * routed to onFailure, so the callback gets onError.
     */
    public void verifyInAppPurchase(Purchase purchase, VerifyCallback callback) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        apiService.postGooglePay(purchase.getSignature(), purchase.getOriginalJson(),"",AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext())).enqueue(new Callback<ApiResponse<WalletInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<WalletInfo>> call, Response<ApiResponse<WalletInfo>> response) {
                ApiResponse<WalletInfo> mtReponse = response.body();
                if (mtReponse == null) {
                    onFailure(call,new Throwable("verifyGpInapp server response fail mtReponse null "));
                    return;
                }
                if (mtReponse.getCode()==5003 || mtReponse.isSuccess()){
                    processPurchase(purchase, true);
                    callback.onVerified();
                }else {
                    callback.onRejected();
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<WalletInfo>> call, Throwable t) {
                callback.onError();
            }
        });
    }
    /**
     * Verifies purchases one after another. The loop removes and skips null entries. Each
     * completed verification calls this method again with the shrinking list. Example: with [A,
     * B], A is removed and sent; when A completes, B is removed and sent; then the empty list
     * returns. An onError leaves the remaining purchases for the next query.
     */
    private void verifyNextPurchase(final List<Purchase> purchases,
                                    final boolean purchaseSubs) {
        // take the first non-null purchase off the list
        Purchase purchase = null;
        while (purchase == null && !purchases.isEmpty()) {
            purchase = purchases.get(0);
            purchases.remove(0);
        }
        if (purchase == null) {
            return;
        }

        VerifyCallback callback = new VerifyCallback() {
            @Override
            public void onVerified() {
                verifyNextPurchase(purchases, purchaseSubs);
            }
            @Override
            public void onRejected() {
                verifyNextPurchase(purchases, purchaseSubs);
            }

            @Override
            public void onError() {

            }
        };

        if (purchaseSubs) {
            verifySubscription(purchase, callback);
        } else {
            verifyInAppPurchase(purchase, callback);
        }
    }

    /**
     * Works the same way as verifyInAppPurchase but calls the subscription endpoint, passing the
     * advertising ID twice. An accepted subscription is acknowledged rather than consumed.
     */
    private void verifySubscription(Purchase purchase,VerifyCallback callback) {

        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        String advertisingId = AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
        apiService.subscribeGooglePay(purchase.getSignature(), purchase.getOriginalJson(), "",advertisingId,advertisingId).enqueue(new Callback<ApiResponse<WalletInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<WalletInfo>> call, Response<ApiResponse<WalletInfo>> response) {
                ApiResponse<WalletInfo> mtReponse = response.body();
                if (mtReponse == null) {
                    onFailure(call,new Throwable("verifysubs server response fail response null"));
                    return;
                }
                if (mtReponse.getCode()==5003 || mtReponse.isSuccess()){
                    processPurchase(purchase, false);
                    callback.onVerified();
                }else {
                    callback.onRejected();
                }
            }
            @Override
            public void onFailure(Call<ApiResponse<WalletInfo>> call, Throwable t) {
                callback.onError();
            }
        });
    }


    /**
     * In-app purchases are consumed, which lets them be bought again; subscriptions are only
     * acknowledged. Neither callback acts on its result.
     */
    private void processPurchase(Purchase purchase, boolean inApp) {

        if (inApp){
            consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),(billingResult, token) -> {
                billingResult.getResponseCode();
            });
        } else {
            AcknowledgePurchaseParams params1 = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            acknowledgePurchase(params1, billingResult -> {
                if (billingResult.getResponseCode() != CODE_OK) {
                    purchase.isAcknowledged();
                }
            });
        }
    }

}
