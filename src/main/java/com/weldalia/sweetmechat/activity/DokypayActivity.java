/*
 * Runs a web payment page for one of two providers and confirms the result with the server. The
 * page is loaded in a WebView built in code, and every navigation is routed through
 * shouldOverrideUrlLoading. When the page reaches the result address, a provider-specific query
 * parameter picks the path. Success starts a server order check, and failure shows a status
 * overlay. Only a confirmed server check sets paymentSucceeded. onDestroy reads that flag to post
 * either nothing or the interrupted event. Callers start the screen through startDokypay or
 * startPayermax, which fill the extras onCreate reads.
 */
package com.weldalia.sweetmechat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.weldalia.sweetmechat.R;

import app.api.ApiCallback;
import app.api.ApiHelper;
import app.api.ApiService;
import app.api.RetrofitClient;
import app.model.PayOrderStatus;
import app.payment.model.PaymentOrder;
import app.util.ConfigContextHelper;

import org.greenrobot.eventbus.EventBus;

public class DokypayActivity extends BaseActivity {
    public final String TAG = "DPActivity";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PAY_TYPE = "pay_type";

    public static final String PAY_TYPE_DOKYPAY = "dokypay";
    public static final String PAY_TYPE_PAYERMAX = "payermax";

    public static final String EXTRA_MER_TRANS_NO = "merTransNo";
    public static final String EXTRA_FROM_PAGE = "from_page";

    public WebView webView;
    public FrameLayout container;
    public ProgressBar progressBar;
    public View successView;
    public TextView statusText;
    /**
     * Set only inside the server-check callbacks after the order is confirmed. onDestroy relies on
     * it.
     */
    public boolean paymentSucceeded;

    /**
     * Read from the intent in onCreate. It selects which query parameter isSuccessUri reads and
     * which order endpoint checkPayResult calls.
     */
    public String payType = "";
    public String url = "";
    public String fromPage;

    /**
     * Matched as a prefix, so the provider can append any query string.
     */
    public static final String RESULT_URL = "https://app.example/pay/result.html";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dokypay);
        successView = findViewById(com.candyme.talk.R.id.success);
        statusText = findViewById(com.candyme.talk.R.id.tv_status);
        progressBar = findViewById(com.candyme.talk.R.id.progress_bar);
        container = findViewById(com.candyme.talk.R.id.container);

        // The WebView is created in code, with a context from ConfigContextHelper, and added to
        // the container. onDestroy can then destroy it and empty the container.
        webView = new WebView(ConfigContextHelper.wrapConfigContext(this));
        container.addView(webView); // 添加到其他 layout，而不是在布局中直接添加webview

        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false); //是否显示放大和缩小的按钮
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // The clients are set before the first load. loadUrl itself does not pass through
        // shouldOverrideUrlLoading, but later navigations started by the page do.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);

        payType = getIntent().getStringExtra(EXTRA_PAY_TYPE);
        // A missing pay type finishes the screen before anything loads. paymentSucceeded is still
        // false, so onDestroy posts the interrupted event.
        if (TextUtils.isEmpty(payType)) {
            finish();
            return;
        }

        url = getIntent().getStringExtra(EXTRA_URL);
        fromPage = getIntent().getStringExtra(EXTRA_FROM_PAGE);
        webView.loadUrl(url);
    }


    @Override
    public void onBackPressed() {
        // Going back inside the page history also clears the status overlay, so a failed result
        // can be retried. With no history left, the activity closes.
        if (webView != null && webView.canGoBack()) {
            successView.setVisibility(View.GONE);
            statusText.setText("");
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both callbacks only delegate to the default behaviour.
     */
    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isResultUrl(url)) {
                Uri uri = Uri.parse(url);
                if (isSuccessUri(uri)) {
                    // the final result is confirmed with the server
                    checkPayResult();
                } else {
                    showFailed();
                }
            } else {
                webView.loadUrl(url);
            }
            return true;
        }
    };

    private void checkPayResult() {
        // The success overlay is shown before the server answers. Each callback below then hides
        // the spinner and ends by calling finish().
        successView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.meet_pay_success);
        progressBar.setVisibility(View.VISIBLE);
        // A pay type other than the two constants leaves the overlay showing and starts no
        // request.
        if (PAY_TYPE_DOKYPAY.equals(payType)) {
            String merOrderId = getIntent().getStringExtra(EXTRA_MER_TRANS_NO);
            ApiHelper.enqueueCall(RetrofitClient.getInstance().getApiService(ApiService.class).getPayOrder(merOrderId), new ApiCallback<PayOrderStatus>() {
                @Override
                public void onSuccess(@Nullable PayOrderStatus payOrderStatus) {
                    progressBar.setVisibility(View.GONE);
                    // A null body counts as unconfirmed, as does any tradeStatus other than
                    // "success".
                    if (payOrderStatus == null ||
                            !"success".equals(payOrderStatus.tradeStatus)) {
                        showToast(R.string.meet_pay_check_error);
                    } else {
                        paymentSucceeded = true;
                        // payment success event
                        EventBus.getDefault().post(1110);
                        // Result code 1 is set only in this provider's success branch, before
                        // finish().
                        setResult(1);
                    }
                    finish();
                }

                @Override
                public void onError(@Nullable Throwable exceptionFromServer) {
                    progressBar.setVisibility(View.GONE);
                    finish();
                }
            });
        } else if (PAY_TYPE_PAYERMAX.equals(payType)) {
            String merOrderId = getIntent().getStringExtra(EXTRA_MER_TRANS_NO);
            ApiHelper.enqueueCall(RetrofitClient.getInstance().getApiService(ApiService.class).getMiddleEastOrder(merOrderId), new ApiCallback<PaymentOrder>() {
                @Override
                public void onSuccess(@Nullable PaymentOrder payOrderStatus) {
                    progressBar.setVisibility(View.GONE);
                    // The status goes through String.valueOf, so any value whose text form is "1"
                    // passes, for example the integer 1. A null body fails the check.
                    if (payOrderStatus == null ||
                            !"1".equals(String.valueOf(payOrderStatus.status))) {
                        showToast(R.string.meet_pay_check_error);
                    } else {
                        paymentSucceeded = true;
                        // payment success event
                        EventBus.getDefault().post(1110);
                        showToast(R.string.meet_pay_success);
                    }
                    finish();
                }

                @Override
                public void onError(@Nullable Throwable t) {
                    progressBar.setVisibility(View.GONE);
                    showToast(R.string.meet_pay_check_error);
                    finish();
                }
            });
        }
    }

    private boolean isResultUrl(String url) {
        // Null or empty addresses are never treated as the result page.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(RESULT_URL);
    }

    /**
     * Returns true for transStatus "success" under dokypay, or for status "1" under payermax, and
     * false for any other type. getQueryParameter throws on opaque URIs, and the catch turns that
     * into false.
     */
    private boolean isSuccessUri(Uri uri) {
        try {
            if (PAY_TYPE_DOKYPAY.equals(payType)) {
                String transStatus = uri.getQueryParameter("transStatus");
                return "success".equals(transStatus);
            }

            if (PAY_TYPE_PAYERMAX.equals(payType)) {
                String status = uri.getQueryParameter("status");
                return "1".equals(status);
            }

        } catch (Exception e) {
            // an unreadable uri counts as not successful
        }
        return false;
    }

    /**
     * Leaves the activity open. Pressing back clears this overlay if the page has history to
     * return to.
     */
    private void showFailed() {
        successView.setVisibility(View.VISIBLE);
        statusText.setText(R.string.meet_pay_failed);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed and detached before super.onDestroy. Afterwards the null checks
        // in onPause, onResume and onBackPressed skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (container != null) {
            container.removeAllViews();
        }

        // The flag is still false if the user leaves early, if the server check fails, or if the
        // pay type was missing.
        if (!paymentSucceeded) {
            // payment interrupted event
            EventBus.getDefault().post(1111);
        }
        super.onDestroy();
    }

    /**
     * outTradeNo is stored as EXTRA_MER_TRANS_NO and sent to the server in checkPayResult to look
     * up the order.
     */
    public static void startDokypay(Context context, String outTradeNo, String url, String fromPage) {
        Intent intent = new Intent(context, DokypayActivity.class).
                putExtra(DokypayActivity.EXTRA_URL, url).
                putExtra(EXTRA_PAY_TYPE, PAY_TYPE_DOKYPAY).
                putExtra(EXTRA_MER_TRANS_NO, outTradeNo).
                putExtra(EXTRA_FROM_PAGE, fromPage);
        context.startActivity(intent);
    }

    /**
     * Same extras as startDokypay, but with the payermax type, which selects the status parameter
     * and the order endpoint used for this provider.
     */
    public static void startPayermax(Context context, String outTradeNo, String url, String fromPage) {
        Intent intent = new Intent(context, DokypayActivity.class).
                putExtra(DokypayActivity.EXTRA_URL, url).
                putExtra(EXTRA_PAY_TYPE, PAY_TYPE_PAYERMAX).
                putExtra(EXTRA_MER_TRANS_NO, outTradeNo).
                putExtra(EXTRA_FROM_PAGE, fromPage);
        context.startActivity(intent);
    }

}
