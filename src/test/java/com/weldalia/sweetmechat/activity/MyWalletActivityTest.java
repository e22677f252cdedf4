/*
 * Tests the wallet screen against the fake server and the test billing store: the balance and the
 * four-product list, a Google Play purchase crediting coins, and exit handling under the
 * charge-limit config. Coin counts are set directly on the server user, and the wallet picks them
 * up when it loads.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config2.ChargeLimitConfig;
import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;
import testsupport.Money;

public class MyWalletActivityTest extends AppTest {

    @Test
    public void walletShowsBalanceAndProductsAndBuysCoinsWithGooglePlay() throws Exception {
        FakeServer.User user = signInAsVisitor();
        user.coins = 250;
        // Registers coin_550 in the test store with a price. The second row of the list is
        // expected to show that price.
        Money.sell("coin_550", "inapp", "₹399.00");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        TextView balance = wallet.findViewById(R.id.tv_balance);
        RecyclerView list = wallet.findViewById(R.id.rv_pay_list);
        // The balance and the product list come from the server, while the price comes later from
        // billing, so the two are awaited separately.
        idleUntil(() -> "250".equals(balance.getText().toString()) && list.getAdapter().getItemCount() == 4);
        idleUntil(() -> "₹399.00".equals(wallet.payList.get(1).getPrice()));
        // Robolectric does not lay out the list by itself. Measuring and laying it out in a
        // 1000x2000 box creates the view holders that findViewHolderForAdapterPosition reads.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("₹399.00", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        row.performClick();
        idleUntil(() -> wallet.getString(R.string.meet_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // The server balance goes from 250 to 800, which is 550 coins credited for coin_550.
        assertEquals(800, user.coins);
        // The main looper is advanced a second before the label is checked for the new balance.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> "800".equals(balance.getText().toString()));
    }

    @Test
    public void exitOfferFollowsChargeLimitRulesAndBackHomeOpensMain() throws Exception {
        FakeServer.User user = signInAsVisitor();
        BillingClient.sellForTest();
        // The exit checks below depend on the charge-limit config being enabled.
        idleUntil(() -> ChargeLimitConfig.load().enabled);
        // first exit: not the configured one, the wallet closes
        MyWalletActivity wallet = openWallet(new Intent());
        wallet.findViewById(R.id.iv_back).performClick();
        assertTrue(wallet.isFinishing());
        // the configured exit with coins left: closes too
        UserSession.getSettingsStore().setBadgeCount(1);
        user.coins = 10;
        wallet = openWallet(new Intent());
        wallet.finish();
        assertTrue(wallet.isFinishing());
        // the configured exit, unpaid and no coins: the offer stays open instead, with its deadline set
        UserSession.getSettingsStore().setBadgeCount(1);
        user.coins = 0;
        MyWalletActivity offered = openWallet(new Intent());
        offered.finish();
        idleUntil(() -> offered.payDialog != null && offered.payDialog.isShowing());
        assertFalse(offered.isFinishing());
        // Showing the offer stores a deadline in the future.
        assertTrue(UserSession.getSettingsStore().getNewUserEndTime() > System.currentTimeMillis());
        // its pay button opens the pay dialog; the store has nothing for sale, so the payment fails
        offered.payDialog.dialog.findViewById(R.id.btn_pay).performClick();
        idleUntil(() -> offered.getString(R.string.meet_pay_failed).equals(ShadowToast.getTextOfLatestToast()));
        // a later exit with needBackHome goes to the home screen and closes the wallet
        MyWalletActivity fromCall = openWallet(new Intent().putExtra(MyWalletActivity.NEED_BACK_HOME_KEY, true));
        // Earlier starts are cleared, so the next started activity read is the one started by this
        // back press.
        Money.forgetStartedActivities(fromCall);
        fromCall.findViewById(R.id.iv_back).performClick();
        assertTrue(fromCall.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fromCall).getNextStartedActivity().getComponent().getClassName());
    }

    private static MyWalletActivity openWallet(Intent intent) {
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
        // Waits until all four products are listed and the local coin count matches the server, so
        // every exit decision sees the current balance.
        idleUntil(() -> wallet.payList.size() == 4 && UserSession.getSettings().getCoin() == server.latestUser().coins);
        return wallet;
    }
}
