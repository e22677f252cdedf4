/*
 * Tests the free-video lure. At sign-in the app fetches free-video offers and caches them in
 * prefs, and the test reads that cache. ring then delivers a 5201 message for one offer, which
 * makes the app start FreeVideoActivity. Each test accepts, declines or ignores the call, then
 * checks the server's chat state, the next screen and the record left in the host's conversation,
 * read back through records.
 */
package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weldalia.sweetmechat.application.MyApplication;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tornenix.FreeVideoInfo;
import app.util.PrefsUtil;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import session.UserSession;
import testsupport.AppTest;

public class FreeVideoActivityTest extends AppTest {
    /**
     * The cached offers, decoded from the JSON the app saved; tests use the first two.
     */
    private List<FreeVideoInfo> offers;
    /**
     * The screen current at sign-in, made current again before each ring.
     */
    private Activity home;

    @Before
    public void signIn() {
        signInAsVisitor();
        home = MyApplication.currentActivityOf((MyApplication) RuntimeEnvironment.getApplication());
        // The free videos the app fetched at sign-in, kept for the scheduler.
        String key = "k_free_video_" + UserSession.getSettings().getUserId();
        // The key ends with the signed-in user's id, and the wait ends once the app has written
        // the offers there.
        idleUntil(() -> !PrefsUtil.getString(key, "").isEmpty());
        offers = new Gson().fromJson(PrefsUtil.getString(key, ""), new TypeToken<List<FreeVideoInfo>>() {}.getType());
    }

    /** The free video the app opens for the host's IM 5201, as the lure scheduler builds it. */
    FreeVideoActivity ring(FreeVideoInfo offer) {
        MyApplication.setCurrentActivity((MyApplication) RuntimeEnvironment.getApplication(), home);
        // The offer itself, as JSON, is the body of the 5201 message.
        RongIMClient.deliverFromPeer(offer.userId, new MyMessage("TORNENIX", 5201, new Gson().toJson(offer)));
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is read from the application's record of started screens and used to
        // build the call screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(FreeVideoActivity.class, intent).setup().get();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<IMMessage> records(String hostId) {
        List<IMMessage> records = new ArrayList<>();
        // Asks for up to 10 of the latest messages in the host's private chat, with -1 as the
        // starting id. idleFor(0) runs the posted callback so the list is filled before it
        // returns, and the tests read index 0 as the newest record. Every content is cast to
        // IMMessage, so any other content type throws.
        RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, hostId, -1, 10,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        for (Message m : messages) {
                            records.add((IMMessage) m.getContent());
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                    }
                });
        idleFor(0);
        return records;
    }

    @Test
    public void acceptedFreeVideoPlaysTwentySecondsThenOpensTheWallet() {
        FreeVideoInfo offer = offers.get(0);
        FreeVideoActivity call = ring(offer);
        assertEquals(offer.nickName + " , " + offer.age, call.callFragment.tvNameAge.getText().toString());

        call.callFragment.llCall.performClick();
        // Accepting reports the chat to the server, which marks it WATCHED once the video starts.
        idleUntil(() -> FakeServer.WATCHED.equals(server.chat(offer.chatId).state));
        assertTrue(call.videoFragment.isVisible());
        assertEquals("20s", call.videoFragment.tvCutDownTime.getText().toString());
        // The countdown shows 20 s: at 19 s the call is still open, and by 21 s it has ended and
        // opened the wallet.
        idleFor(19);
        assertFalse(call.isFinishing());
        idleFor(2);
        assertTrue(call.isFinishing());
        assertEquals(MyWalletActivity.class.getName(),
                shadowOf(call).getNextStartedActivity().getComponent().getClassName());
        // The end reason reaches the server asynchronously, and the chat gains a record with
        // subtype 3014.
        idleUntil(() -> "balance_no_enouth".equals(server.chat(offer.chatId).reason));
        assertEquals(3014, records(offer.userId).get(0).getSubType());
    }

    @Test
    public void declinedAndUnansweredFreeVideosAreRecordedInTheChat() {
        FreeVideoInfo declined = offers.get(0);
        FreeVideoActivity call = ring(declined);
        call.callFragment.llEndCall.performClick();
        assertTrue(call.isFinishing());
        idleUntil(() -> FakeServer.REFUSED.equals(server.chat(declined.chatId).state));
        // Declining sets the server state to REFUSED and records subtype 3012.
        assertEquals(3012, records(declined.userId).get(0).getSubType());

        FreeVideoInfo missed = offers.get(1);
        FreeVideoActivity unanswered = ring(missed);
        // An unanswered call lasts 40 s. At 39 s nothing is recorded yet; one more second closes
        // the screen and writes a 7002 record, the same subtype as a missed video call row.
        idleFor(39);
        assertTrue(records(missed.userId).isEmpty());
        idleFor(1);
        assertTrue(unanswered.isFinishing());
        assertEquals(7002, records(missed.userId).get(0).getSubType());
    }
}
