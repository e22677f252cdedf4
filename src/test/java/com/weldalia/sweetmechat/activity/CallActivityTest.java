/*
 * Tests the call screen for outgoing, incoming, lure and guide calls. The fake server holds each
 * chat's state, and IM messages stand in for the peer's signals. Before each test a visitor with
 * 600 coins and the call permissions is signed in, and the current activity is saved as home.
 * fromPeer puts home in front again before delivering a message, so the app opens the ringing
 * screen from there. Calls end by finishing the activity with a toast, which assertEnded checks.
 */
package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.application.MyApplication;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import session.UserSession;
import testsupport.AppTest;

public class CallActivityTest extends AppTest {
    /**
     * The signed-in user; tests change its coins to reach the recharge path, and read them back
     * after a purchase.
     */
    private FakeServer.User me;
    private Activity home;

    @Before
    public void signIn() {
        me = signInWithCoinsAndCallPermissions();
        // Saved so that fromPeer can put this screen in front again later.
        home = MyApplication.currentActivityOf((MyApplication) app());
    }

    /** A visitor with coins for a few minutes, who granted the microphone and camera. */
    static FakeServer.User signInWithCoinsAndCallPermissions() {
        FakeServer.User user = signInAsVisitor();
        user.coins = 600;
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return user;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static CallActivity open(Intent intent) {
        return Robolectric.buildActivity(CallActivity.class, intent).setup().get();
    }

    static CallActivity call(String hostId) {
        return open(new Intent(app(), CallActivity.class).putExtra("toUserId", hostId).putExtra("toUserName", "Host"));
    }

    /** The peer's IM message, with the screen the call started from in front again; returns the screen opened for it. */
    Intent fromPeer(String peer, MessageContent content) {
        MyApplication.setCurrentActivity((MyApplication) app(), home);
        RongIMClient.deliverFromPeer(peer, content);
        // Idling lets the delivered message be handled and its screen started before the
        // started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    static void assertEnded(CallActivity call, int toast) {
        idleUntil(call::isFinishing);
        assertEquals(app().getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outgoingCallOpensTheVideoChatWhenTheHostAnswers() {
        // The extras the profile's video button puts; no profile of the callee is cached.
        CallActivity call = open(new Intent(app(), CallActivity.class).putExtra("toUserId", "10001")
                .putExtra("toUserName", "Anna").putExtra("toUserAge", 23).putExtra("toUserCountry", "Philippines"));
        // Waits for the server's chat id and for the camera preview before checking the ringing
        // state.
        idleUntil(() -> call.chatId != null && call.mTextureView.getVisibility() == View.VISIBLE);
        assertEquals("Philippines", call.tvCountry.getText().toString());
        assertEquals(FakeServer.CALLING, server.chat(call.chatId).state);

        // The server marks the chat answered and message 3011 tells the caller. The screen then
        // opens the video chat and finishes.
        server.hostAnswers(call.chatId);
        RongIMClient.deliverFromPeer("10001", new MyMessage("VIDEO_CHAT", 3011, ""));
        idleUntil(call::isFinishing);
        Intent next = shadowOf(call).getNextStartedActivity();
        assertEquals(VideoChatViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(call.chatId, next.getStringExtra("chatId"));
        assertEquals("10001", next.getStringExtra("userId"));
        // 60 is host 10001's price per call.
        assertEquals(60, next.getIntExtra("price", 0));
        VideoChatViewActivity chat = Robolectric.buildActivity(VideoChatViewActivity.class, next).setup().get();
        assertEquals("Philippines | 23", chat.tvCountryAge.getText().toString());
    }

    @Test
    public void busyOfflineUnknownAndRefusedCallsEndWithTheirToast() {
        // Host 10003 is busy and 10005 is offline. 4242 is not a host, and its toast is a literal
        // string, not a resource.
        assertEnded(call("10003"), R.string.baby_is_busy_now);
        assertEnded(call("10005"), R.string.toast_baby_is_offline);
        CallActivity unknown = call("4242");
        idleUntil(unknown::isFinishing);
        assertEquals("This user can't be called", ShadowToast.getTextOfLatestToast());

        CallActivity refused = call("10001");
        idleUntil(() -> refused.chatId != null);
        // Message 3012 from the callee refuses a chat that has already been created.
        RongIMClient.deliverFromPeer("10001", new IMMessage("VIDEO_CHAT", 3012, ""));
        assertEnded(refused, R.string.toast_reject);
    }

    /** Called without her country, the callee's name, avatar and country come from her cached profile. */
    @Test
    public void cachedProfileWithoutAvatarAndCountry() {
        // A cached profile with empty avatar and country fields gives the name only.
        UserSession.getSettings().putUserInfo("10003", "Cara&==&&==&");
        CallActivity call = call("10003");
        assertEquals("Cara", call.tvNameAge.getText().toString());
        assertEnded(call, R.string.baby_is_busy_now);
    }

    @Test
    public void timeoutAndHangUpCancelTheCallOnTheServer() {
        CallActivity unanswered = call("10001");
        idleUntil(() -> unanswered.chatId != null);
        // 40 s of looper time passes the ring timeout. The screen ends, and the server records the
        // chat as cancelled with reason timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEnded(unanswered, R.string.toast_time_out_please_try_later);
        idleUntil(() -> FakeServer.CANCELLED.equals(server.chat(unanswered.chatId).state));
        assertEquals("timeout", server.chat(unanswered.chatId).reason);

        CallActivity hungUp = call("10002");
        idleUntil(() -> hungUp.chatId != null);
        hungUp.ivEndCall.performClick();
        // Hanging up finishes the screen at once; the cancel with reason common reaches the server
        // afterwards.
        assertTrue(hungUp.isFinishing());
        idleUntil(() -> "common".equals(server.chat(hungUp.chatId).reason));
    }

    @Test
    public void callWithoutCoinsOffersTheRechargeDialogAndBuysThroughThePayDialog() throws Exception {
        // With 0 coins the call shows the recharge dialog instead of ringing.
        me.coins = 0;
        CallActivity call = call("10001");
        idleUntil(() -> call.rechargeDialog != null && call.rechargeDialog.isShowing());
        RecyclerView products = call.rechargeDialog.findViewById(R.id.rv_pay_list);
        idleUntil(() -> products.getChildCount() == 3);

        // Makes the test store sell coin_550, the second row. Buying it credits 550 coins and ends
        // the call screen.
        BillingClient.sellForTest(new SkuDetails("{\"productId\":\"coin_550\",\"type\":\"inapp\",\"price\":\"$4.99\"}"));
        products.getChildAt(1).performClick();
        idleUntil(call::isFinishing);
        assertEquals("coin_550", call.selectedProduct.productId);
        assertEquals(550, me.coins);
        assertFalse(call.rechargeDialog.isShowing());
    }

    @Test
    public void incomingCallRingsThenDeclineRefusesAndAnswerOpensTheVideoChat() {
        // The server creates a call from 10002 to this user. Message 3010 carries its chat id and
        // the caller's details.
        String declined = server.hostCalls(10002, me.id);
        Intent ringing = fromPeer("10002", new MyMessage("VIDEO_CHAT", 3010, "{\"chatId\":\"" + declined
                + "\",\"userId\":10002,\"nickname\":\"Bella\",\"age\":25,\"country\":\"Colombia\"}"));
        CallActivity call = open(ringing);
        assertEquals(View.VISIBLE, call.llCall.getVisibility());
        // Name and age are joined by a comma with no space.
        assertEquals("Bella,25", call.tvNameAge.getText().toString());
        assertTrue(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // On a ringing call the end button declines, which the server records as REFUSED.
        call.ivEndCall.performClick();
        idleUntil(() -> FakeServer.REFUSED.equals(server.chat(declined).state));

        String answered = server.hostCalls(10002, me.id);
        // This second ring carries only the chat id and the user id.
        CallActivity second = open(fromPeer("10002", new MyMessage("VIDEO_CHAT", 3010,
                "{\"chatId\":\"" + answered + "\",\"userId\":10002}")));
        second.ivCall.performClick();
        idleUntil(second::isFinishing);
        assertEquals(FakeServer.ACCEPTED, server.chat(answered).state);
        assertEquals(VideoChatViewActivity.class.getName(),
                shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lureAndGuideCallsRingWithoutAChat() {
        // A lure call (IM 7002) has no chat: answering offers the recharge dialog.
        CallActivity lure = open(fromPeer("10004", new IMMessage("TORNENIX", 7002,
                "{\"babyId\":\"10004\",\"nickName\":\"Dana\",\"avatar\":\"\"}")));
        lure.ivCall.performClick();
        idleUntil(() -> lure.rechargeDialog != null && lure.rechargeDialog.isShowing());

        // A guide call (5104): answering places an outgoing call to the host.
        CallActivity guide = open(fromPeer("10006", new MyMessage("VIDEO_CHAT", 5104,
                "{\"userId\":10006,\"nickName\":\"Fiona\",\"age\":29}")));
        // Message 5104 marks a guide call.
        assertTrue(guide.isGuideCalling);
        guide.ivCall.performClick();
        // Answering a guide call creates a new chat, and the server records host 10006 as its
        // callee.
        idleUntil(() -> guide.chatId != null && !guide.chatId.isEmpty());
        assertEquals(10006, server.chat(guide.chatId).hostId);
    }
}
