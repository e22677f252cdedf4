/*
 * Tests the payment dialog against a fake backend and a test billing client. One test changes
 * server config and channel availability to check when the dialog opens compact and when it opens
 * as a chooser. The other redeems a store purchase ahead of time, so the dialog later meets an
 * item the store reports as owned. Both tests use a bare AppCompatActivity as host and open the
 * dialog through show, which runs pending fragment transactions so the fragment can be fetched by
 * its tag at once.
 */
package app.payment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.candyme.talk.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.api.ApiService;
import app.api.RetrofitClient;
import app.config2.VerifyCodeConfig;
import app.model.RechargeProduct;
import fakeserver.FakeServer;
import pay.channel.ThirdPayManager;
import testsupport.AppTest;
import testsupport.Money;

public class PayDialogFragmentTest extends AppTest {

    /**
     * Builds a gold-type product worth 100 coins. The redeemed-purchase test expects user.coins to
     * be exactly this 100 after a single credit.
     */
    private static RechargeProduct coins(String productId) {
        RechargeProduct product = new RechargeProduct();
        product.productId = productId;
        product.type = RechargeProduct.PAY_TYPE_GOLD;
        product.coin = 100;
        return product;
    }

    private static PayDialogFragment show(AppCompatActivity host, PayDialogFragment.PayCallback callback) {
        PayDialogFragment.showPayDialog(host, coins("coin_100"), callback);
        // showPayDialog only queues the fragment transaction. Without executing it here,
        // findFragmentByTag on the next line would return null.
        host.getSupportFragmentManager().executePendingTransactions();
        return (PayDialogFragment) host.getSupportFragmentManager().findFragmentByTag("PayDialogFragment");
    }

    /** Compact (straight to Google Play) unless a channel is available; thresholds compare with version 744. */
    @Test
    public void chooserFollowsChannelAvailabilityAndVersionThresholds() {
        FakeServer.User user = signInAsVisitor();
        BillingClient.sellForTest();
        // Waits until the loaded config has hideMiddlePay at 745, the value the first two blocks
        // run under. The later pipe calls change it.
        idleUntil(() -> VerifyCodeConfig.load().hideMiddlePay == 745);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        assertEquals(true, show(host, null).compactMode);
        // The compact dialog goes away by itself. Waiting for an empty fragment list keeps the
        // next show from finding the old fragment under the same tag.
        idleUntil(() -> host.getSupportFragmentManager().getFragments().isEmpty());

        // Setting the user's country on the fake server and then refetching currency info is what
        // makes a third-party handler available for the chooser.
        user.country = "SA";
        ThirdPayManager.INSTANCE.fetchCurrencyInfo();
        idleUntil(ThirdPayManager.INSTANCE::hasAvailableHandler);
        PayDialogFragment chooser = show(host, null);
        assertEquals(false, chooser.compactMode);
        assertEquals(PayDialogFragment.PAY_PAYTM, chooser.payType);
        assertEquals(View.VISIBLE, chooser.getView().findViewById(R.id.rl_doky_pay).getVisibility());
        assertEquals(View.VISIBLE, chooser.getView().findViewById(R.id.rl_google_pay).getVisibility());
        chooser.dismiss();

        // With vercode_show_gp at 744 the Google Play row is hidden while the channel stays
        // selected. The next push lowers vercode_hide_middlepay to 744, and the dialog goes back
        // to compact mode even though a channel is available.
        Money.pipe("100001", "{\"vercode_show_gp\":744,\"vercode_hide_middlepay\":745}");
        chooser = show(host, null);
        assertEquals(View.GONE, chooser.getView().findViewById(R.id.rl_google_pay).getVisibility());
        assertEquals(PayDialogFragment.PAY_PAYTM, chooser.payType);
        chooser.dismiss();

        Money.pipe("100001", "{\"vercode_show_gp\":0,\"vercode_hide_middlepay\":744}");
        assertEquals(true, show(host, null).compactMode);
    }

    /** A purchase the server already redeemed (consume lost): the store says owned, the server 5003, the dialog counts it paid. */
    @Test
    public void alreadyRedeemedPurchaseCountsAsPaidWithoutCreditingAgain() throws Exception {
        FakeServer.User user = signInAsVisitor();
        Money.sell("coin_100", "inapp", "$0.99");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<Purchase> earlier = new ArrayList<>();
        // Buys coin_100 outside the dialog with a separate billing client, so the store holds an
        // owned purchase before the dialog opens.
        BillingClient store = BillingClient.newBuilder(host).setListener((result, purchases) -> earlier.addAll(purchases)).build();
        store.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList("coin_100"))
                        .setType("inapp").build(), (r, details) -> store.launchBillingFlow(host,
                        BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build()));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        idleUntil(() -> !earlier.isEmpty());
        // Posts the purchase JSON straight to the server, crediting 100 coins. When the dialog
        // later redeems the same purchase, it gets the already-redeemed answer.
        RetrofitClient.getInstance().getService(ApiService.class)
                .postGooglePay("", earlier.get(0).getOriginalJson(), "", "").execute();
        assertEquals(100, user.coins);

        List<Integer> paid = new ArrayList<>();
        // Only onPaid records anything, and the test waits on that list rather than on a toast.
        show(host, new PayDialogFragment.PayCallback() {
            public void onDokyEnabled() {
            }

            public void onFailed(int code) {
            }

            public void onGpaySelected() {
            }

            public void onPaid(int payType) {
                paid.add(payType);
            }

            public void onPurchasedPaytm() {
            }
        });
        idleUntil(() -> !paid.isEmpty());
        assertEquals(host.getString(R.string.meet_pay_item_already_owned), ShadowToast.getTextOfLatestToast());
        // Coins are still 100, so the second redeem did not credit again.
        assertEquals(100, user.coins);
        idleUntil(() -> host.getSupportFragmentManager().getFragments().isEmpty());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("PayDialogFragment"));
    }
}
