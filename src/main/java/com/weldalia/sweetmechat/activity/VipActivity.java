/*
 * Shows the VIP subscription screen: a three-image banner whose caption follows the current page,
 * a horizontal list of subscription products, and the user's VIP expiry date. onCreate reads the
 * "from" and "baby_id" extras and then calls initView, which wires the views and starts two
 * requests: one fills vipConfig, the other fills productList, the list shared with vipAdapter.
 * Once products arrive, the Continue button gets its listener and Google Play billing is asked for
 * store prices, which applyStorePrices writes into the same product objects. Continue passes the
 * selected product and vipConfig to the pay dialog. A successful payment logs an event and
 * re-reads the expiry date one second later, and onStart re-reads it on every return to the
 * screen.
 */
package com.weldalia.sweetmechat.activity;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.weldalia.sweetmechat.R;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import tracker.event.report.Analytics;

import app.chat.adapter.BannerImageAdapter;
import app.chat.adapter.VipSelectAdapter;
import app.model.CoinVipBalance;
import app.model.GooglePurchaseInfo;
import app.model.ProductListResponse;
import app.model.RechargeProduct;
import app.api.NetCallback;
import app.api.ApiResponse;
import app.api.ApiService;
import app.api.RequestParams;
import app.api.RetrofitClient;
import app.config.AppConstants.ResponseCode;
import app.payment.dialog.PayCallbackHelper;
import app.payment.dialog.PayDialogFragment;
import app.util.BillingManager;
import app.util.DateUtils;
import app.util.ToastUtils;
import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VipActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "VipActivity";


    @BindView(R.id.iv_back)
    public ImageView ivBack;
    @BindView(R.id.tv_vip_expire)
    public TextView tvVipExpire;
    @BindView(R.id.banner)
    public Banner banner;
    @BindView(R.id.rv_select_vip)
    public RecyclerView rvSelectVip;
    @BindView(R.id.tv_price)
    public TextView tvPrice;
    @BindView(R.id.btn_continue)
    public Button btnContinue;
    @BindView(R.id.rl_root)
    public LinearLayout rlRoot;

    /**
     * Passed to VipSelectAdapter in initView; queryProducts refills this same list object instead
     * of reassigning it, and applyStorePrices edits its items in place, so a notifyDataSetChanged
     * call is enough to show the new data.
     */
    public List<RechargeProduct> productList = new ArrayList<>();

    public VipSelectAdapter vipAdapter;

    /**
     * Stays null until loadVipConfig succeeds; purchaseProduct passes it to the pay dialog as it
     * is, so a purchase started before the response arrives gets null.
     */
    public GooglePurchaseInfo vipConfig;

    public static final String FROM_KEY = "from";
    public static final String BABY_ID_KEY = "baby_id";
    /**
     * Sent as wk_k_from with every analytics event on this screen; both extras stay null when the
     * intent carries no extras at all.
     */
    public String from;
    public String babyId;
    /**
     * Last product handed to the pay dialog by purchaseProduct.
     */
    public RechargeProduct selectedProduct;
    /**
     * Sent as payType=VIP_SUB in the product-list request made by queryProducts.
     */
    public static final String VIP_SUB_TYPE = "VIP_SUB";
    public static final String PAY_TYPE_KEY = "payType";
    @BindView(R.id.tv_banner_text)
    public TextView tvBannerText;

    /**
     * Created on the thread that builds the activity and used only for the delayed expiry refresh
     * after payment; onDestroy drops its pending callbacks and then clears it.
     */
    public Handler refreshHandler = new Handler();

    /**
     * Must run after ButterKnife.bind because it uses the bound views, and must create vipAdapter
     * before the product request starts, since that request's callback calls vipAdapter.
     */
    private void initView() {

        ivBack.setOnClickListener(this);

        // The order here matches the caption switch below: index 0, 1 and 2 get vip_banner_1, _2
        // and _3.
        List<Integer> bannerImages = new ArrayList<>();
        bannerImages.add(R.drawable.vip_banner_1);
        bannerImages.add(R.drawable.vip_banner_2);
        bannerImages.add(R.drawable.vip_banner_3);
        banner.setAdapter(new BannerImageAdapter(bannerImages, this))
                .setIndicator(new CircleIndicator(this)).start();

        banner.setIndicatorGravity(IndicatorConfig.Direction.CENTER);
        banner.setIndicatorSelectedColor(getResources().getColor(R.color.indicatorSelectColor));
        banner.setIndicatorNormalColor(getResources().getColor(R.color.indicatorNormalColor));
        // Sets the first caption up front, because onPageSelected reports only later page changes.
        tvBannerText.setText(R.string.vip_banner_1);

        banner.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 map to the three captions; any other position falls back to the
                // first caption.
                switch (position) {
                    case 0:
                        tvBannerText.setText(R.string.vip_banner_1);
                        break;
                    case 1:
                        tvBannerText.setText(R.string.vip_banner_2);
                        break;
                    case 2:
                        tvBannerText.setText(R.string.vip_banner_3);
                        break;
                    default:
                        tvBannerText.setText(R.string.vip_banner_1);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Lays the products out as one horizontal row with vertical scrolling turned off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(VipActivity.this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvSelectVip.setLayoutManager(layoutManager);
        // Built over the still-empty productList, so no rows appear until queryProducts fills it.
        vipAdapter = new VipSelectAdapter(VipActivity.this, productList, 0);

        vipAdapter.setOnItemClickListener(new VipSelectAdapter.OnVipSelectListener() {
            @Override
            public void onVipSelected(int position) {
                // Stores the tapped position and rebinds every row, so the old selection's
                // highlight is redrawn too.
                vipAdapter.setSelectedPosition(position);
                vipAdapter.notifyDataSetChanged();

            }
        });

        rvSelectVip.setAdapter(vipAdapter);


        // Both requests run at the same time, and either may finish first.
        loadVipConfig();


        queryProducts();

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                VipActivity.this.finish();
                break;
            // Reachable only after queryProducts has attached this listener, which it does only
            // for a non-empty list, so productList has items when this branch runs.
            case R.id.btn_continue:

                Map<String, String> kibanaMap = new HashMap<>();
                kibanaMap.put("wk_k_from", from);
                Analytics.logEvent("wk_click_vip", kibanaMap);

                int selectPosition = vipAdapter.getSelectedPosition();
                RechargeProduct product = productList.get(selectPosition);
                purchaseProduct(product);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ButterKnife.bind(this);
        // With no extras, from and babyId stay null rather than becoming empty strings.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString(FROM_KEY, "");
            babyId = bundle.getString(BABY_ID_KEY, "");
        }
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        banner.destroy();

        // Removes any pending expiry refresh so that loadExpireDate is not run after the activity
        // is destroyed.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Banner auto-play is paired with onStop; the expiry date is re-read on every start, so it
        // updates after returning from another screen.
        banner.start();
        loadExpireDate();

    }

    @Override
    public void onStop() {
        super.onStop();
        banner.stop();
    }


    /*******************************************
     * 以下网络请求 *
    ******************************************/
    private void loadVipConfig() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getSubscriptionCurrent()
                .enqueue(new Callback<ApiResponse<GooglePurchaseInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResponse<GooglePurchaseInfo>> call, Response<ApiResponse<GooglePurchaseInfo>> response) {
                        // Skips all UI work once the activity is gone, because the response can
                        // arrive after the screen has closed.
                        if (isActivityDead(VipActivity.this)) {
                            return;
                        }
                        // An unsuccessful status or an empty body is routed to onFailure, so it
                        // shows the same network toast as a transport error.
                        if (response.isSuccessful() && response.body() != null) {
                            vipConfig = response.body().result;
                            onVipConfigLoaded();

                        } else {
                            onFailure(call, new Throwable(VipActivity.this.getString(R.string.request_server_failed)));
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResponse<GooglePurchaseInfo>> call, Throwable t) {
                        ToastUtils.showToast(VipActivity.this.getString(R.string.network_is_not_available));
                    }
                });
    }


    /**
     * Shows a message in a custom layout on a transparent window background (ColorDrawable(0)), so
     * only the layout's own shape is visible; both the OK button and the close icon dismiss the
     * dialog.
     */
    public void showTipDialog(String tip) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View view = View.inflate(this, R.layout.dialog_text_status_tip, null);
        TextView tvTip = view.findViewById(R.id.tv_tip);
        Button btnOk = view.findViewById(R.id.btn_ok);
        ImageView ivClose = view.findViewById(R.id.iv_close);
        tvTip.setText(tip);
        dialog.setView(view);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reads the coin and VIP balance; the VIP value is a time that DateUtils formats as
     * yyyy-MM-dd, followed by the vip_expire string.
     */
    public void loadExpireDate() {
        RetrofitClient.getInstance().getApiService(ApiService.class)
                .getCoinLeft(RequestParams.getBaseParams())
                .enqueue(new NetCallback<CoinVipBalance>() {
                    @Override
                    public void onSuccess(CoinVipBalance object) {
                        if (isActivityDead(VipActivity.this)) {
                            return;
                        }
                        // A VIP value of 0 or below means no active VIP and clears the label; only
                        // a positive value also saves the expiry time and coin count to
                        // UserSession settings.
                        if (object.getVip() <= 0L) {
                            tvVipExpire.setText("");
                        } else {
                            UserSession.getSettings().setVipExpireTime(object.getVip());
                            UserSession.getSettings().setCoin(object.getCoin());
                            String expireTime = DateUtils.formatTime(object.getVip(), "yyyy-MM-dd");
                            tvVipExpire.setText(expireTime + VipActivity.this.getString(R.string.vip_expire));
                        }
                    }

                    @Override
                    public void onApiError(int code, String status) {
                        if (isActivityDead(VipActivity.this)) {
                            return;
                        }
                        ToastUtils.showToastRes(R.string.network_is_not_available);
                    }

                    // Network errors are ignored here, while API errors show a toast.
                    @Override
                    public void onNetworkError(String friendMsg) {

                    }
                });
    }

    /**
     * Asks the server for the subscription products, then asks Google Play billing for the same
     * ids as SUBS to get localized prices.
     */
    public void queryProducts() {
        ApiService apiService = RetrofitClient.getInstance().getApiService(ApiService.class);
        HashMap<String, String> map = RequestParams.getBaseParams();
        map.put(PAY_TYPE_KEY, VIP_SUB_TYPE);
        apiService.getCurrencyList(map)
                .enqueue(new Callback<ProductListResponse>() {
                    @Override
                    public void onFailure(Call<ProductListResponse> call, Throwable t) {
                        ToastUtils.showToast(VipActivity.this.getString(R.string.network_is_not_available));
                    }

                    @Override
                    public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                        if (isActivityDead(VipActivity.this)) {
                            return;
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            ProductListResponse responseResult = response.body();
                            // A success HTTP status with a non-success message code, or a null or
                            // empty list, leaves productList and the Continue button unchanged,
                            // with no toast.
                            if (responseResult.getMessage().getCode() == ResponseCode.SUCCESS_CODE) {
                                List<RechargeProduct> rechargeProductList = responseResult.getResult();
                                if (rechargeProductList != null && rechargeProductList.size() > 0) {
                                    productList.clear();
                                    productList.addAll(rechargeProductList);
                                    vipAdapter.notifyDataSetChanged();

                                    // Attaching the listener only here keeps Continue inert until
                                    // the list has products to select.
                                    btnContinue.setOnClickListener(VipActivity.this::onClick);


                                    List<String> productIdsList = new ArrayList<>();
                                    for (RechargeProduct product : productList) {
                                        productIdsList.add(product.productId);
                                    }
                                    BillingManager.getInstance().querySkuDetails(BillingClient.SkuType.SUBS, productIdsList,
                                            (billingResult, skuDetailsList) -> {
                                                // Any billing result other than OK keeps the
                                                // server-side prices.
                                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                    applyStorePrices(skuDetailsList);
                                                }
                                            });

                                }
                            }
                        } else {
                            ToastUtils.showToast(VipActivity.this.getString(R.string.request_server_failed));
                        }
                    }
                });
    }


    /**
     * Matches each product to the SKU whose id equals its productId and takes the first match;
     * products with no match keep their current price fields.
     */
    public void applyStorePrices(List<SkuDetails> skuDetailsList) {
        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
            return;
        }
        for (RechargeProduct product : productList) {
            for (SkuDetails skuDetail : skuDetailsList) {
                if (TextUtils.equals(product.productId, skuDetail.getSku())) {
                    product.gpPrice = skuDetail.getPrice();
                    // The amount is in micros, so a price of 1.99 arrives as 1990000.
                    product.priceAmount = skuDetail.getPriceAmountMicros();
                    product.priceCurrency = skuDetail.getPriceCurrencyCode();
                    break;
                }
            }
        }
        vipAdapter.notifyDataSetChanged();
    }

    /**
     * Every path through the dialog logs analytics tagged with from; failure and "Doky" results
     * are passed on to PayCallbackHelper.
     */
    public void purchaseProduct(RechargeProduct product) {
        selectedProduct = product;
        PayDialogFragment.showPromoPayDialog(this, product, vipConfig, from, new PayDialogFragment.PayCallback() {
            @Override
            public void onPurchasedPaytm() {
                Map<String, String> kibanaMap = new HashMap<>();
                kibanaMap.put("wk_k_from", from);
                kibanaMap.put("wk_paytype", "wk_paytm");
                Analytics.logEvent("wk_click_vip_paynow", kibanaMap);
            }

            @Override
            public void onGpaySelected() {
                Map<String, String> kibanaMap = new HashMap<>();
                kibanaMap.put("wk_k_from", from);
                kibanaMap.put("wk_paytype", "wk_gppay");
                Analytics.logEvent("wk_click_vip_paynow", kibanaMap);
            }

            @Override
            public void onPaid(int payType) {
                Map<String, String> kibanaMap = new HashMap<>();
                kibanaMap.put("wk_k_from", from);
                // PAY_PAYTM is logged as wk_paytm, and every other pay type as wk_gppay.
                kibanaMap.put("wk_paytype", payType == PayDialogFragment.PAY_PAYTM ? "wk_paytm" : "wk_gppay");

                if (!TextUtils.isEmpty(babyId)) {
                    kibanaMap.put("wk_baby_id", babyId);
                }
                Analytics.logEvent("wk_paysuccessvip", kibanaMap);

                // Waits 1000 ms before re-reading the balance, so the expiry label picks up the
                // new subscription.
                refreshHandler.postDelayed(()->{
                    loadExpireDate();
                },1000L);
            }

            @Override
            public void onFailed(int payType) {
                PayCallbackHelper.onPayResult(this, payType);
            }

            @Override
            public void onDokyEnabled() {
                PayCallbackHelper.onPayCompleted(this);
            }
        });
    }

    private void onVipConfigLoaded() {
    }
}
