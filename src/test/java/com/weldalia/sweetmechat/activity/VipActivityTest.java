/*
 * Robolectric tests of the VIP screen, run against the fake server with a product catalogue set up
 * through Money.sell. openAndPick builds the activity and waits until the plan list holds three
 * items and the continue button has a listener. It then lays the list out so its rows exist,
 * clicks one plan and clicks continue. The first test checks the banner captions, the listed
 * price, the success toast, the server's extended expiry and the recorded product. The second test
 * checks that an existing subscription refuses both the same plan and another plan, and that the
 * stored token is left unchanged.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import fakeserver.FakeServer;
import testsupport.AppTest;
import testsupport.Money;

public class VipActivityTest extends AppTest {
    /**
     * One day in milliseconds: 24 × 3,600,000 = 86,400,000; the L suffix keeps the product a long.
     */
    private static final long DAY = 24 * 3600_000L;

    /**
     * Expected text of the expiry view: the expiry date as yyyy-MM-dd in the default time zone,
     * followed directly by the vip_expire string with no separator.
     */
    private static String label(VipActivity vip, long expire) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(expire)) + vip.getString(R.string.vip_expire);
    }

    private static VipActivity openAndPick(int plan) {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        RecyclerView plans = vip.findViewById(R.id.rv_select_vip);
        // Both the plan list and the button listener arrive after setup, so clicking any earlier
        // would find no row or no handler.
        idleUntil(() -> plans.getAdapter().getItemCount() == 3 && vip.btnContinue.hasOnClickListeners());
        // RecyclerView creates view holders only during layout; a 3000×600 box gives rows for all
        // three positions, so findViewHolderForAdapterPosition(plan) is not null.
        plans.measure(0, 0);
        plans.layout(0, 0, 3000, 600);
        plans.findViewHolderForAdapterPosition(plan).itemView.performClick();
        vip.findViewById(R.id.btn_continue).performClick();
        return vip;
    }

    @Test
    public void vipScreenShowsExpiryAndPlansAndSubscribesWithGooglePlay() throws Exception {
        FakeServer.User user = signInAsVisitor();
        // Three days still left, so the purchase is expected to extend this expiry rather than
        // start from now.
        long expire = System.currentTimeMillis() + 3 * DAY;
        user.vipExpire = expire;
        Money.sell("vip_year", "subs", "₹4,999.00");
        VipActivity vip = openAndPick(2);
        TextView expiry = vip.findViewById(R.id.tv_vip_expire);
        TextView caption = vip.findViewById(R.id.tv_banner_text);
        assertEquals(vip.getString(R.string.vip_banner_1), caption.getText().toString());
        vip.banner.setCurrentItem(2); // scrolls to the second page (the banner loops: item 0 is a copy of the last)
        // Lets a second of looper time pass so the page change settles and the caption is updated.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.vip_banner_2, vip.banner.getAdapter().getRealData(vip.banner.getCurrentItem()));
        assertEquals(vip.getString(R.string.vip_banner_2), caption.getText().toString());
        assertEquals("₹4,999.00", vip.productList.get(2).getPrice());
        idleUntil(() -> vip.getString(R.string.meet_pay_success).equals(ShadowToast.getTextOfLatestToast()));
        // The year plan adds 365 days to the old expiry: expire + 365 × 86,400,000 ms.
        assertEquals(expire + 365 * DAY, user.vipExpire);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The expiry label changes only after the screen reloads, so it is polled rather than read
        // once.
        idleUntil(() -> label(vip, expire + 365 * DAY).equals(expiry.getText().toString()));
        assertEquals("vip_year", user.subscriptionProduct);
    }

    @Test
    public void currentSubscriptionBlocksBuyingAnyPlan() throws Exception {
        FakeServer.User user = signInAsVisitor();
        // Thirty days left on vip_month, with a token that a second purchase would replace.
        user.vipExpire = System.currentTimeMillis() + 30 * DAY;
        user.subscriptionProduct = "vip_month";
        user.subscriptionToken = "earlier-token";
        Money.sell("vip_month", "subs", "$9.99");
        VipActivity vip = openAndPick(1);
        // vipConfig loads asynchronously; the second click on continue waits for it so the screen
        // can see the current subscription.
        idleUntil(() -> vip.vipConfig != null);
        vip.findViewById(R.id.btn_continue).performClick();
        idleUntil(() -> vip.getString(R.string.already_vip_subscriping).equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen picking plan 0 is refused with a different toast than the same plan got.
        openAndPick(0);
        idleUntil(() -> vip.getString(R.string.tip_for_has_gp_subs).equals(ShadowToast.getTextOfLatestToast()));
        // No purchase went through, so the earlier token is still stored.
        assertEquals("earlier-token", user.subscriptionToken);
    }
}
