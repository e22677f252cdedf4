/*
 * Tests the video chat screen with host 10001 on the far end. chatController has the host call the
 * signed-in user, marks the call accepted, opens the chat with the extras the call screen passes,
 * and waits until the server records the call as joined. Peer actions are simulated through the
 * RtcEngine event handler and RongIMClient.deliverFromPeer. Minutes of per-minute charging are
 * simulated by advancing the main looper.
 */
package com.weldalia.sweetmechat.activity;

import static com.weldalia.sweetmechat.activity.CallActivityTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;
import com.weldalia.sweetmechat.view.gift.GiftItemLayout;
import com.weldalia.sweetmechat.view.gift.GiftRootLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import fakeserver.FakeServer;
import io.agora.rtc.RtcEngine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import session.UserSession;
import testsupport.AppTest;

public class VideoChatViewActivityTest extends AppTest {
    private FakeServer.User me;

    @Before
    public void signIn() {
        me = CallActivityTest.signInWithCoinsAndCallPermissions();
    }

    VideoChatViewActivity chat() {
        return chatController().get();
    }

    /** The video chat as the call screen opens it once the host's call was accepted. */
    ActivityController<VideoChatViewActivity> chatController() {
        String chatId = server.hostCalls(10001, me.id);
        // The chat screen is opened only for an accepted call, so the state is set before building
        // the activity.
        server.chat(chatId).state = FakeServer.ACCEPTED;
        Intent intent = new Intent(app(), VideoChatViewActivity.class).putExtra("chatId", chatId)
                .putExtra("userName", "Anna").putExtra("userId", "10001").putExtra("userCountry", "Philippines")
                .putExtra("userAge", 23).putExtra("price", 60);
        ActivityController<VideoChatViewActivity> chat = Robolectric.buildActivity(VideoChatViewActivity.class, intent).setup();
        // Setup returns once the server records the join, so later server state checks start from
        // JOINED.
        idleUntil(() -> FakeServer.JOINED.equals(server.chat(chatId).state));
        return chat;
    }

    /**
     * Runs the main-looper tasks due within the given seconds. idleFor(0) runs only the tasks due
     * now.
     */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Counts the lines in the chat log list.
     */
    static int lines(VideoChatViewActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.log_recycler_view)).getAdapter().getItemCount();
    }

    static GiftItemLayout row(VideoChatViewActivity chat, int id) {
        return chat.findViewById(id);
    }

    @Test
    public void videoChatShowsBothVideosCarriesChatLinesAndGiftsAndCancelsOnClose() {
        VideoChatViewActivity chat = chat();
        String chatId = RtcEngine.current().getChannel();
        ViewGroup local = chat.findViewById(R.id.local_video_view_container);
        // The local preview must be the very view handed to RtcEngine.
        assertSame(RtcEngine.current().getLocalCanvas().view, local.getChildAt(0));
        // The first decoded frame from remote user 7 adds exactly one remote view.
        RtcEngine.current().getEventHandler().onFirstRemoteVideoDecoded(7, 640, 360, 0);
        idleFor(0);
        assertEquals(1, ((ViewGroup) chat.findViewById(R.id.remote_video_view_container)).getChildCount());

        chat.findViewById(R.id.iv_chat).performClick();
        ((TextView) chat.findViewById(R.id.et_input)).setText("hi");
        chat.findViewById(R.id.iv_send).performClick();
        idleUntil(() -> lines(chat) == 1);
        List<Message> sent = RongIMClient.sentMessages();
        MyMessage line = (MyMessage) sent.get(sent.size() - 1).getContent();
        // Chat lines travel as subtype 2001 with the text as the body. The peer's line below uses
        // the same subtype and becomes the second log line.
        assertEquals(2001, line.getSubType());
        assertEquals("hi", line.getBody());
        RongIMClient.deliverFromPeer("10001", new MyMessage("CHAT_IN_VIDEO", 2001, "hello"));
        idleUntil(() -> lines(chat) == 2);

        chat.findViewById(R.id.iv_gift).performClick();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView gifts = popup.getContentView().findViewById(R.id.rv_gift);
        // The gift panel is expected to list six gifts. The second one is picked.
        idleUntil(() -> gifts.getChildCount() == 6);
        gifts.getChildAt(1).performClick();
        popup.getContentView().findViewById(R.id.tv_gift).performClick();
        idleUntil(() -> row(chat, R.id.firstItemLayout).getState() == GiftItemLayout.STATE_SHOWN);
        assertEquals("Kiss", row(chat, R.id.firstItemLayout).messageText.getText().toString());
        // The assertion expects the sign-in balance of 600 minus 30 coins for the Kiss gift.
        assertEquals(600 - 30, me.coins);

        chat.findViewById(R.id.iv_close).performClick();
        assertTrue(chat.isFinishing());
        idleUntil(() -> FakeServer.ENDED.equals(server.chat(chatId).state));
        // Closing by hand ends the call on the server with reason "common".
        assertEquals("common", server.chat(chatId).reason);
    }

    @Test
    public void eachMinuteIsChargedAndTheLastTwoMinutesCountDownToTheWallet() {
        // At the price of 60 per minute, 180 coins cover three minutes.
        me.coins = 180;
        VideoChatViewActivity chat = chat();
        String chatId = RtcEngine.current().getChannel();
        View countdown = chat.findViewById(R.id.ll_cut_down_time);
        idleUntil(() -> UserSession.getSettings().getCoin() == 180);
        idleFor(60);
        assertEquals(View.GONE, countdown.getVisibility());
        // By 121 seconds, only the last covered minute is left, so the countdown shows and starts
        // at 60s.
        idleFor(61);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals("60s", ((TextView) chat.findViewById(R.id.tv_cut_down_time)).getText().toString());

        // Another 61 seconds runs the balance out. The chat closes, the wallet opens, and the
        // server ends the call for lack of balance.
        idleFor(61);
        assertTrue(chat.isFinishing());
        assertEquals(MyWalletActivity.class.getName(),
                shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        idleUntil(() -> "balance_no_enouth".equals(server.chat(chatId).reason));
    }

    /** Closing fetches the balance again half a second later, without holding the main thread. */
    @Test
    public void closingRefreshesTheBalanceWithoutHoldingTheMainThread() {
        ActivityController<VideoChatViewActivity> chat = chatController();
        // The server balance is changed after opening, so the refreshed value (420) can only come
        // from the fetch on close.
        me.coins = 420;
        long start = System.currentTimeMillis();
        chat.destroy();
        // destroy must return within the half-second delay, which shows the refresh is not waited
        // for on the main thread.
        assertTrue(System.currentTimeMillis() - start < 500);
        idleUntil(() -> UserSession.getSettings().getCoin() == 420);
    }

    @Test
    public void returningFromTheWalletKeepsOneCountdownAndATopUpStartsTheChargeAgain() {
        // 100 coins at 60 per minute is under two minutes, so the countdown shows from the start
        // at 60s.
        me.coins = 100;
        VideoChatViewActivity chat = chat();
        View countdown = chat.findViewById(R.id.ll_cut_down_time);
        TextView time = chat.findViewById(R.id.tv_cut_down_time);
        idleUntil(() -> "60s".equals(time.getText().toString()));
        // The extra half second keeps each check away from tick boundaries: 60s becomes 50s after
        // ten ticks.
        Duration tenTicks = Duration.ofMillis(10500); // halfway between ticks
        shadowOf(Looper.getMainLooper()).idleFor(tenTicks);
        assertEquals("50s", time.getText().toString());
        // Request code 1001 stands for coming back from the wallet. The count continues from 50s
        // to 49s instead of restarting. The next ten ticks reaching 39s shows that only one
        // countdown ticks.
        chat.onActivityResult(1001, 0, null);
        idleUntil(() -> "49s".equals(time.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(tenTicks);
        assertEquals("39s", time.getText().toString());

        // With 170 coins after the top-up, the countdown hides, and it shows again after 62 more
        // seconds of charging.
        me.coins = 170;
        chat.onActivityResult(1001, 0, null);
        idleUntil(() -> countdown.getVisibility() == View.GONE);
        idleFor(62);
        assertEquals(View.VISIBLE, countdown.getVisibility());
    }

    /** A host's profile without nickname is cached blank; one cached without avatar opens the chat. */
    @Test
    public void hostProfileWithMissingParts() {
        FakeServer.Host anna = server.host(10001);
        // A missing nickname is restored in the finally block, so a failure here leaves host 10001
        // unchanged for other tests.
        anna.nickName = null;
        try {
            chat();
            idleUntil(() -> !UserSession.getSettings().getUserInfo("10001").isEmpty());
        } finally {
            anna.nickName = "Anna";
        }
        // The cached entry starts with a blank nickname before the separator.
        assertTrue(UserSession.getSettings().getUserInfo("10001").startsWith(" &==&"));
        // A cached entry with nickname but empty later fields must still let the chat open.
        UserSession.getSettings().putUserInfo("10001", "Anna&==&&==&");
        assertFalse(chat().isFinishing());
    }

    @Test
    public void theSameGiftFromTheSameSenderMergesIntoItsRowOrItsQueuedEntry() {
        VideoChatViewActivity chat = chat();
        GiftRootLayout root = chat.findViewById(R.id.giftRoot);
        // Rose twice merges into the first row as x2, Kiss takes the last row, and both Teddy
        // gifts wait merged in one queued entry with group 2.
        for (String gift : new String[]{"1,Rose", "1,Rose", "2,Kiss", "3,Teddy", "3,Teddy"}) {
            String[] g = gift.split(",");
            RongIMClient.deliverFromPeer("10001", new MyMessage("GIFT", 1002,
                    "{\"code\":" + g[0] + ",\"name\":\"" + g[1] + "\",\"icon\":\"\"}"));
            idleFor(0);
        }
        assertEquals("Rose", row(chat, R.id.firstItemLayout).messageText.getText().toString());
        assertEquals("x2", row(chat, R.id.firstItemLayout).countText.getText().toString());
        assertEquals("Kiss", row(chat, R.id.lastItemLayout).messageText.getText().toString());
        assertEquals(1, root.giftQueue.size());
        assertEquals("Teddy", root.giftQueue.firstEntry().getValue().getGiftName());
        assertEquals(2, root.giftQueue.firstEntry().getValue().getGroup());
    }

    @Test
    public void peerSignalsAndLeavingEndTheCall() {
        VideoChatViewActivity busy = chat();
        // Signal 3003 closes the chat with the busy toast, and 3001 closes it with the timeout
        // toast.
        RongIMClient.deliverFromPeer("10001", new MyMessage("VIDEO_CHAT", 3003, ""));
        idleUntil(busy::isFinishing);
        assertEquals(app().getString(R.string.toast_baby_is_busy_now), ShadowToast.getTextOfLatestToast());

        VideoChatViewActivity timedOut = chat();
        RongIMClient.deliverFromPeer("10001", new MyMessage("VIDEO_CHAT", 3001, ""));
        idleUntil(timedOut::isFinishing);
        assertEquals(app().getString(R.string.toast_time_out), ShadowToast.getTextOfLatestToast());

        VideoChatViewActivity left = chat();
        // Remote user 7 going offline also closes the chat.
        RtcEngine.current().getEventHandler().onUserOffline(7, 0);
        idleUntil(left::isFinishing);
    }

    @Test
    public void aCancelledPermissionRequestClosesTheCall() {
        // With the camera denied, the chat asks for permissions when it opens.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        VideoChatViewActivity chat = Robolectric.buildActivity(VideoChatViewActivity.class,
                new Intent(app(), VideoChatViewActivity.class).putExtra("chatId", "1:10001")).setup().get();
        // Empty permission and result arrays stand for a cancelled request (code 22), which must
        // close the chat.
        chat.onRequestPermissionsResult(22, new String[0], new int[0]);
        assertTrue(chat.isFinishing());
    }
}
