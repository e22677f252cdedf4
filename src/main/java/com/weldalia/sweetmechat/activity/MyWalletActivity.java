/*
 * Shows the user's coin balance and a two-column grid of coin packages from the server, and opens
 * a payment dialog when a package is tapped or when the caller passed one in. The package list is
 * loaded first, then Google Play billing is asked for local prices by product id, and those prices
 * are written back into the same RechargeProduct objects the adapter draws. Balance and paid
 * status come from separate requests that update both the screen and UserSession, and both are
 * fetched again after a successful payment. Leaving the screen goes through finish(), which may
 * open a one-off new-user recharge offer instead of closing.
 */
package com.weldalia.sweetmechat.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.adpter.PayListAdapter;
import com.weldalia.sweetmechat.bean.GetPayListBean;

import app.api.NetCallback;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants.ResponseCode;
import app.config2.ChargeLimitConfig;
import session.UserSession;
import app.model.CoinVipBalance;
import app.model.PayFlags;
import app.model.RechargeProduct;
import app.payment.dialog.NewUserRechargeDialog;
import app.payment.dialog.PayCallbackHelper;
import app.payment.dialog.PayDialogFragment;
import app.util.BillingManager;
import app.util.ImageLoader;
import app.util.ToastUtils;
import tracking.Analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyWalletActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in onCreate; when the extras are present but a key is missing,
     * FROM_KEY falls back to "wk_userinfo", BABY_ID_KEY to an empty string and NEED_BACK_HOME_KEY
     * to false.
     */
    public static final String NEED_BACK_HOME_KEY = "needBackHome";
    public static final String PAY_BEAN_KEY = "payBean";
    public static final String FROM_KEY = "from";
    public static final String BABY_ID_KEY = "baby_id";

    /**
     * Request values: COIN_PAY_TYPE is sent under PAY_TYPE_KEY by loadPayList, and
     * PAY_SCENE_NEW_CHARGE is sent under PAY_SCENE_KEY by loadNewChargePay.
     */
    public static final String COIN_PAY_TYPE = "COIN";
    public static final String PAY_TYPE_KEY = "payType";
    public static final String PAY_SCENE_KEY = "payScene";
    public static final String PAY_SCENE_NEW_CHARGE = "NEWCHARGE";


    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.iv_coin)
    public ImageView ivCoin;
    @BindView(R.id.tv_balance)
    public TextView tvBalance;
    @BindView(R.id.rv_pay_list)
    public RecyclerView rvPayList;
    @BindView(R.id.rl_root)
    public LinearLayout rlRoot;

    /**
     * Backing list shared with payListAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter and applyGooglePrices always work on the same instance.
     */
    public List<RechargeProduct> payList = new ArrayList<>();
    public PayListAdapter payListAdapter;


    public boolean needBackHome = false;
    public TextView tvTitle;
    public String from;
    public String babyId;
    /**
     * Product of the current or last payment; the PayDialogFragment callbacks read its productId
     * for tracking.
     */
    public RechargeProduct payBean;
    /**
     * Last coin count from loadBalance. It stays 0 until that request succeeds, and finish()
     * treats 0 or less as an empty wallet.
     */
    public int balance = 0;

    public AlertDialog loadingDialog2, tipDialog;

    public NewUserRechargeDialog payDialog;
    /**
     * Main-thread handler for the delayed payment start in onCreate and the delayed refresh after
     * a payment.
     */
    public Handler payHandler = new Handler();
    public int payRequestCode = 1002;
    public String selectedProductId;
    public boolean isPaying = false; // 是否正在支付

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_wallet);
        // Binding must happen before initView, which uses the @BindView fields.
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        initView();

        if (bundle != null) {
            from = bundle.getString(FROM_KEY, "wk_userinfo");
            babyId = bundle.getString(BABY_ID_KEY, "");
            needBackHome = bundle.getBoolean(NEED_BACK_HOME_KEY, false);
            // When the caller passes a product, payment opens by itself after a 1500 ms loading
            // pause. The delayed task first checks that the activity is still alive, because it
            // may run after the user has left.
            if (bundle.getParcelable(PAY_BEAN_KEY) != null) {
                payBean = bundle.getParcelable(PAY_BEAN_KEY);
                showLoading(MyWalletActivity.this.getString(R.string.dialog_prepare));
                payHandler.postDelayed(() -> {
                    if (isActivityDead(MyWalletActivity.this)) return;
                    dismissLoading();
                    startPayment(payBean);
                }, 1500);
            }
        }

        // The balance is requested in every case, whether or not a product was passed in.
        loadBalance();
        Map<String, String> map = new HashMap<>();
        map.put("wk_k_from", from);
        Analytics.track("wk_show_wallet", map);
    }

    private void initView() {
        ivBack.setOnClickListener(this);
        // Two columns per row, with horizontal scrolling turned off so the grid scrolls only
        // vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2) {
            @Override
            public boolean canScrollHorizontally() {//滑动控制
                return false;
            }
        };
        rvPayList.setLayoutManager(layoutManager);
        payListAdapter = new PayListAdapter(MyWalletActivity.this, payList);
        // A tap remembers the product id, then opens payment and logs the click under the same
        // event name as the page view.
        payListAdapter.setOnInItemClickListener(item -> {
            payBean = item;
            selectedProductId = item.productId;
            startPayment(item);
            {
                Map<String, String> map = new HashMap<>();
                map.put("wk_k_from", from);
                map.put("wk_click_wallet", selectedProductId);
                Analytics.track("wk_show_wallet", map);
            }
        });
        rvPayList.setAdapter(payListAdapter);

        loadPayList();
        // Paid status is fetched from the server only while the stored setting says unpaid; once
        // it is true, it is not checked again here.
        boolean isPaid = UserSession.getSettings().isPaid();
        if (!isPaid) {
            fetchWalletInfo();
        }
    }

    /**
     * Builds a new dialog from a custom layout on each call, with a transparent window background.
     * Both the confirm button and the close icon only dismiss it. The local variable is separate
     * from the tipDialog field, which this method does not set.
     */
    public void showTipDialog(String tipStr) {
        AlertDialog tipDialog = new AlertDialog.Builder(this).create();
        tipDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//设置透明背景
        View dialogView = View.inflate(this, R.layout.dialog_text_status_tip, null); // 自定义布局

        TextView tipTv = dialogView.findViewById(R.id.tv_tip);
        Button confirmBtn = dialogView.findViewById(R.id.btn_ok);
        ImageView ivClose = dialogView.findViewById(R.id.iv_close);

        tipTv.setText(tipStr);
        tipDialog.setView(dialogView);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });

        // The dialog is shown only while the activity is alive.
        if (!isActivityDead(MyWalletActivity.this)) {
            tipDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Every call, including the back arrow, adds one to the stored badge count before any check.
     * The offer needs that count to equal the configured wallet index exactly. For example, with
     * index 3 only the third finish qualifies, and on that call the activity stays open. A balance
     * that has not loaded yet counts as 0.
     */
    @Override
    public void finish() {
        // 达到配置的次数且未付费、余额为0时，展示新充值弹窗而不退出
        ChargeLimitConfig mChargeLimitConfig = ChargeLimitConfig.load();
        int appStartCount = UserSession.getSettingsStore().getBadgeCount() + 1;
        UserSession.getSettingsStore().setBadgeCount(appStartCount);
        if (mChargeLimitConfig.enabled
                && appStartCount == mChargeLimitConfig.getWalletIndex() && !UserSession.getSettings().isPaid() && balance <= 0) {
            long firstTime = UserSession.getSettingsStore().getNewUserEndTime();
            // The offer deadline is stored only when none exists yet, as now plus the configured
            // time limit, so later offers keep the first deadline.
            if (firstTime == 0) {
                long time = System.currentTimeMillis() + mChargeLimitConfig.getTimeLimitMillis();
                UserSession.getSettingsStore().setNewUserEndTime(time);
            }
            loadNewChargePay();
        } else {
            // With needBackHome, MainActivity is started as well.
            if (needBackHome) {
                Intent intent = new Intent(MyWalletActivity.this, MainActivity.class);
                startActivity(intent);
                super.finish();
            } else {
                super.finish();
            }
        }
    }

    /**
     * 获取购买状态信息
     */
    public void fetchWalletInfo() {
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        Call<app.model.BaseResponse<PayFlags>> call = api.getPaidStatus(RequestParams.commonParams());
        call.enqueue(new NetCallback<PayFlags>() {
            @Override
            public void onSuccess(PayFlags data) {
                if (isActivityDead(MyWalletActivity.this)) return;
                // Stores the server's paid flag in the session; initView, finish() and the
                // post-payment refresh all read it.
                UserSession.getSettings().setPaid(data.getPaid());
            }

            @Override
            public void onApiError(int code, String msg) {
                // An API error shows a network toast, while a network error does nothing.
                if (isActivityDead(MyWalletActivity.this)) return;
                ToastUtils.showToastRes(R.string.network_is_not_available);
            }

            @Override
            public void onNetworkError(String msg) {

            }
        });
    }


    /**
     * 获取金币余额
     */
    public void loadBalance() {
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        Call<app.model.BaseResponse<CoinVipBalance>> call = api.getCoinLeft(RequestParams.commonParams());

        call.enqueue(new NetCallback<CoinVipBalance>() {
            @Override
            public void onSuccess(CoinVipBalance data) {
                if (isActivityDead(MyWalletActivity.this)) return;
                // On success this updates the label, the balance field that finish() checks, and
                // the session's coin count and VIP expiry. On errors the old values stay.
                balance = data.getCoin();
                tvBalance.setText(String.valueOf(balance));
                ImageLoader.loadResourceImage(MyWalletActivity.this, R.drawable.icon_coin_80, ivCoin);
                UserSession.getSettings().setCoin(balance);
                UserSession.getSettings().setVipExpireTime(data.getVip());
            }

            @Override
            public void onApiError(int code, String msg) {
            }

            @Override
            public void onNetworkError(String msg) {

            }
        });
    }

    /**
     * 获取支付列表
     */
    public void loadPayList() {
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.commonParams();
        // Only coin packages are requested.
        params.put(PAY_TYPE_KEY, COIN_PAY_TYPE);
        Call<GetPayListBean> call = api.getPayList(params);

        call.enqueue(new Callback<GetPayListBean>() {
            @Override
            public void onResponse(Call<GetPayListBean> call, Response<GetPayListBean> response) {
                if (isActivityDead(MyWalletActivity.this)) return;
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(MyWalletActivity.this.getString(R.string.request_server_failed));
                    return;
                }
                GetPayListBean result = response.body();
                // A non-success code or an empty list leaves the grid as it was, with no toast.
                if (result.getStatus().getCode() == ResponseCode.SUCCESS_CODE) {
                    List<RechargeProduct> list = result.getPayList();
                    if (list == null || list.size() <= 0) return;

                    payList.clear();
                    payList.addAll(list);
                    payListAdapter.notifyDataSetChanged();

                    // Product ids are used as Play SKU ids and are collected in list order for one
                    // in-app price query.
                    List<String> skuList = new ArrayList<>();
                    for (RechargeProduct item : payList) {
                        skuList.add(item.productId);
                    }

                    BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.INAPP, skuList,
                            (billingResult, skuDetailsList) -> {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Prices are applied only on an OK billing result; otherwise
                                    // the items keep the price fields they already have.
                                    applyGooglePrices(skuDetailsList);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<GetPayListBean> call, Throwable t) {
                ToastUtils.showToast(MyWalletActivity.this.getString(R.string.network_is_not_available));
            }
        });

    }

    /**
     * Fetches the new-charge scene and offers only its first product in a NewUserRechargeDialog.
     * Paying from that dialog goes through the same startPayment path as the grid. The Play price
     * query runs while the dialog is shown and pushes the local price into it when the result
     * arrives.
     */
    public void loadNewChargePay() {
        ApiService api = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> params = RequestParams.commonParams();
        params.put(PAY_SCENE_KEY, PAY_SCENE_NEW_CHARGE);
        Call<GetPayListBean> call = api.getPayScene(params);

        call.enqueue(new Callback<GetPayListBean>() {
            @Override
            public void onResponse(Call<GetPayListBean> call, Response<GetPayListBean> response) {
                if (isActivityDead(MyWalletActivity.this)) return;
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.showToast(MyWalletActivity.this.getString(R.string.request_server_failed));
                    return;
                }
                GetPayListBean result = response.body();
                List<RechargeProduct> list = result.getPayList();
                if (list == null || list.size() <= 0) return;
                RechargeProduct rechargeProduct = list.get(0);
                payDialog = new NewUserRechargeDialog();
                payDialog.show(rechargeProduct, MyWalletActivity.this, true, false);
                payDialog.setOnPayClickListener(new NewUserRechargeDialog.OnPayClickListener() {
                    @Override
                    public void onPay(RechargeProduct rechargeProduct) {
                        startPayment(rechargeProduct);
                    }
                });
                List<String> skuList = new ArrayList<>();
                skuList.add(rechargeProduct.productId);
                BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.INAPP, skuList,
                        (billingResult, skuDetailsList) -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                    skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                // Only the detail whose SKU matches the offered product updates it
                                // and the dialog's price.
                                for (SkuDetails item : skuDetailsList) {
                                    if (TextUtils.equals(rechargeProduct.productId, item.getSku())) {
                                        rechargeProduct.gpPrice = item.getPrice();
                                        rechargeProduct.priceAmount = item.getPriceAmountMicros();
                                        rechargeProduct.priceCurrency = item.getPriceCurrencyCode();
                                        payDialog.setPrice(rechargeProduct.getPrice());
                                    }
                                }
                            }
                        });

                // The activity is checked again here, because showDialog() comes after the dialog
                // is set up.
                if (!isActivityDead(MyWalletActivity.this)) {
                    payDialog.showDialog();
                }
            }

            @Override
            public void onFailure(Call<GetPayListBean> call, Throwable t) {
                ToastUtils.showToast(MyWalletActivity.this.getString(R.string.network_is_not_available));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // The offer dialog is hidden when the activity goes to the background, and the instance is
        // kept in payDialog.
        if (payDialog != null && payDialog.isShowing()) {
            payDialog.hide();
        }
    }


    /**
     * 获取GP渠道的支付价格
     */
    public void applyGooglePrices(List<SkuDetails> skuDetails) {
        if (skuDetails == null || skuDetails.isEmpty()) return;

        // Matches each package to its SKU by id, and the break stops at the first match. Packages
        // without a matching SKU keep their current price fields. For example, with packages A and
        // B and details only for B, only B is updated.
        for (RechargeProduct item : payList) {
            for (SkuDetails sku : skuDetails) {
                if (TextUtils.equals(item.productId, sku.getSku())) {
                    item.gpPrice = sku.getPrice();
                    item.priceAmount = sku.getPriceAmountMicros();
                    item.priceCurrency = sku.getPriceCurrencyCode();
                    break;
                }
            }
        }
        // One full refresh after all matches, because any number of rows may have changed.
        payListAdapter.notifyDataSetChanged();
    }


    private void startPayment(RechargeProduct productBean) {
        // The product is stored before the dialog opens, so every callback reports this product's
        // id.
        payBean = productBean;
        PayDialogFragment.showPayDialogSimple(this, payBean, from, new PayDialogFragment.PayCallback() {
            @Override
            public void onPaid(int channel) {
                Map<String, String> map = new HashMap<>();
                map.put("wk_k_from", from);
                map.put("wk_click_wallet", payBean.productId);
                // Any channel other than PAY_PAYTM is logged as Google Play.
                map.put("wk_paytype", (channel == PayDialogFragment.PAY_PAYTM)? "wk_paytm" : "wk_gppay");
                if (!TextUtils.isEmpty(babyId)) {
                    map.put("wk_baby_id", babyId);
                }
                Analytics.track("wk_paysuccesswallet", map);
                // Balance and paid status are reloaded after 1000 ms rather than at once; paid
                // status only while the session still says unpaid.
                payHandler.postDelayed(() -> {
                    loadBalance();
                    if (!UserSession.getSettings().isPaid()) {
                        fetchWalletInfo();
                    }
                }, 1000);
            }

            @Override
            public void onGpaySelected() {
                Map<String, String> map = new HashMap<>();
                map.put("wk_k_from", from);
                map.put("wk_click_wallet", payBean.productId);
                map.put("wk_paytype", "wk_gppay");
                Analytics.track("wk_click_btn_wallet", map);
            }

            @Override
            public void onDokyEnabled() {
                // Passes this callback object to PayCallbackHelper.onPayCompleted.
                PayCallbackHelper.onPayCompleted(this);
            }

            @Override
            public void onPurchasedPaytm() {
                Map<String, String> map = new HashMap<>();
                map.put("wk_k_from", from);
                map.put("wk_click_wallet", payBean.productId);
                map.put("wk_paytype", "wk_paytm");
                Analytics.track("wk_click_btn_wallet", map);
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
    }
}
