/*
 * Tests the web payment page opened from the wallet chooser for country IN. It covers a finished
 * page that checks its order and credits coins, a page left before the check runs, and a page
 * closed unpaid. The WebPay helpers build the chooser, the payment intent and the page visit, and
 * each test calls scheduleRetry where the page match would.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.api.RetrofitClient;
import app.payment.dialog.PayDialogFragment;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import testsupport.AppTest;
import testsupport.WebPay;

/**
 * The CODA and Payssion pages end at a URL whose prefix is hidden (ThirdPayManager.getDecodedKey, kept
 * encoded here), so no page URL matches it: the order check that a match starts (scheduleRetry) is
 * called as the match would call it.
 */
public class CPCandyActivityTest extends AppTest {

    @Test
    public void codaOrderIsCheckedAfterThePageAndCreditsThePurchase() throws Exception {
        MyWalletActivity wallet = WebPay.chooserFrom("IN");
        CPCandyActivity page = Robolectric.buildActivity(CPCandyActivity.class, WebPay.pay(wallet)).setup().get();
        WebPay.visit(page.mWebView);
        // The order check waits before it runs; 2 s of looper time reaches it, and the server's
        // answer then finishes the page.
        page.scheduleRetry();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(page::isFinishing);
        assertEquals(page.getString(R.string.meet_pay_success), ShadowToast.getTextOfLatestToast());
        // The server credited 550 coins to the user who paid.
        assertEquals(550, server.latestUser().coins);
        // A successful payment also closes the pay dialog on the wallet screen.
        idleUntil(() -> WebPay.payDialog(wallet) == null);
    }

    @Test
    public void leavingThePageBeforeTheOrderCheckDropsTheCheck() throws Exception {
        MyWalletActivity wallet = WebPay.chooserFrom("IN");
        ActivityController<CPCandyActivity> page = Robolectric.buildActivity(CPCandyActivity.class, WebPay.pay(wallet)).setup();
        WebPay.visit(page.get().mWebView);
        page.get().scheduleRetry();
        // The page is destroyed before the delayed check fires, so the check must not go on to
        // credit or toast.
        page.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Waits until OkHttp's dispatcher runs no calls, so any request the check might have
        // started has ended before the toast is read.
        Dispatcher http = ((OkHttpClient) RetrofitClient.getInstance().retrofit.callFactory()).dispatcher();
        idleUntil(() -> http.runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
        assertNotEquals(page.get().getString(R.string.meet_pay_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingThePageUnpaidClosesTheDialogAndOffersAnotherTry() {
        MyWalletActivity wallet = WebPay.chooserFrom("IN");
        Intent payPage = WebPay.pay(wallet);
        ActivityController<CPCandyActivity> page = Robolectric.buildActivity(CPCandyActivity.class, payPage).setup();
        // Going back leaves the page without paying.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // The wallet's dialog turns into the TYPE_TRY kind. Waiting also for its view keeps
        // findViewById from running on a view that is not there yet.
        idleUntil(() -> WebPay.payDialog(wallet) != null && ((PayDialogFragment) WebPay.payDialog(wallet)).dialogType.equals(PayDialogFragment.TYPE_TRY)
                && WebPay.payDialog(wallet).getView() != null);
        View another = WebPay.payDialog(wallet).getView().findViewById(R.id.rl_another_pay);
        assertTrue(another.isShown());
        another.performClick();
        idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        Intent again = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CPCandyActivity.class.getName(), again.getComponent().getClassName());
        // The new attempt carries a trade number, and the user still has 0 coins.
        assertNotNull(again.getStringExtra(CPCandyActivity.TRADE_NO_KEY));
        assertEquals(0, server.latestUser().coins);
    }
}
