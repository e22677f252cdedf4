/*
 * Shows a bottom-sheet dialog for buying one RechargeProduct, either through Play Billing or
 * through the current third-party PayChannel from ThirdPayManager, and reports the outcome through
 * PayCallback and EventBus. The static show factories set canTryPay and promo before showing;
 * onCreate reads the product and source page from the arguments and decides compactMode, which
 * skips the chooser and queries Play at once. The Play path runs queryProducts,
 * ProductQueryCallback, startPurchaseFlow and PurchaseListCallback, then a server check in
 * verifyInAppPurchase or verifySubscriptionPurchase, then consume or acknowledge, and ends in
 * onPaySuccess or handleFailure. The third-party path sets awaitingPayment and treats a later
 * EventBus Integer 1110 as the payment succeeding. The billing listeners hold the fragment weakly
 * and drop results once it is collected or detached, and onDestroy may open a second TYPE_TRY
 * dialog for the same product.
 */
package app.payment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.candyme.talk.R;
import com.flurry.android.FlurryAgent;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.weldalia.sweetmechat.application.MyApplication;

import pay.channel.BasePayChannel;
import pay.channel.PayChannel;
import pay.channel.ThirdPayManager;
import analytics.TenjinTracker;
import app.api.ApiResponse;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.config2.VerifyCodeConfig;
import app.im.IMHelper.CacheClearer;
import app.model.GooglePurchaseInfo;
import app.model.RechargeProduct;
import app.model.WalletInfo;
import app.payment.model.RechargeStatus;
import session.UserSession;
import app.util.AdvertisingIdProvider;
import app.util.BillingManager;
import app.util.DensityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fields are written by lifecycle methods, click listeners and billing results at different times,
 * so their values depend on which of these has already run.
 */
public class PayDialogFragment extends BottomSheetDialogFragment {
    public static final String TAG = "PayDialog";
    public static final String FROM_PAGE_KEY = "from_page";
    public static final String TYPE_NORMAL = "type_normal";
    public static final String TYPE_TRY = "type_try";
    /**
     * Values for payType: PAY_NONE leaves the pay button doing nothing, PAY_GOOGLE runs the Play
     * query, PAY_PAYTM starts the third-party channel.
     */
    public static final int PAY_NONE = 0;
    public static final int PAY_GOOGLE = 130;
    public static final int PAY_PAYTM = 131;
    /**
     * Failure code passed to PayCallback.onFailed when the third-party channel calls onFailure.
     */
    public static final int CODE_WALLET_RESULT = 3301;
    public RechargeProduct product;
    public PayCallback payCallback;
    /**
     * Set only by startPayment and cleared by queryProducts; while true, an EventBus Integer 1110
     * is taken as this dialog's payment succeeding.
     */
    public boolean awaitingPayment = false;
    public String fromPage = "other";
    public String dialogType = TYPE_NORMAL;
    public Handler handler = new Handler();
    public int payType;
    /**
     * Set from ThirdPayManager.hasAvailableHandler in the normal layout only; it stays false in
     * compact and TYPE_TRY dialogs, so those never open a follow-up dialog on destroy.
     */
    public boolean dokyEnabled = false;
    public PayChannel payProvider;
    /**
     * True when the third-party row is shown; showTryPayDialog requires it, and it picks which
     * choice is reported to the callback when the view is built.
     */
    public boolean tryPayReady;
    public boolean canTryPay;
    public boolean paid;
    /**
     * Suffix of the pay_success_ tracking event, set in queryProducts or startPayment.
     */
    public String statsSource;
    public boolean payOnLoad;
    public boolean compactMode = false;
    /**
     * Found only in the normal layout, so both check views stay null in compact and TYPE_TRY
     * dialogs.
     */
    public ImageView googleCheck;
    public ImageView dokyCheck;
    /**
     * Existing Play subscription passed by showPromoPayDialog; with a subscription product it
     * blocks a new purchase in queryProducts and makes an empty purchase list count as success.
     */
    public GooglePurchaseInfo promo;

    /**
     * The product goes into the arguments Bundle, but the callback is only set on this instance,
     * so a fragment the system re-creates from saved state has a null payCallback; each use of it
     * checks for null.
     */
    public static PayDialogFragment newInstance(RechargeProduct rechargeProduct, String fromPage, PayCallback payCallback) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(RechargeProduct.class.getSimpleName(), rechargeProduct);
        bundle.putString(FROM_PAGE_KEY, fromPage);
        PayDialogFragment payDialogFragment = new PayDialogFragment();
        payDialogFragment.setArguments(bundle);
        payDialogFragment.setCallback(payCallback);
        return payDialogFragment;
    }

    private boolean hasActivePromo() {
        RechargeProduct rechargeProduct = this.product;
        return rechargeProduct != null && rechargeProduct.isSubsVip() && this.promo != null;
    }

    private void setPayOnLoad(boolean payOnLoad) {
        this.payOnLoad = payOnLoad;
    }

    private void setPromo(GooglePurchaseInfo googlePurchaseInfo) {
        this.promo = googlePurchaseInfo;
    }

    private void setDialogType(String dialogType) {
        this.dialogType = dialogType;
    }

    private void setCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setCanTryPay(boolean canTryPay) {
        this.canTryPay = canTryPay;
    }

    /**
     * Runs from onDestroy. The copy reuses product, page and callback but gets TYPE_TRY and the
     * default canTryPay of false, so it cannot chain another copy.
     */
    private void showTryPayDialog() {
        if (TYPE_NORMAL.equals(this.dialogType) && this.tryPayReady && this.canTryPay && getFragmentManager() != null && !this.paid) {
            PayDialogFragment newInstance = newInstance(this.product, this.fromPage, this.payCallback);
            newInstance.setDialogType(TYPE_TRY);
            newInstance.show(getFragmentManager(), PayDialogFragment.class.getSimpleName());
        }
    }

    /**
     * fromPage is null here, so onCreate keeps the default other, and no follow-up dialog is
     * allowed.
     */
    public static void showPayDialog(FragmentActivity fragmentActivity, RechargeProduct rechargeProduct, PayCallback payCallback) {
        showPayDialogOptional(fragmentActivity, rechargeProduct, null, payCallback, false);
    }

    public static void showPayDialogOptional(FragmentActivity fragmentActivity, RechargeProduct rechargeProduct, String fromPage, PayCallback payCallback, boolean canTryPay) {
        PayDialogFragment newInstance = newInstance(rechargeProduct, fromPage, payCallback);
        newInstance.setCanTryPay(canTryPay);
        newInstance.show(fragmentActivity.getSupportFragmentManager(), PayDialogFragment.class.getSimpleName());
    }

    public static void showPayDialogSimple(FragmentActivity fragmentActivity, RechargeProduct rechargeProduct, String fromPage, PayCallback payCallback) {
        showPayDialogWithPage(fragmentActivity, rechargeProduct, fromPage, payCallback, false);
    }

    /**
     * canTryPay is forced true, so a TYPE_TRY dialog can follow this one when a third-party
     * handler was available.
     */
    public static void showPayDialogWithPage(FragmentActivity fragmentActivity, RechargeProduct rechargeProduct, String fromPage, PayCallback payCallback, boolean payOnLoad) {
        PayDialogFragment newInstance = newInstance(rechargeProduct, fromPage, payCallback);
        newInstance.setCanTryPay(true);
        newInstance.setPayOnLoad(payOnLoad);
        newInstance.show(fragmentActivity.getSupportFragmentManager(), PayDialogFragment.class.getSimpleName());
    }

    /**
     * Like showPayDialogWithPage but with promo set; for a subscription product this makes
     * queryProducts refuse with a toast instead of querying Play.
     */
    public static void showPromoPayDialog(FragmentActivity fragmentActivity, RechargeProduct rechargeProduct, GooglePurchaseInfo googlePurchaseInfo, String fromPage, PayCallback payCallback) {
        PayDialogFragment newInstance = newInstance(rechargeProduct, fromPage, payCallback);
        newInstance.setPromo(googlePurchaseInfo);
        newInstance.setCanTryPay(true);
        newInstance.setPayOnLoad(true);
        newInstance.show(fragmentActivity.getSupportFragmentManager(), PayDialogFragment.class.getSimpleName());
    }

    /**
     * Any exception from the framework, such as committing after the activity saved its state, is
     * dropped, so the caller simply gets no dialog.
     */
    @Override
    public void show(@NonNull FragmentManager fragmentManager, @Nullable String str) {
        try {
            super.show(fragmentManager, str);
        } catch (Exception e2) {
        }
    }

    /**
     * Result paths reach this from posted or asynchronous callbacks that may run late; an
     * exception here is dropped rather than crashing.
     */
    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e2) {
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // No title: BottomSheetDialog requests it when it is built, before its content.
                super.onActivityCreated(bundle);
                // A transparent background lets the layout draw its own shape, and the window is
                // sized to the full display width and height.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams attributes = window.getAttributes();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // No dim in compact mode, where the layout is empty; 0.7 darkens the screen behind
                // the chooser.
                attributes.dimAmount = compactMode ? 0.0f : 0.7f;
                attributes.width = displayMetrics.widthPixels;
                attributes.height = displayMetrics.heightPixels;
                window.setAttributes(attributes);
                return;
            }
            return;
        }
        super.onActivityCreated(bundle);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Arguments are expected to be present; every factory goes through newInstance, which sets
        // them.
        Bundle arguments = getArguments();
        setStyle(0, R.style.BottomSheetDialog);
        this.product = (RechargeProduct) arguments.getSerializable(RechargeProduct.class.getSimpleName());
        // A null or empty page keeps the default other.
        if (!TextUtils.isEmpty(arguments.getString(FROM_PAGE_KEY))) {
            this.fromPage = arguments.getString(FROM_PAGE_KEY);
        }
        // Paired with unregister in onDestroy; onEvent needs this to receive 1110 and 1111.
        EventBus.getDefault().register(this);
        // Example: showGpVerify 700 with no available handler gives compactMode true; showGpVerify
        // 800, or any available handler, gives false.
        this.compactMode = 744 > VerifyCodeConfig.load().showGpVerify && !ThirdPayManager.INSTANCE.hasAvailableHandler();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Compact mode inflates an empty layout, so none of the chooser views exist and
        // onViewCreated returns before looking them up.
        return compactMode ? layoutInflater.inflate(R.layout.empty_layout, null) : layoutInflater.inflate(R.layout.popu_select_recharge_type, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // May be null; startPayment and the icon setup below then do nothing.
        this.payProvider = ThirdPayManager.INSTANCE.getCurrentHandler();
        if (this.compactMode) {
            TenjinTracker.obtain().trackEvent("click_gpay");
            queryProducts();
            return;
        }
        View normalLayout = view.findViewById(R.id.layout_normal);
        View tryPayLayout = view.findViewById(R.id.try_pay_layout);
        ImageView imageView;
        // The follow-up dialog shows only the retry row, which calls startPayment(true) so no
        // Flurry click event is logged.
        if (TYPE_TRY.equals(this.dialogType)) {
            tryPayLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
            tryPayLayout.findViewById(R.id.rl_another_pay).setOnClickListener(v -> startPayment(true));
            imageView = tryPayLayout.findViewById(R.id.try_pay_ic);
        } else {
            imageView = normalLayout.findViewById(R.id.pay_ic);
            TextView balanceText = view.findViewById(R.id.tv_popup_balance);
            TextView givenText = view.findViewById(R.id.tv_given_doky);
            TextView priceText = view.findViewById(R.id.tv_price);
            LinearLayout givenLayout = view.findViewById(R.id.ll_given_doky);
            this.googleCheck = view.findViewById(R.id.iv_check_google);
            this.dokyCheck = view.findViewById(R.id.iv_check_doky);
            Button payButton = view.findViewById(R.id.btn_pay);
            RelativeLayout googlePayRow = view.findViewById(R.id.rl_google_pay);
            RelativeLayout dokyPayRow = view.findViewById(R.id.rl_doky_pay);
            googlePayRow.setOnClickListener(v -> selectPayType(PAY_GOOGLE));
            dokyPayRow.setOnClickListener(v -> selectPayType(PAY_PAYTM));
            // Runs the chosen path, then logs click_pay plus a per-choice event; with PAY_NONE
            // nothing runs and nothing is logged.
            payButton.setOnClickListener(v -> {
                String str;
                int i2 = this.payType;
                if (i2 == PAY_GOOGLE) {
                    queryProducts();
                    PayCallback payCallback = this.payCallback;
                    if (payCallback != null) {
                        payCallback.onGpaySelected();
                    }
                } else if (i2 == PAY_PAYTM) {
                    startPayment(false);
                    PayCallback payCallback2 = this.payCallback;
                    if (payCallback2 != null) {
                        payCallback2.onPurchasedPaytm();
                    }
                }
                if (this.payType == PAY_GOOGLE) {
                    str = "click_gpay";
                } else {
                    str = this.payType == PAY_PAYTM ? "click_paytm" : null;
                }
                if (str != null) {
                    TenjinTracker.obtain().trackEvent("click_pay");
                    TenjinTracker.obtain().trackEvent(str);
                }
            });
            balanceText.setText(String.valueOf(product.coin));
            priceText.setText(product.getPrice());
            // With a third-party handler it is preselected and the bonus row may show; otherwise
            // Play is preselected and the third-party row hidden.
            this.dokyEnabled = ThirdPayManager.INSTANCE.hasAvailableHandler();
            if (this.dokyEnabled) {
                dokyPayRow.setVisibility(View.VISIBLE);
                selectPayType(PAY_PAYTM);
                this.tryPayReady = true;
                PayCallback payCallback = this.payCallback;
                if (payCallback != null) {
                    payCallback.onDokyEnabled();
                }
                int i2 = product.give;
                // Bonus shows only when give is positive, e.g. give 50 passes "50" into the plus
                // format string.
                if (i2 > 0) {
                    String str = String.valueOf(i2);
                    givenText.setText(getString(R.string.meet_common_plus_format, str));
                    givenLayout.setVisibility(View.VISIBLE);
                }
            } else {
                selectPayType(PAY_GOOGLE);
                dokyPayRow.setVisibility(View.GONE);
                this.tryPayReady = false;
            }
            if (this.product.isSubsVip()) {
                balanceText.setVisibility(View.GONE);
                view.findViewById(R.id.iv_1).setVisibility(View.GONE);
            }
            // When showGpVerify is 744 or more the Play row is hidden; the selection becomes
            // PAY_PAYTM if a handler is available, else PAY_NONE, which leaves the pay button
            // inert.
            if (744 <= VerifyCodeConfig.load().showGpVerify) {
                googlePayRow.setVisibility(View.GONE);
                selectPayType(PAY_NONE);
                if (this.dokyEnabled) {
                    selectPayType(PAY_PAYTM);
                }
            }
            // Reports the initial choice as soon as the view is built; the pay button reports it
            // again when pressed.
            if (this.tryPayReady) {
                PayCallback payCallback2 = this.payCallback;
                if (payCallback2 != null) {
                    payCallback2.onPurchasedPaytm();
                }
            } else {
                PayCallback payCallback3 = this.payCallback;
                if (payCallback3 != null) {
                    payCallback3.onGpaySelected();
                }
            }
        }
        // Shared by normal and try layouts: INR uses the local icon at 70 dp, other currencies the
        // channel's icon at 100 dp, as placeholder while Glide loads the currency icon.
        if (this.payProvider != null) {
            float widthDp = 100.0f;
            int iconRes;
            if ("INR".equals(this.product.priceCurrency)) {
                iconRes = R.drawable.paytm_icon;
                widthDp = 70.0f;
            } else {
                iconRes = this.payProvider.getIconRes();
            }
            imageView.getLayoutParams().width = DensityUtils.dpToPx(MyApplication.getAppContext(), widthDp);
            Glide.with(this).load(ThirdPayManager.INSTANCE.getCurrencyIcon()).placeholder(iconRes).into(imageView);
        }
    }

    /**
     * Play path entry. For a subscription with promo set it only toasts and returns, with one
     * message when the product id matches the existing subscription and another when it differs.
     */
    private void queryProducts() {
        this.statsSource = "cm_gppay";
        if (this.product.isSubsVip()) {
            GooglePurchaseInfo googlePurchaseInfo = this.promo;
            if (googlePurchaseInfo != null) {
                if (TextUtils.equals(this.product.productId, googlePurchaseInfo.productId)) {
                    Toast.makeText(MyApplication.getAppContext(), R.string.already_vip_subscriping, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getAppContext(), R.string.tip_for_has_gp_subs, Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
        Activity activity = getActivity();
        // Nothing is queried once the activity is gone or finishing, and the caller gets no
        // callback.
        if (activity != null && !activity.isFinishing()) {
            ThirdPayManager.setReady(true);
            // Cleared so a later 1110 event, including the one onPaySuccess posts, isn't counted
            // as a third-party payment.
            this.awaitingPayment = false;
            List<String> arrayList = new ArrayList<>();
            arrayList.add(this.product.productId);
            // Queries the one product id as subs or inapp; ProductQueryCallback picks the matching
            // details and starts the purchase with promo.
            BillingManager.getInstance().querySkuDetails(this.product.isSubsVip() ? "subs" : "inapp", arrayList, new ProductQueryCallback(this, this.product.productId, this.promo));
        }
    }

    /**
     * Only valid with the normal layout, since both check views are looked up there.
     */
    private void selectPayType(int payType) {
        this.payType = payType;
        this.googleCheck.setImageResource(this.payType == PAY_GOOGLE ? R.drawable.icon_checked : R.drawable.shape_bg_checkbox_uncheck);
        this.dokyCheck.setImageResource(this.payType == PAY_PAYTM ? R.drawable.icon_checked : R.drawable.shape_bg_checkbox_uncheck);
    }

    /**
     * Third-party path; does nothing when no channel is current. fromTryDialog true skips the
     * Flurry click event.
     */
    private void startPayment(boolean fromTryDialog) {
        if (this.payProvider != null) {
            ThirdPayManager.setReady(true);
            if (!fromTryDialog) {
                if (this.payProvider.getChannelCode().equals("PAY_MIDDLE_EAST")) {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("wk_k_from", this.fromPage);
                    hashMap.put("wk_click_wallet", this.product.productId);
                    hashMap.put("wk_paytype", "wk_payermax");
                    FlurryAgent.logEvent("wk_click_btn_wallet", hashMap);
                } else if (this.payProvider.getChannelCode().equals("PAY_PAYSSION")) {
                    Map<String, String> hashMap2 = new HashMap<>();
                    hashMap2.put("wk_k_from", this.fromPage);
                    hashMap2.put("wk_click_wallet", this.product.productId);
                    hashMap2.put("wk_paytype", this.payProvider.getChannelCode());
                    FlurryAgent.logEvent("wk_click_btn_wallet", hashMap2);
                }
            }
            // statsSource changes only for these two channel codes; for others it keeps its
            // earlier value.
            if (this.payProvider.getChannelCode().equals("PAY_MIDDLE_EAST")) {
                this.statsSource = "cm_payshare";
            } else if (this.payProvider.getChannelCode().equals("PAY_PAYSSION")) {
                this.statsSource = this.payProvider.getChannelCode();
            }
            // Set before startPay so an EventBus 1110 arriving afterwards is taken as success; the
            // channel's onSuccess is empty, so that event is the only success route here.
            this.awaitingPayment = true;
            String advertisingId = AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
            PayChannel basePayChannel = this.payProvider;
            FragmentActivity activity = getActivity();
            RechargeProduct rechargeProduct = this.product;
            basePayChannel.startPay(activity, rechargeProduct.productId, rechargeProduct.priceCurrency, "", advertisingId, new pay.channel.PayCallback() {
                @Override
                public void onFailure() {
                    // Reported with CODE_WALLET_RESULT, which also closes a normal dialog.
                    PayDialogFragment.handleFailureStatic(PayDialogFragment.this, CODE_WALLET_RESULT);
                }

                @Override
                public void onSuccess() {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // showTryPayDialog runs before payCallback is cleared, since the follow-up dialog copies
        // the callback.
        super.onDestroy();
        if (this.dokyEnabled) {
            showTryPayDialog();
        }
        // Clears the shared BillingManager listener here and, below, the ready flag set by
        // queryProducts or startPayment.
        BillingManager.getInstance().clearListener();
        EventBus.getDefault().unregister(this);
        this.payCallback = null;
        // Removing pending posts stops a queued failure or already-owned result from running after
        // destroy.
        this.handler.removeCallbacksAndMessages(null);
        this.handler = null;
        ThirdPayManager.setReady(false);
    }

    /**
     * Called by ProductQueryCallback with the matching details; the result comes back through
     * PurchaseListCallback.
     */
    public void startPurchaseFlow(SkuDetails skuDetails, GooglePurchaseInfo googlePurchaseInfo) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            BillingManager.getInstance().launchPurchaseFlowWithOptions(activity, skuDetails, googlePurchaseInfo, new PurchaseListCallback(this));
        }
    }

    /**
     * A null or empty list counts as success only for an active promo subscription; otherwise it
     * fails with -1 on the handler.
     */
    public void onPurchasesLoaded(List<Purchase> list) {
        if (list == null || list.isEmpty()) {
            if (hasActivePromo()) {
                onPaySuccess();
            } else {
                this.handler.post(() -> {
                    showToast(R.string.meet_pay_failed);
                    handleFailure(-1);
                });
            }
            return;
        }
        // Only the first purchase whose SKU equals the product id is verified, by product type; if
        // none matches, the method returns without reporting.
        for (Purchase next : list) {
            if (TextUtils.equals(next.getSku(), this.product.productId)) {
                if (this.product.isSubsVip()) {
                    verifySubscriptionPurchase(next);
                } else {
                    verifyInAppPurchase(next);
                }
                return;
            }
        }
    }

    /**
     * Posted to the handler so the toast and callback run on its thread, with the billing response
     * code as the failure code.
     */
    public void onPurchaseError(BillingResult billingResult) {
        this.handler.post(() -> {
            showToast(R.string.meet_pay_failed);
            handleFailure(billingResult.getResponseCode());
        });
    }

    /**
     * Sends the signature and original JSON to the server before consuming. A null body, or a
     * non-success code other than 5003, fails with -1; 5003 goes to showAlreadyOwned; success
     * consumes via verifyPurchase.
     */
    public void verifyInAppPurchase(final Purchase purchase) {
        RetrofitClient.getInstance().getApiService(ApiService.class).postGooglePay(purchase.getSignature(), purchase.getOriginalJson(), "", AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext())).enqueue(new Callback<ApiResponse<WalletInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<WalletInfo>> call, Response<ApiResponse<WalletInfo>> response) {
                Activity activity = PayDialogFragment.this.getActivity();
                // Responses arriving after the activity is gone or finishing are dropped.
                if (activity != null && !activity.isFinishing()) {
                    ApiResponse<WalletInfo> apiResponse = response.body();
                    if (apiResponse == null) {
                        onFailure(call, new Throwable("server response fail "));
                    } else if (apiResponse.getCode() == 5003) {
                        PayDialogFragment.alreadyOwnedStatic(PayDialogFragment.this);
                    } else if (apiResponse.isSuccess()) {
                        PayDialogFragment.verifyPurchaseStatic(PayDialogFragment.this, purchase);
                    } else {
                        onFailure(call, new Exception(apiResponse.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<WalletInfo>> call, Throwable th) {
                // Network errors and the failures routed here above both toast and report -1 on
                // the handler.
                PayDialogFragment.handlerOf(PayDialogFragment.this).post(() -> {
                    PayDialogFragment.toastStatic(PayDialogFragment.this, R.string.meet_pay_failed);
                    PayDialogFragment.handleFailureStatic(PayDialogFragment.this, -1);
                });
            }
        });
    }

    /**
     * Same flow as verifyInAppPurchase through the subscription endpoint, with the advertising id
     * sent twice; success acknowledges instead of consuming.
     */
    private void verifySubscriptionPurchase(final Purchase purchase) {
        String advertisingId = AdvertisingIdProvider.getAdvertisingId(MyApplication.getAppContext());
        RetrofitClient.getInstance().getApiService(ApiService.class).subscribeGooglePay(purchase.getSignature(), purchase.getOriginalJson(), "", advertisingId, advertisingId).enqueue(new Callback<ApiResponse<WalletInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<WalletInfo>> call, Response<ApiResponse<WalletInfo>> response) {
                Activity activity = PayDialogFragment.this.getActivity();
                if (activity != null && !activity.isFinishing()) {
                    ApiResponse<WalletInfo> apiResponse = response.body();
                    if (apiResponse == null) {
                        onFailure(call, new Throwable("server response fail "));
                    } else if (apiResponse.getCode() == 5003) {
                        PayDialogFragment.alreadyOwnedStatic(PayDialogFragment.this);
                    } else if (apiResponse.isSuccess()) {
                        PayDialogFragment.verifyPurchaseStatic(PayDialogFragment.this, purchase);
                    } else {
                        onFailure(call, new Exception(apiResponse.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<WalletInfo>> call, Throwable th) {
                PayDialogFragment.handlerOf(PayDialogFragment.this).post(() -> {
                    PayDialogFragment.toastStatic(PayDialogFragment.this, R.string.meet_pay_failed);
                    PayDialogFragment.handleFailureStatic(PayDialogFragment.this, -1);
                });
            }
        });
    }

    /**
     * Ends a consumed or acknowledged Play purchase and the empty-list promo case. The 1110 post
     * reaches other subscribers; this fragment's own onEvent ignores it because queryProducts
     * cleared awaitingPayment.
     */
    private void onPaySuccess() {
        notifyPaySuccess();
        showToast(R.string.meet_pay_success);
        dismissAllowingStateLoss();
        EventBus.getDefault().post(Integer.valueOf(1110));
        if (this.product.isSubsVip()) {
            int i2 = this.payType;
        }
    }

    private void notifyPaySuccess() {
        // Marking paid first keeps onDestroy from opening a follow-up dialog.
        this.paid = true;
        PayCallback payCallback = this.payCallback;
        if (payCallback != null) {
            payCallback.onPaid(this.payType);
        }
        TenjinTracker.obtain().trackEvent("pay_success");
        // e.g. statsSource cm_gppay gives pay_success_cm_gppay.
        TenjinTracker.obtain().trackEvent("pay_success_" + this.statsSource);
        CacheClearer.clear();
        RechargeProduct rechargeProduct = this.product;
        // Only non-subscription purchases post RechargeStatus and set the session's paid flag.
        if (rechargeProduct != null && !rechargeProduct.isSubsVip()) {
            EventBus.getDefault().post(new RechargeStatus(true));
            UserSession.getSettings().setPaid(true);
        }
    }

    /**
     * A TYPE_TRY dialog stays open after a failure so its retry row can be used again; a normal
     * one closes.
     */
    private void handleFailure(int code) {
        PayCallback payCallback = this.payCallback;
        if (payCallback != null) {
            payCallback.onFailed(code);
        }
        if (TYPE_NORMAL.equals(this.dialogType)) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Treated like success: the callback gets onPaid and 1110 is posted, with no consume or
     * acknowledge step.
     */
    private void showAlreadyOwned() {
        this.handler.post(() -> {
            showToast(R.string.meet_pay_item_already_owned);
            notifyPaySuccess();
            dismissAllowingStateLoss();
            EventBus.getDefault().post(Integer.valueOf(1110));
        });
    }

    /**
     * Subscriptions are acknowledged and one-time products consumed, which in Play Billing lets
     * the same product be bought again; each listener reports back through onPaySuccess or
     * onPurchaseError.
     */
    private void verifyPurchase(Purchase purchase) {
        if (this.product.isSubsVip()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            BillingManager.getInstance().acknowledgePurchase(acknowledgeParams, new PurchaseCallback(this, purchase));
            return;
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        BillingManager.getInstance().consumeAsync(consumeParams, new InAppPurchaseCallback(this, purchase));
    }

    private void showToast(int textRes) {
        Toast.makeText(MyApplication.getAppContext(), textRes, Toast.LENGTH_LONG).show();
    }

    private void ignoreMessage(String str) {
    }

    private void ignoreMessagePair(String str, String str2) {
    }

    /**
     * Runs on the main thread. 1110 counts as payment only while awaitingPayment is true, that is
     * after startPayment; 1111 just closes the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer num) {
        if (num.intValue() == 1110) {
            if (this.awaitingPayment) {
                notifyPaySuccess();
                dismissAllowingStateLoss();
            }
        } else if (num.intValue() == 1111) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * onFailed receives a billing response code, -1 or CODE_WALLET_RESULT; onPaid receives payType
     * at the time of success.
     */
    public interface PayCallback {
        void onDokyEnabled();

        void onFailed(int code);

        void onGpaySelected();

        void onPaid(int payType);

        void onPurchasedPaytm();
    }

    /**
     * Consume listener that holds the dialog weakly and drops the result once it is collected or
     * no longer added; response code 0 is success.
     */
    public static class InAppPurchaseCallback implements ConsumeResponseListener {
        public WeakReference<PayDialogFragment> dialogRef;
        public Purchase purchase;

        public InAppPurchaseCallback(PayDialogFragment payDialogFragment, Purchase purchase) {
            this.dialogRef = new WeakReference<>(payDialogFragment);
            this.purchase = purchase;
        }

        @Override
        public void onConsumeResponse(BillingResult billingResult, String str) {
            PayDialogFragment dialog = getDialog();
            if (dialog != null && dialog.isAdded()) {
                if (billingResult.getResponseCode() == 0) {
                    PayDialogFragment.paySuccessStatic(dialog);
                } else {
                    dialog.onPurchaseError(billingResult);
                }
            }
        }

        private PayDialogFragment getDialog() {
            WeakReference<PayDialogFragment> weakReference = this.dialogRef;
            if (weakReference != null) {
                return weakReference.get();
            }
            return null;
        }
    }

    /**
     * Acknowledge listener; it also counts success when the Purchase object from the query already
     * reads as acknowledged.
     */
    public static class PurchaseCallback implements AcknowledgePurchaseResponseListener {
        public WeakReference<PayDialogFragment> dialogRef;
        public Purchase purchase;

        public PurchaseCallback(PayDialogFragment payDialogFragment, Purchase purchase) {
            this.dialogRef = new WeakReference<>(payDialogFragment);
            this.purchase = purchase;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            PayDialogFragment dialog = getDialog();
            if (dialog != null && dialog.isAdded()) {
                if (billingResult.getResponseCode() == 0 || this.purchase.isAcknowledged()) {
                    PayDialogFragment.paySuccessStatic(dialog);
                } else {
                    dialog.onPurchaseError(billingResult);
                }
            }
        }

        private PayDialogFragment getDialog() {
            WeakReference<PayDialogFragment> weakReference = this.dialogRef;
            if (weakReference != null) {
                return weakReference.get();
            }
            return null;
        }
    }

    /**
     * Forwards purchase results only while the dialog is still referenced and added.
     */
    public static class PurchaseListCallback implements BillingManager.PurchaseListener {
        public WeakReference<PayDialogFragment> dialogRef;

        public PurchaseListCallback(PayDialogFragment payDialogFragment) {
            this.dialogRef = new WeakReference<>(payDialogFragment);
        }

        @Override
        public void onPurchasesQueried(List<Purchase> list) {
            if (this.dialogRef.get() != null && this.dialogRef.get().isAdded()) {
                this.dialogRef.get().onPurchasesLoaded(list);
            }
        }

        @Override
        public void onPurchaseResult(BillingResult billingResult) {
            if (this.dialogRef.get() != null && this.dialogRef.get().isAdded()) {
                this.dialogRef.get().onPurchaseError(billingResult);
            }
        }
    }

    /**
     * The two-argument constructor leaves promo null.
     */
    public static class ProductQueryCallback implements SkuDetailsResponseListener {
        public WeakReference<PayDialogFragment> dialogRef;
        public String productId;
        public GooglePurchaseInfo promo;

        public ProductQueryCallback(PayDialogFragment payDialogFragment, String str) {
            this.dialogRef = new WeakReference<>(payDialogFragment);
            this.productId = str;
        }

        public ProductQueryCallback(PayDialogFragment payDialogFragment, String str, GooglePurchaseInfo googlePurchaseInfo) {
            this.dialogRef = new WeakReference<>(payDialogFragment);
            this.productId = str;
            this.promo = googlePurchaseInfo;
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
            if (this.dialogRef.get() != null && this.dialogRef.get().isAdded()) {
                if (billingResult.getResponseCode() == 0) {
                    if (list == null || list.isEmpty()) {
                        this.dialogRef.get().onPurchaseError(billingResult);
                        return;
                    }
                    for (SkuDetails next : list) {
                        if (TextUtils.equals(next.getSku(), this.productId)) {
                            this.dialogRef.get().startPurchaseFlow(next, this.promo);
                            return;
                        }
                    }
                    return;
                }
                this.dialogRef.get().onPurchaseError(billingResult);
            }
        }
    }

    /**
     * These static wrappers let the nested and anonymous listener classes call the fragment's
     * private methods.
     */
    public static void paySuccessStatic(PayDialogFragment payDialogFragment) {
        payDialogFragment.onPaySuccess();
    }

    public static Handler handlerOf(PayDialogFragment payDialogFragment) {
        return payDialogFragment.handler;
    }

    public static void verifyPurchaseStatic(PayDialogFragment payDialogFragment, Purchase purchase) {
        payDialogFragment.verifyPurchase(purchase);
    }

    public static void toastStatic(PayDialogFragment payDialogFragment, int textRes) {
        payDialogFragment.showToast(textRes);
    }

    public static void alreadyOwnedStatic(PayDialogFragment payDialogFragment) {
        payDialogFragment.showAlreadyOwned();
    }

    public static void handleFailureStatic(PayDialogFragment payDialogFragment, int code) {
        payDialogFragment.handleFailure(code);
    }
}
