/*
 * Tests the lures that sign-in starts. It advances the main looper's clock and reads the results
 * from the IM client, the local IMHelper store and the started-activity queue. runTimersUntil
 * moves the clock 20 s per poll, so long delays pass without real waiting. imConversations idles
 * the looper once before returning its list. The prefs counter tornenix_msg_count ties the tests
 * together: the first sees it grow, and the last sets it against the quotas.
 */
package app.tornenix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.FreeVideoActivity;
import com.weldalia.sweetmechat.activity.LoginActivity;
import com.weldalia.sweetmechat.application.MyApplicationTest;
import com.weldalia.sweetmechat.im.BaseConversation;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.im.IMHelper;
import app.util.PrefsUtil;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import session.UserSession;
import testsupport.AppTest;

/** Lure messages and free-video lures, started by the sign-in (TornenixManager.start). */
public class TornenixManagerTest extends AppTest {

    @Before
    public void noActivityStarted() {
        // Runs the application test's noActivityStarted step before each test here.
        new MyApplicationTest().noActivityStarted();
    }

    /** Runs the app's timers 20 s at a time until the condition holds. */
    private static void runTimersUntil(BooleanSupplier condition) {
        idleUntil(() -> {
            // Each poll moves the clock 20 s and then checks, and idleUntil repeats the poll until
            // the condition holds.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(20));
            return condition.getAsBoolean();
        });
    }

    private static List<Conversation> imConversations() {
        List<Conversation> list = new ArrayList<>();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                list.addAll(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
        // Idling lets a callback posted to the main looper fill the list before it is returned.
        shadowOf(getMainLooper()).idle();
        return list;
    }

    @Test
    public void luresArriveAsIncomingImMessagesAfterTheirDelays() {
        signInAsVisitor();
        // After 50 s there is still no conversation, so the first lure comes later than that.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(50));
        assertTrue(imConversations().isEmpty());
        runTimersUntil(() -> !imConversations().isEmpty());
        Conversation lure = imConversations().get(0);
        // The lure's target id must be a host known to the fake server.
        assertNotNull(server.host(Integer.parseInt(lure.getTargetId())));
        assertTrue(lure.getUnreadMessageCount() > 0);
        // Sending the lure raised the counter that the quota test compares against.
        assertTrue(PrefsUtil.getInt("tornenix_msg_count", 0) > 0);
    }

    @Test
    public void visitorWithoutImGetsFreeVideosAndLocalLures() {
        signInAsVisitor();
        UserSession.getSettings().setRongToken(""); // not registered with the IM server
        boolean[] freeVideo = {false};
        runTimersUntil(() -> {
            // Drains every started activity on each poll, so a FreeVideoActivity start is not lost
            // among other screens.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                freeVideo[0] |= i.getComponent().getClassName().equals(FreeVideoActivity.class.getName());
            }
            return freeVideo[0] && !IMHelper.getConversations().isEmpty();
        });
        // Without an IM token the lures land in the local IMHelper store, not in the IM client.
        BaseConversation lure = IMHelper.getConversations().get(0);
        assertTrue(lure.getUnreadCount() > 0);

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent()
                .putExtra("targetId", lure.getTargetId())).setup().get();
        // Opening the chat shows all of the lure's local messages and resets its unread count to
        // 0.
        assertEquals(IMHelper.getMessages(lure.getTargetId()).size(), chat.messages.size());
        assertEquals(0, IMHelper.getConversations().get(0).getUnreadCount());
    }

    @Test
    public void poorUsersPastTheirQuotaGetNoLuresEligibleOnesDo() {
        PrefsUtil.putInt("tornenix_msg_count", 101); // over the poor quota (100), under the paying one (200)
        ActivityController<LoginActivity> login = MyApplicationTest.signIn();
        // Ten minutes pass with a count of 101 and no coins, and no lure appears.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(imConversations().isEmpty());

        // 30 coins makes the user a paying one, whose quota of 200 is above the stored 101.
        UserSession.getSettings().setCoin(30);
        // Stopping and restarting the login screen brings it back to the front, which triggers the
        // check again.
        login.pause().stop().start(); // back in front: the lures are checked again
        runTimersUntil(() -> !imConversations().isEmpty());
        // The counter rises past 101, so lures were sent again under the higher quota.
        assertTrue(PrefsUtil.getInt("tornenix_msg_count", 0) > 101);
    }
}
