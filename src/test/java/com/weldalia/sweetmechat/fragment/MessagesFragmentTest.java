/*
 * Tests of the messages tab, fragment 2 of MainActivity: listing, merging, ordering, showing,
 * opening and deleting conversations from the IM client and the local message store.
 * openMessagesTab builds the main screen and clicks the tab, keeping both in fields; row waits
 * until the requested position is laid out with no pending adapter updates, and each view check
 * goes through it. Peer messages enter through RongIMClient.deliverFromPeer or
 * insertIncomingMessage, local ones through IMHelper or a MessageBean written into the database.
 * Posting a TabSelectEvent for index 2 on EventBus reloads the list.
 */
package com.weldalia.sweetmechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.im.BaseConversation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseManager;
import app.db.MessageBean;
import app.im.IMHelper;
import app.im.MessageType;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

public class MessagesFragmentTest extends AppTest {

    private MainActivity main;
    private MessagesFragment messages;

    private void openMessagesTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_messages).performClick();
        messages = (MessagesFragment) main.fragments[2];
    }

    private View row(int position) {
        // A row can already be present but still hold stale contents while updates are pending, so
        // both conditions are needed.
        idleUntil(() -> messages.rvConversations.getLayoutManager().findViewByPosition(position) != null
                && !messages.rvConversations.hasPendingAdapterUpdates());
        return messages.rvConversations.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void newMessageListsConversationThatOpensAndDeletes() {
        signInAsVisitor();
        openMessagesTab();
        // Before any message arrives the tab shows its no-data image.
        idleUntil(() -> messages.ivNoData.getVisibility() == View.VISIBLE);

        RongIMClient.deliverFromPeer("10002", TextMessage.obtain("hello there"));
        idleUntil(() -> messages.conversations.size() == 1);
        View row = row(0);
        // The name is filled in after the sender's profile is fetched, so it is polled.
        idleUntil(() -> "Bella".contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText()));
        assertEquals("hello there", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // One delivered message gives an unread count of 1.
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_unread)).getText().toString());
        assertEquals(View.GONE, messages.ivNoData.getVisibility());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // Opening a row passes the peer's id and name as the targetId and targetName extras.
        assertEquals("10002", chat.getStringExtra("targetId"));
        assertEquals("Bella", chat.getStringExtra("targetName"));

        // long press, confirm: gone from the IM list and the local store
        IMHelper.INSTANCE.saveLocalMessage(MessageType.TEXT, false, "10002", "local line");
        // A long press opens the confirm dialog, whose tip names the peer; confirming deletes from
        // both the IM client and the local store saved just before.
        row.performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Delete message records with Bella?", ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> "Conversation deleted".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> messages.ivNoData.getVisibility() == View.VISIBLE);
        assertTrue(IMHelper.getConversations().isEmpty());
        // Both the IM client's conversations and the fragment's own list are empty after the
        // delete.
        assertTrue(messages.conversations.isEmpty());

        // with the IM client gone, the removal fails
        RongIMClient.getInstance().disconnect();
        // The dialog is opened directly, with "?" as the name and 10001 as the id; the removal
        // fails with the client disconnected.
        messages.showDeleteDialog("?", "10001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> "Deleting failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The tab gone before the IM client answers a confirmed delete. */
    @Test
    public void deleteAnsweredAfterTheTabIsGone() {
        signInAsVisitor();
        RongIMClient.deliverFromPeer("10002", TextMessage.obtain("hello there"));
        openMessagesTab();
        idleUntil(() -> messages.conversations.size() == 1);
        messages.showDeleteDialog("?", "10002");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The fragment is removed synchronously before the IM client's callback runs; the test
        // passes if the success toast still appears.
        main.getSupportFragmentManager().beginTransaction().remove(messages).commitNow();
        idleUntil(() -> "Conversation deleted".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Hosts whose profile comes without a nickname (fetched on the message's arrival, or when its
     * row is bound), and one cached with an empty avatar and country: bound again from the cache,
     * the rows show what they showed first.
     */
    @Test
    public void profilesWithMissingParts() {
        signInAsVisitor();
        // Anna is cached with a name and two empty fields, so her row can be bound without a
        // fetch.
        UserSession.getSettings().putUserInfo("10001", "Anna&==&&==&");
        RongIMClient.deliverFromPeer("10001", TextMessage.obtain("first"));
        FakeServer.Host bella = server.host(10002);
        FakeServer.Host cara = server.host(10003);
        String[] names = {bella.nickName, cara.nickName};
        // Nicknames are cleared on the shared server and put back in finally, so later tests still
        // see them.
        bella.nickName = null;
        cara.nickName = null;
        try {
            RongIMClient.deliverFromPeer("10002", TextMessage.obtain("second"));
            // A delivered message triggers the profile fetch; a non-empty cache entry means it has
            // finished.
            idleUntil(() -> !UserSession.getSettings().getUserInfo("10002").isEmpty());
            // Inserted without the arrival handling, so 10003's profile is fetched only when its
            // row is bound.
            RongIMClient.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, "10003", "10003",
                    new Message.ReceivedStatus(0), TextMessage.obtain("third"), null);
            openMessagesTab();
            idleUntil(() -> !UserSession.getSettings().getUserInfo("10003").isEmpty());
            // The newest conversation, 10003, has no nickname and shows a single space.
            assertEquals(" ", name(row(0)));
            EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
            // Bound again from the cache after a reload, the rows are in newest-first order: the
            // two without nicknames show a space and Anna keeps her name.
            assertEquals(List.of(" ", " ", "Anna"), List.of(name(row(0)), name(row(1)), name(row(2))));
        } finally {
            bella.nickName = names[0];
            cara.nickName = names[1];
        }
    }

    private void saveLocal(String targetId, long sentTime) {
        MessageBean bean = new MessageBean();
        // Local rows are keyed by the peer's id, "_", then the signed-in user's id.
        bean.setTargetId(targetId + "_" + UserSession.getSettings().getUserId());
        bean.setMsgType(MessageType.TEXT.type);
        bean.setMessageJson("local " + targetId);
        bean.setSentTime(sentTime);
        // Sent and received times are equal, so either time gives the same order.
        bean.setReceivedTime(sentTime);
        DatabaseManager.getDaoSession().getMessageBeanDao().insert(bean);
    }

    /**
     * IM and local conversations merged: unread counts added, pinned first, then newest first (also
     * across gaps of more than 24.8 days); each row's dot from the server's status of the host.
     */
    @Test
    public void mergeOrderAndStatusDots() {
        signInAsVisitor();
        long day = 86_400_000L;
        // 10003 is the oldest, at 40 days, but updateFlag pins it; 10005 is 30 days old and not
        // pinned.
        saveLocal("10003", System.currentTimeMillis() - 40 * day);
        IMHelper.INSTANCE.updateFlag("10003", true);
        saveLocal("10005", System.currentTimeMillis() - 30 * day);
        RongIMClient.deliverFromPeer("10001", TextMessage.obtain("first"));
        // A local message for 10001 is merged with its IM conversation.
        IMHelper.INSTANCE.saveLocalMessage(MessageType.TEXT, false, "10001", "local");
        RongIMClient.deliverFromPeer("10002", TextMessage.obtain("second"));

        openMessagesTab();
        // Four distinct peers: 10001, 10002, 10003 and 10005.
        idleUntil(() -> messages.conversations.size() == 4);
        List<String> order = new ArrayList<>();
        for (BaseConversation c : messages.conversations) {
            order.add(c.getTargetId());
        }
        // The pinned 10003 comes first despite its age, then 10002, 10001 and 10005 newest first;
        // 10005 is 30 days back, beyond the 2,147,483,647 ms (about 24.86 days) an int can hold.
        assertEquals(List.of("10003", "10002", "10001", "10005"), order);
        // Index 2 is 10001: one unread IM message plus the local message give a count of 2.
        assertEquals(2, messages.conversations.get(2).getUnreadCount());

        // The status map is filled only after the server has answered for all four hosts.
        idleUntil(() -> messages.adapter.statusMap.size() == 4);
        // Expected dot per row in list order: 10003 busy, 10002 and 10001 online, and 10005 none,
        // where 0 means hidden.
        int[] dots = {R.drawable.shape_circle_busy, R.drawable.shape_circle_online, R.drawable.shape_circle_online, 0};
        for (int i = 0; i < dots.length; i++) {
            ImageView dot = row(i).findViewById(R.id.iv_status);
            if (dots[i] == 0) {
                assertEquals(View.GONE, dot.getVisibility());
            } else {
                assertEquals(View.VISIBLE, dot.getVisibility());
                assertEquals(dots[i], shadowOf(dot.getDrawable()).getCreatedFromResId());
            }
        }

        // a visitor without IM: the local list alone
        UserSession.getSettings().setRongToken("");
        // An empty IM token makes the reload use the local store alone: 10001, 10003 and 10005.
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
        assertEquals(3, messages.conversations.size());
        for (String id : new String[]{"10001", "10003", "10005"}) {
            // Deleting the local messages of all three leaves nothing to list.
            IMHelper.INSTANCE.deleteMessages(id);
        }
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
        assertTrue(messages.conversations.isEmpty());

        // a row of another user whose id ends with this user's id stays out
        String myId = UserSession.getSettings().getUserId();
        UserSession.getSettings().setUserId("1" + myId);
        // Saved while the user id is "1" + myId, so the key ends with myId; for example, with myId
        // "7" the key is "10001_17", which ends with "7". The list must still stay empty.
        saveLocal("10001", System.currentTimeMillis());
        UserSession.getSettings().setUserId(myId);
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(2));
        assertTrue(messages.conversations.isEmpty());
    }
}
