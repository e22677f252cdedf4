/*
 * Drives the chat screen under Robolectric against the fake server and the test RongIMClient. Each
 * test signs in, seeds messages or settings, and opens the chat for one host id through openChat.
 * It then acts on the views and checks the message list, the popups, server state and the next
 * started screen. Loads, scrolls and countdowns move only when the main looper runs, so the tests
 * advance it with idleUntil from AppTest or with fixed idleFor steps. Rows are read by adapter
 * position, where 0 is the newest message, so a row must be laid out before row() can read it.
 */
package com.weldalia.sweetmechat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Insets;
import android.view.View;
import android.view.WindowInsets;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.config2.ChargeLimitConfig;
import app.im.IMHelper;
import app.im.MessageType;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

public class ConversationActivityTest extends AppTest {

    /**
     * Builds the chat for one host through the targetId extra. setup() takes the activity through
     * create, start, resume and first layout, so the views exist on return, while the messages
     * still arrive as the looper runs.
     */
    static ConversationActivity openChat(String targetId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("targetId", targetId);
        return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
    }

    /** The row of the message at position (0 = newest), on screen. */
    private static View row(ConversationActivity chat, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, and
        // that ends here in a NullPointerException. Callers therefore wait for the row first or
        // use a screen tall enough to lay it out.
        return chat.rvChatlist.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Drags the list up to its oldest message, as the user does to see earlier history. */
    private static void scrollToOldest(ConversationActivity chat) {
        // The last adapter position is the oldest message, since position 0 is the newest. Thirty
        // steps of 100 ms give the smooth scroll three seconds of looper time to reach the end and
        // let the screen react to reaching the top.
        chat.rvChatlist.smoothScrollToPosition(chat.messages.size() - 1);
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * What the soft keyboard does as it opens (height in px) or closes (0): the window's visible frame
     * (the display's, here) ends above it, and the window gets it as an inset.
     */
    private static void keyboard(ConversationActivity chat, int height) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100)); // the window's own insets go first
        View decor = chat.getWindow().getDecorView();
        // Shrinking the display by the keyboard height makes the visible frame end where the
        // keyboard begins, e.g. 300 px less for keyboard(chat, 300). Passing 0 sets it back to the
        // full decor height, which reads as a closed keyboard.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(decor.getHeight() - height);
        decor.dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setSystemWindowInsets(Insets.of(0, 0, 0, height)).build());
        // Global layout listeners are run by hand so the screen recomputes the keyboard state at
        // once. The 300 ms idle that follows lets the resulting layout and popup changes settle.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The screen the chat started last, checked to be the given one. */
    private static Intent started(ConversationActivity chat, Class<?> screen) {
        // getNextStartedActivity takes the next start not yet checked, so successive calls check
        // screens in the order they were started. If nothing was started the intent is null and
        // getComponent throws.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void chatWithAHost() {
        FakeServer.User me = signInAsVisitor();
        me.coins = 100;
        // A VIP expiry one hour (3,600,000 ms) ahead lets the text go out, unlike the expired case
        // in the VIP test below. The 100 coins pay for the gift later in this test.
        UserSession.getSettings().setVipExpireTime(System.currentTimeMillis() + 3_600_000);
        RongIMClient.deliverFromPeer("10001", TextMessage.obtain("Hi there"));
        ConversationActivity chat = openChat("10001");
        idleUntil(() -> chat.messages.size() == 1 && "Anna".contentEquals(chat.tvName.getText()));
        // Opening the chat marks the peer's earlier message as read.
        assertTrue(chat.messages.get(0).getReceivedStatus().isRead());

        chat.etInput.setText("Hello Anna");
        chat.ivSend.performClick();
        idleUntil(() -> chat.messages.size() == 2);
        // Index 0 of the client's outgoing record is this send, the first one in the test.
        assertEquals("Hello Anna", ((TextMessage) RongIMClient.sentMessages().get(0).getContent()).getContent());
        RongIMClient.deliverFromPeer("10001", TextMessage.obtain("How are you?"));
        idleUntil(() -> chat.messages.size() == 3);

        // Gifts load apart from the messages; all six must be in before the popup is opened.
        idleUntil(() -> chat.gifts.size() == 6);
        chat.ivGift.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(chat.giftPopup.isShowing());
        RecyclerView grid = chat.giftPopup.getContentView().findViewById(R.id.rv_gifts);
        // Tapping the first gift sends it as a message and charges coins: 100 before and 90 after,
        // so this gift costs 10. The newest row then shows the gift's text.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idleUntil(() -> chat.messages.size() == 4);
        assertEquals(90, me.coins);
        TextView gift = row(chat, 0).findViewById(R.id.item_wechat_tv_content);
        assertEquals("Send you a Rose", gift.getText().toString());

        // The video-call button hands the host's id and shown name to the call screen.
        chat.ivVedioChat.performClick();
        Intent call = started(chat, CallActivity.class);
        assertEquals("10001", call.getStringExtra("toUserId"));
        assertEquals("Anna", call.getStringExtra("toUserName"));
    }

    /**
     * The host's cached profile has an empty avatar and country; her message shows. A host whose
     * profile has no nickname keeps the blank title when her chat opens again from the cache.
     */
    @Test
    public void cachedProfileWithoutAvatarAndCountry() {
        signInAsVisitor();
        UserSession.getSettings().putUserInfo("10003", "Cara&==&&==&");
        RongIMClient.deliverFromPeer("10003", TextMessage.obtain("Hello"));
        ConversationActivity chat = openChat("10003");
        // The check waits for the view holder rather than the message count, because the row
        // exists only once the adapter has laid it out.
        idleUntil(() -> chat.rvChatlist.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Hello", ((TextView) row(chat, 0).findViewById(R.id.item_wechat_tv_content)).getText().toString());

        FakeServer.Host dana = server.host(10004);
        String name = dana.nickName;
        // The server nickname is cleared only while the first open fetches and caches the profile.
        // The finally block restores it, so the shared fake server is unchanged for later tests
        // even if the wait fails.
        dana.nickName = null;
        try {
            openChat("10004");
            // Waiting for a non-empty cache entry makes sure the second open below starts with the
            // profile already cached.
            idleUntil(() -> !UserSession.getSettings().getUserInfo("10004").isEmpty());
        } finally {
            dana.nickName = name;
        }
        assertEquals(" ", openChat("10004").tvName.getText().toString());
    }

    /** On a screen of density 2: the list is as much shorter as the keyboard is high, in px. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void keyboardEmojiPanelAndGiftPopup() {
        signInAsVisitor();
        ConversationActivity chat = openChat("10010");
        // One idle step lets the first layout give the list its full height before the keyboard
        // changes it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        int listHeight = chat.rvChatlist.getHeight();
        chat.ivEmoji.performClick();
        keyboard(chat, 300);
        assertTrue(chat.keyboardShown);
        // The list's layout height becomes its measured height minus the keyboard, here 300 px
        // shorter.
        assertEquals(listHeight - 300, chat.rvChatlist.getLayoutParams().height);
        assertTrue(chat.keyboardHelper.isShowing());
        // The gift button closes the emoji panel before showing its popup, so only one of the two
        // is open.
        chat.ivGift.performClick();
        assertFalse(chat.keyboardHelper.isShowing());
        assertTrue(chat.giftPopup.isShowing());
        // Closing the keyboard also dismisses the gift popup and gives the list back its original
        // height.
        keyboard(chat, 0);
        assertFalse(chat.keyboardShown);
        assertFalse(chat.giftPopup.isShowing());
        assertEquals(listHeight, chat.rvChatlist.getLayoutParams().height);
    }

    /**
     * The h900dp qualifier gives a screen tall enough for all four rows to be laid out, which
     * row() needs.
     */
    @Test
    @Config(qualifiers = "h900dp")
    public void messageRowsOpenTheirMedia() {
        signInAsVisitor();
        String media = server.baseUrl + "media/h10002";
        // Messages are inserted oldest first, and position 0 is the newest. The rows end up as 3
        // image, 2 video with cover, 1 voice of 3 s and 0 missed video call. Each content is
        // shaped the way its row reads it: a bare URL, or JSON carrying the media URL and either a
        // cover or a duration.
        for (IMMessage content : new IMMessage[]{
                new IMMessage("TORNENIX", 7005, media + "_1.png"),
                new IMMessage("TORNENIX", 7001, "{\"content\":\"" + media + ".mp4\",\"image\":\"" + media + "_cover.png\"}"),
                new IMMessage("TORNENIX", 7004, "{\"url\":\"" + media + ".wav\",\"duration\":3}"),
                new IMMessage("VIDEO_CHAT", 7002, "")}) {
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "10002", "10002",
                    new Message.ReceivedStatus(0), content, null);
        }
        ConversationActivity chat = openChat("10002");
        idleUntil(() -> chat.messages.size() == 4);

        row(chat, 3).findViewById(R.id.iv_image).performClick();
        started(chat, PhotoActivity.class);
        row(chat, 2).findViewById(R.id.iv_image).performClick();
        assertEquals(media + ".mp4", started(chat, VideoActivity.class).getStringExtra("videoUrl"));

        // The shadow player needs a registered duration for this source; 3000 ms makes playback
        // end three seconds after the tap.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + ".wav"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        TextView voice = row(chat, 1).findViewById(R.id.item_wechat_tv_content);
        // The label comes from the message's duration field, 3 here, not from the player.
        assertEquals("   3''", voice.getText().toString());
        voice.performClick();
        assertNotNull(chat.chatAdapter.playingImageView);
        // Four seconds of looper time pass the 3000 ms end of playback, after which the adapter
        // clears the playing icon.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(chat.chatAdapter.playingImageView);

        View missed = row(chat, 0);
        assertEquals(chat.getString(R.string.missed_video_call),
                ((TextView) missed.findViewById(R.id.item_wechat_tv_content)).getText().toString());
        missed.performClick();
        assertEquals("10002", started(chat, CallActivity.class).getStringExtra("toUserId"));
    }

    @Test
    public void historyPagesOf40ThenLocalRows() {
        signInAsVisitor();
        // One message saved only on the device comes before the 45 delivered ones, 46 in all.
        IMHelper.INSTANCE.saveLocalMessage(MessageType.TORNENIX_TEXT, false, "10004", "kept on the phone");
        for (int i = 0; i < 45; i++) {
            RongIMClient.deliverFromPeer("10004", TextMessage.obtain("m" + i));
        }
        ConversationActivity chat = openChat("10004");
        // the chat's notification is tapped while it is open: the screen takes the intent again
        chat.onNewIntent(new Intent().putExtra("targetId", "10004"));
        // The first page holds 40 messages, newest first: index 0 is m44 and index 39 is m5.
        idleUntil(() -> chat.messages.size() == 40);
        assertEquals("m44", ((TextMessage) chat.messages.get(0).getContent()).getContent());

        scrollToOldest(chat);
        // Reaching the oldest row loads the rest: m4 to m0 at indices 40 to 44, then the local row
        // at 45. The unread count is then zero.
        idleUntil(() -> chat.messages.size() == 46);
        assertEquals("m0", ((TextMessage) chat.messages.get(44).getContent()).getContent());
        assertEquals("kept on the phone", ((TextMessage) chat.messages.get(45).getContent()).getContent());
        assertEquals(0, IMHelper.INSTANCE.getUnreadCount());

        // A second scroll finds no earlier history, so the screen only shows a toast and keeps its
        // 46 messages.
        scrollToOldest(chat);
        idleUntil(() -> chat.getString(R.string.toast_there_is_no_earlier_messages).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(46, chat.messages.size());
    }

    @Test
    public void expiredVipOpensVipAndShortCoinsOpenTheWallet() {
        signInAsVisitor();
        // With an expiry 1 ms in the past, sending opens the VIP screen with the origin tag and
        // keeps the typed text in the input.
        UserSession.getSettings().setVipExpireTime(System.currentTimeMillis() - 1);
        ConversationActivity chat = openChat("10006");
        chat.etInput.setText("hi");
        chat.ivSend.performClick();
        assertEquals("wk_m_im", started(chat, VipActivity.class).getStringExtra("from"));
        assertEquals("hi", chat.etInput.getText().toString());

        idleUntil(() -> chat.gifts.size() == 6);
        // The click goes straight through the adapter's listener. The new visitor's coins are not
        // enough, so the wallet opens and nothing is sent.
        chat.giftAdapter.onItemClickListener.onGiftClick(chat.gifts.get(0));
        idleUntil(() -> chat.getString(R.string.toast_coins_not_enough).equals(ShadowToast.getTextOfLatestToast()));
        started(chat, MyWalletActivity.class);
        assertTrue(RongIMClient.sentMessages().isEmpty());
    }

    @Test
    public void newUserOfferCountsDownUntilItsDeadline() {
        signInAsVisitor();
        idleUntil(() -> ChargeLimitConfig.load().enabled);
        // A deadline 8 s ahead makes the countdown start at 00:08 or 00:07, hence the 00:0 prefix
        // check on both the banner and the pay dialog.
        UserSession.getSettingsStore().setNewUserEndTime(System.currentTimeMillis() + 8_000);
        ConversationActivity chat = openChat("10008");
        assertEquals(View.VISIBLE, chat.rlNewUserBenefits.getVisibility());
        assertTrue(chat.tvCutDownTime.getText().toString().startsWith("00:0"));
        idleUntil(() -> chat.payDialog != null);
        chat.rlNewUserBenefits.performClick();
        assertTrue(chat.payDialog.isShowing());
        assertTrue(chat.payDialog.tvCutDownTime.getText().toString().startsWith("00:0"));

        // the deadline is on the wall clock: the countdown ticks until it has passed
        idleUntil(() -> {
            // Each poll advances the looper one second, so the timer keeps ticking while the wall
            // clock reaches the deadline. Once it passes, the banner hides and the pay dialog
            // closes.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return chat.rlNewUserBenefits.getVisibility() == View.GONE;
        });
        assertFalse(chat.payDialog.isShowing());
    }
}
