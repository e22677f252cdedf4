/*
 * Follows a wallet purchase for country SA through the payment web page. WebPay picks the chooser,
 * builds the pay intent and loads the page. The test then hands the page's result URL to the web
 * view client, after which the page finishes, the server credits 550 coins and marks the user
 * paid, and the wallet's balance refreshes to match.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import testsupport.AppTest;
import testsupport.WebPay;

public class DokypayActivityTest extends AppTest {

    @Test
    public void middleEastPayOpensThePageAndCreditsCoinsOnceTheServerConfirmsTheOrder() throws Exception {
        MyWalletActivity wallet = WebPay.chooserFrom("SA");
        DokypayActivity page = Robolectric.buildActivity(DokypayActivity.class, WebPay.pay(wallet)).setup().get();
        WebPay.visit(page.webView);
        page.webViewClient.shouldOverrideUrlLoading(page.webView, DokypayActivity.RESULT_URL + "?status=1");
        idleUntil(page::isFinishing);
        assertEquals(550, server.latestUser().coins);
        assertNull(WebPay.payDialog(wallet));
        // One second of looper time lets the wallet refresh once the payment page has closed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView balance = wallet.findViewById(R.id.tv_balance);
        idleUntil(() -> "550".equals(balance.getText().toString()));
        assertTrue(server.latestUser().paid);
    }
}
