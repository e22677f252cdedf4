/*
 * Tests of the nearby tab, fragment 1 of MainActivity: listing, pull to refresh, opening a
 * profile, saying hi, and answers that arrive after the view is destroyed. The first test follows
 * a greeting from the row's button through the toast, the locally stored flag, the server's like
 * list and the messages tab, then checks that the same button now opens the chat. Helpers from
 * BabyFragmentTest pull refreshes, empty the server's host map and destroy the view, and a finally
 * block restarts the server so that later tests see the hosts again.
 */
package com.weldalia.sweetmechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.im.BaseConversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import fakeserver.FakeServer;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

public class NearbyFragmentTest extends AppTest {

    @Test
    public void listSayHiThenOpenChat() throws Exception {
        FakeServer.User me = signInAsVisitor();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_nearby).performClick();
        NearbyFragment nearby = (NearbyFragment) main.fragments[1];
        // Waits for both the data and at least one laid-out row before pulling.
        idleUntil(() -> !nearby.babyList.isEmpty() && nearby.rvNearby.getChildCount() > 0);
        BabyFragmentTest.pullToRefresh(nearby.srl);
        // The pull starts a new load, shown by the refreshing state before it finishes.
        assertTrue(nearby.srl.isRefreshing());
        idleUntil(() -> !nearby.srl.isRefreshing());

        View row = nearby.rvNearby.getLayoutManager().findViewByPosition(0);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("23", ((TextView) row.findViewById(R.id.tv_age)).getText().toString());
        // The first row shows Anna's age and distance as the fake server gives them, with " km"
        // appended to the distance.
        assertEquals("2 km", ((TextView) row.findViewById(R.id.tv_distance)).getText().toString());
        assertEquals("Online", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());

        row.performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(BabyInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10001", profile.getStringExtra("userId"));

        // say hi: greeting into the IM conversation, match like on the server, flag stored, Messages reloads
        row.findViewById(R.id.iv_hi).performClick();
        // The greeting sent is shown as a toast and must be one of the hi_text entries.
        String greeting = ShadowToast.getTextOfLatestToast();
        assertTrue(Arrays.asList(main.getResources().getStringArray(R.array.hi_text)).contains(greeting));
        // The host is flagged locally as soon as the button is clicked, while the server's like
        // arrives later.
        assertTrue(UserSession.getSettings().isUserFlagged("10001"));
        idleUntil(() -> me.liked.contains(10001));
        MessagesFragment messages = (MessagesFragment) main.fragments[2];
        // The greeting reaches the messages tab, whose list reloads even though that tab was never
        // opened.
        idleUntil(() -> !messages.conversations.isEmpty());
        BaseConversation hello = messages.conversations.get(0);
        assertEquals("10001", hello.getTargetId());
        // The conversation's latest message is the same text the toast showed.
        assertEquals(greeting, ((TextMessage) hello.getLatestMessage()).getContent());

        // the row now shows the chat icon, and its button opens the conversation
        idleUntil(() -> !nearby.rvNearby.isComputingLayout() && !nearby.rvNearby.hasPendingAdapterUpdates());
        View greeted = nearby.rvNearby.getLayoutManager().findViewByPosition(0);
        ImageView hi = greeted.findViewById(R.id.iv_hi);
        // After the greeting, the row's button shows the chat drawable.
        assertEquals(R.drawable.baby_info_chat, shadowOf(hi.getDrawable()).getCreatedFromResId());
        hi.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("targetId"));
        assertEquals("Anna", chat.getStringExtra("targetName"));
        // Only the greeted host is flagged; 10002 is not.
        assertFalse(UserSession.getSettings().isUserFlagged("10002"));
    }

    /** A list, an empty list and no server, each answered after the nearby list's view is gone. */
    @Test
    public void answersAfterViewDestroyed() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taken without clicking the tab; answerAfterViewDestroyed attaches it first.
        NearbyFragment nearby = (NearbyFragment) main.fragments[1];
        try {
            // Three answers in turn: a list with hosts, an empty list, then a failure from the
            // stopped server.
            BabyFragmentTest.answerAfterViewDestroyed(nearby, () -> nearby.srl, () -> nearby.lastRefreshTime);
            BabyFragmentTest.hosts().clear();
            BabyFragmentTest.answerAfterViewDestroyed(nearby, () -> nearby.srl, () -> nearby.lastRefreshTime);
            server.stop();
            BabyFragmentTest.answerAfterViewDestroyed(nearby, () -> nearby.srl, ShadowToast::shownToastCount);
        } finally {
            server.stop();
            server = FakeServer.start(); // the hosts of data.json again
        }
    }
}
