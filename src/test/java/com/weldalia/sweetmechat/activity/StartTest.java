/*
 * Runs cold starts through StartApp.launch, which follows the launcher activity to the screen it
 * opens. Without a session, the test checks the login screen and the application's start-up work.
 * With a visitor session, it checks the home screen, its start-up work, tab switching, incoming IM
 * messages and incoming-call handling. With an auth key the server does not know, it checks that
 * the app returns to login.
 */
package com.weldalia.sweetmechat.activity;

import static com.weldalia.sweetmechat.activity.StartApp.launch;
import static com.weldalia.sweetmechat.activity.StartApp.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.work.WorkManager;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.bean.custommessage.IMMessage;
import com.weldalia.sweetmechat.bean.custommessage.MyMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import app.config.BuildInfo;
import app.config2.LoginKeysConfig;
import app.util.ActivityTracker;
import app.util.PrefsUtil;
import app.util.VersionHelper;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutSessionOpensLoginAfterTheApplicationsStartUpWork() {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        // MyApplication.onCreate: the cloud config fetched and stored, the versions kept
        idleUntil(() -> !LoginKeysConfig.load().fbAppId.isEmpty());
        // This client id is the value the fake server's config delivers.
        assertEquals("local-server-client-id", LoginKeysConfig.load().gpServerClientId);
        // On a first launch, the recorded first-install version is the current build's.
        assertEquals(BuildInfo.VERSION_CODE, VersionHelper.getFirstInstallVersion());
        assertTrue(ActivityTracker.isInForeground());
    }

    @Test
    public void launcherWithSessionOpensHomeWhoseTabsShowTheirFragmentsAndIncomingImMessages() throws Exception {
        FakeServer.User me = signInAsVisitor();
        RongIMClient.getInstance().disconnect(); // a cold start: the IM is connected again from the stored token
        MainActivity main = (MainActivity) launch();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // the start-up work of a signed-in user
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("HeartWorker").get().get(0).getState().isFinished());
        // The currency info is fetched after start-up and kept in preferences, so the test waits
        // for it.
        idleUntil(() -> !PrefsUtil.getString("k_currency_info", "").isEmpty());
        // A new user is shown the new-user recommendation dialog on the home screen.
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getSimpleName().equals("NewUserRecommendDialog")));

        int[] tabs = {R.id.tv_tab_home, R.id.tv_tab_nearby, R.id.tv_tab_messages, R.id.tv_tab_mine};
        // Tabs are clicked from last to first, so each click changes the tab. After each click,
        // only the clicked tab's fragment view is shown.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            idleUntil(() -> true);
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, main.fragments[j].getView().isShown());
            }
        }
        main.findViewById(R.id.tv_tab_messages).performClick();
        RongIMClient.deliverFromPeer("10001", TextMessage.obtain("Hi, are you there?"));
        // A 3014 message with a duration of 65 seconds is expected to render as 01:05, which is 1
        // minute and 5 seconds.
        RongIMClient.deliverFromPeer("10002", new IMMessage("VIDEO_CHAT", 3014, "{\"duration\":65}"));
        idleUntil(() -> texts(main).contains("Hi, are you there?") && texts(main).contains("[Duration 01:05]"));

        // an incoming call (3010) opens the call screen, but none over a call screen
        String call = "{\"chatId\":\"" + server.hostCalls(10003, me.id) + "\",\"userId\":10003}";
        RongIMClient.deliverFromPeer("10003", new MyMessage("VIDEO_CHAT", 3010, call));
        idleUntil(() -> true);
        // The started call intent is built into a CallActivity, so a call screen is in front when
        // the second call arrives.
        Robolectric.buildActivity(CallActivity.class, app.getNextStartedActivity()).setup();
        app.clearNextStartedActivities();
        RongIMClient.deliverFromPeer("10004", new MyMessage("VIDEO_CHAT", 3010, call));
        idleUntil(() -> true);
        // A second incoming call while a call screen is open starts nothing.
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void aRequestWithAnUnknownAuthKeyEndsTheSessionAndOpensLogin() {
        // The server does not know this key, so the first authenticated request from the launched
        // home screen is refused.
        UserSession.getSettings().setAuthKey("no-such-key");
        Activity main = launch();
        idleUntil(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.INSTANCE.hasToken());
        // showedToast searches every toast shown, not just the latest one.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.verification_information_invalid)));
    }
}
