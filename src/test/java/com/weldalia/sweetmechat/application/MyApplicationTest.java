/*
 * Signs in as a visitor through the login screen, delivers peer text messages through
 * RongIMClient.deliverFromPeer, and reads the posted notifications from Robolectric's shadow of
 * the notification manager. Whether a notification appears depends on whether any activity is
 * started, which is why ActivityTracker.startedCount is reset before each test and the login
 * screen is stopped before the messages that should notify. The notification title comes from the
 * cached user info for the sender's id.
 */
package com.weldalia.sweetmechat.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.ConversationActivity;
import com.weldalia.sweetmechat.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import app.util.ActivityTracker;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;
import session.UserSession;
import testsupport.AppTest;

/** Notifications for texts from peers (MyApplication.onMessageReceived). */
public class MyApplicationTest extends AppTest {

    /** Nothing in front: earlier tests of this JVM left their activities started (the count is static). */
    @Before
    public void noActivityStarted() {
        ActivityTracker.startedCount = 0;
    }

    /** Signs in as a visitor; the login screen stays in front until the test stops it. */
    public static ActivityController<LoginActivity> signIn() {
        // setup runs create, start and resume, so the login screen counts as started until it is
        // stopped.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.ll_login_visiter).performClick();
        // Login finishes asynchronously; the test waits until the session reports a signed-in
        // user.
        idleUntil(UserSession::isLoggedIn);
        return login;
    }

    private static ShadowNotificationManager notifications() {
        // Looked up on every call, so each check sees the current set of posted notifications.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void textInBackgroundNotifiesAndOpensTheChat() {
        // With the only started activity stopped, the app counts as in the background when the
        // message arrives.
        signIn().pause().stop();
        RongIMClient.deliverFromPeer("10002", TextMessage.obtain("are you there"));
        idleUntil(() -> notifications().size() == 1);
        // The notification id is the sender's id as an int, 10002.
        Notification notification = notifications().getNotification(10002);
        assertEquals("Bella", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("are you there", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent returns the intent held by the PendingIntent; starting
        // ConversationActivity with it does what tapping the notification would.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
        idleUntil(() -> chat.messages.size() == 1);
        // Opening the chat for that sender cancels its notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void onlyInBackgroundAndWithTheCachedName() {
        ActivityController<LoginActivity> login = signIn();
        // The login screen is still started, so this message arrives while the app is in the
        // foreground.
        RongIMClient.deliverFromPeer("10004", TextMessage.obtain("hello"));
        // A non-empty cache entry shows the message was handled, since its profile was fetched,
        // before the test checks that nothing was posted.
        idleUntil(() -> !UserSession.getSettings().getUserInfo("10004").isEmpty());
        assertEquals(0, notifications().size());

        // Cached info holds fields joined by "&==&": this entry splits into "Dee", "" and
        // "Brazil", and the title below is taken from the first field.
        UserSession.getSettings().putUserInfo("10004", "Dee&==&&==&Brazil");
        login.pause().stop();
        RongIMClient.deliverFromPeer("10004", TextMessage.obtain("still there?"));
        idleUntil(() -> notifications().size() == 1);
        assertEquals("Dee", notifications().getNotification(10004).extras.getString(Notification.EXTRA_TITLE));
    }
}
