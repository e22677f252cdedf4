package app.util;

import android.app.Activity;

import app.api.ApiResponse;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.model.GooglePurchaseInfo;
import app.model.WalletInfo;

import com.weldalia.sweetmechat.application.MyApplication;

import f.a.a.c.b;
import f.a.a.c.c_2;
import f.a.a.c.d_2;
import f.a.a.c.f_2;
import f.a.a.c.g_2;
import f.a.a.c.h_2;
import f.a.a.c.i_2;
import f.a.a.c.j_2;
import f.a.a.c.m;
import f.a.a.c.p;
import f.a.a.c.s;
import f.a.a.c.t;
import f.a.a.c.u;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BillingManager implements p {

    public static final String TAG = "m";

    public interface PurchaseListener {
        /**
         * called with the list of updated purchases.
         * @param purchases updated purchases
         */
        void onPurchasesQueried(List<m> purchases);

        /**
         * called when a purchase or the connection fails.
         * @param billingResult result of the failed request
         */
        void onPurchaseResult(h_2 billingResult);
    }
    public interface VerifyCallback {
        void onVerified();
        void onRejected();
        void onError();
    }

    public static final int INVALID_CODE = -1;
    public static final int CODE_OK = 0;
    public static final int CODE_NONE = -1;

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


    public d_2 billingClient;
    public boolean connected=false;
    public final List<m> purchases = new ArrayList<>();

    public int responseCode = CODE_NONE;

    public PurchaseListener listener;

    private d_2 getBillingClient(){
        if (this.billingClient == null){
            this.billingClient = d_2.a(MyApplication.getAppContext())
                    .a(this)
                    .b()
                    .a();
        }
        return this.billingClient;
    }

    private boolean isAcceptableCode(int code) {
        return code == CODE_OK || code == 7;
    }

    public void release() {
        clearListener();
        if (billingClient != null && billingClient.b()) {
            billingClient.a();
            billingClient = null;
        }
    }

    /**
     * connect billing service.
     * no callback, does not follow up.
     */
    public void connect(){
        connectThen(null, null);
    }

    public boolean isConnected(){
        return this.connected;
    }

    /**
     *  query item purchases and verify purchases
     */
    public void queryAllPurchases() {
        Runnable query = () -> {
            m.b inAppResult = getBillingClient().b("inapp");
            if (inAppResult.c() == CODE_OK) {
                List<m> purchases = inAppResult.b();
                if (purchases != null) {
                    verifyNextPurchase(purchases, /* purchaseSubs */false);
                }
            }
            if (isSubscriptionSupported()) {
                m.b subsResult = getBillingClient().b("subs");
                if (subsResult.c() == CODE_OK) {
                    List<m> purchases = subsResult.b();
                    if (purchases != null) {
                        verifyNextPurchase(purchases, /* purchaseSubs */true);
                    }
                }
            }
        };
        runWhenConnected(query, null);
    }


    public void queryMergedPurchases() {

        Runnable query = () -> {
            m.b inAppResult = getBillingClient().b("inapp");
            if (isSubscriptionSupported()) {
                m.b subsResult = getBillingClient().b("subs");
                List<m> purchases = subsResult.b();
                if (subsResult.c() == CODE_OK && purchases != null
                        && inAppResult.b() != null) {
                    inAppResult.b().addAll(purchases);
                }
            } else {
                inAppResult.c();
            }

            deliverPurchases(inAppResult);
        };
        runWhenConnected(query, null);
    }

    // Handle a result from querying of purchases and report an updated list to the listener
    private void deliverPurchases(m.b purchasesResult) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || purchasesResult.c() != CODE_OK) {
            return;
        }
        purchases.clear();
        b(h_2.c().a(CODE_OK).a(), purchasesResult.b());
    }

    private void connectThen(final Runnable onConnected, final Runnable onFailed) {
        getBillingClient().a(new f_2() {
            @Override
            public void a() {
                connected = false;
            }

            @Override
            public void c(h_2 billingResult) {
                if (billingResult.b() == CODE_OK) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }
                } else {
                    if (onFailed != null) {
                        onFailed.run();
                    }
                }
                responseCode = billingResult.b();
                AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
            }
        });
    }

    public boolean isSubscriptionSupported() {
        h_2 billingResult =
                getBillingClient()
                        .a("subscriptions");

        int responseCode = billingResult.b();

        return responseCode == CODE_OK;
    }

    private void runWhenConnected(Runnable onConnected, Runnable onFailed) {
        if (connected) {
            onConnected.run();
        } else {
            connectThen(onConnected, onFailed);
        }
    }

    @Override
    public void b(h_2 billingResult,  @c.b.i0 List<m> purchaseList) {

        if (billingResult.b() == CODE_OK) {
            if (listener != null) {
                listener.onPurchasesQueried(purchaseList);
            }
        }else if (billingResult.b() == 7) {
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

    public void launchPurchaseFlow(Activity activity, s skuDetails,
                                   PurchaseListener listener) {
        launchPurchaseFlowWithOptions(activity, skuDetails, null, listener);
    }

    public void launchPurchaseFlowWithOptions(Activity activity, s skuDetails,
                                              GooglePurchaseInfo googlePurchaseInfos, PurchaseListener listener) {
        this.listener = listener;

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        Runnable purchase = new Runnable() {
            @Override
            public void run() {
                if (activityRef.get() == null || activityRef.get().isFinishing()) {
                    return;
                }
                g_2.a flowParamsBuilder = g_2.m();
                flowParamsBuilder.a(skuDetails);
                if (googlePurchaseInfos!=null){
                    flowParamsBuilder.a(googlePurchaseInfos.productId,googlePurchaseInfos.purchaseToken);
                    flowParamsBuilder.a(4);
                }
                g_2 flowParams = flowParamsBuilder.a();

                getBillingClient().a(activityRef.get(), flowParams);

            }
        };

        Runnable onFailed = new Runnable() {
            @Override
            public void run() {
                if (BillingManager.this.listener != null) {
                    BillingManager.this.listener.onPurchaseResult(
                            h_2.c().a(CODE_NONE).a());
                }
            }
        };
        runWhenConnected(purchase, onFailed);
    }

    public void querySkuDetails(String skuType, List<String> skuList,final u callback) {
        Runnable query = new Runnable() {
            @Override
            public void run() {
                t.a paramsBuilder = t.d().a(skuList).a(skuType);
                getBillingClient().a(paramsBuilder.a(), callback);
            }
        };
        Runnable onFailed = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.a(h_2.c().a(CODE_NONE).a(),
                            new ArrayList<>());
                }
            }
        };

        runWhenConnected(query, onFailed);

    }

    public void queryPurchaseHistory(i_2  params,j_2 listener) {
        Runnable task = () -> getBillingClient().a(params, listener);
        Runnable onFailed = () -> {
            if (listener != null) {
                listener.a(h_2.c().a(CODE_NONE).a(), "");
            }
        };
        runWhenConnected(task, onFailed);
    }

    public void consumeAsync(b params, final c_2 listener) {
        Runnable task = () -> getBillingClient().a(params, listener);
        Runnable onFailed = () -> {
            if (listener != null) {
                listener.b(h_2.c().a(CODE_NONE).a());
            }
        };
        runWhenConnected(task, onFailed);
    }

    public void verifyInAppPurchase(m purchase, VerifyCallback callback) {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        apiService.postGooglePay(purchase.i(), purchase.d(),"",AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext())).enqueue(new Callback<ApiResponse<WalletInfo>>() {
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
    private void verifyNextPurchase(final List<m> purchases,
                                    final boolean purchaseSubs) {
        // take the first non-null purchase off the list
        m purchase = null;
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

    private void verifySubscription(m purchase,VerifyCallback callback) {

        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        String advertisingId = AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
        apiService.subscribeGooglePay(purchase.i(), purchase.d(), "",advertisingId,advertisingId).enqueue(new Callback<ApiResponse<WalletInfo>>() {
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


    private void processPurchase(m purchase, boolean inApp) {

        if (inApp){
            queryPurchaseHistory(i_2.c().b(purchase.h()).a(),(billingResult, token) -> {
                billingResult.b();
            });
        } else {
            b params1 = b.c().b(purchase.h()).a();
            consumeAsync(params1, billingResult -> {
                if (billingResult.b() != CODE_OK) {
                    purchase.k();
                }
            });
        }
    }

}
