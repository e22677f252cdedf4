/*
 * Drives the login screen under Robolectric against the fake server, then checks the stored
 * session and the IM link against a server user. Helpers sign in as a visitor, wait for the home
 * screen to be started, and confirm that the session and the IM connection match that user. Each
 * test first opens the login screen once the sign-in keys are stored. It then takes one path: the
 * visitor button, the ID/password dialog, a Facebook or Google result, or a cancelled or refused
 * result. Tests that use the dialog call existingAccount before openLogin, so the ID and password
 * are already stored.
 */
package com.weldalia.sweetmechat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config2.LoginKeysConfig;
import fakeserver.FakeServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import session.UserSession;
import testsupport.AppTest;

public class LoginActivityTest extends AppTest {

    /** The login screen once the app's start-up fetch of the cloud config (pipe 100004) has landed. */
    private static LoginActivity openLogin() {
        // Both keys must be non-empty before the activity is built, so the screen is set up after
        // the fetched config is stored.
        idleUntil(() -> !LoginKeysConfig.load().fbAppId.isEmpty() && !LoginKeysConfig.load().gpServerClientId.isEmpty());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Whether the app has started the given screen (reading the started activities up to it). */
    public static boolean opened(Class<?> screen) {
        // getNextStartedActivity removes each intent it returns. Intents before a match are
        // therefore used up, and a later call only sees activities started after the match. An
        // empty queue gives false.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component, such as implicit ones, are skipped rather than failing
            // the comparison.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    private static void idleUntilMainOpens() {
        idleUntil(() -> opened(MainActivity.class));
    }

    private static void assertSignedInAs(FakeServer.User user) {
        // The stored auth key, the ID (the server's numeric id as text) and the password must all
        // equal the server user's.
        assertEquals(user.authKey, UserSession.getSettings().getAuthKey());
        assertEquals(String.valueOf(user.id), UserSession.getUserInfoStore().getId());
        assertEquals(user.password, UserSession.getUserInfoStore().getPassword());
        AtomicReference<Object> im = new AtomicReference<>();
        // A conversation-list query serves as a probe of the IM link. Success records "connected"
        // and failure records the error code, so a failed connection shows the code in the assert
        // message.
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                im.set("connected");
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                im.set(errorCode);
            }
        }, Conversation.ConversationType.PRIVATE);
        // The callback can arrive on a later looper turn, so the test idles until one of the
        // branches has set the value.
        idleUntil(() -> im.get() != null);
        assertEquals("connected", im.get());
    }

    /** Signs in as a visitor; the screens that opened are read. */
    private static FakeServer.User visitor() {
        FakeServer.User user = signInAsVisitor();
        idleUntilMainOpens();
        return user;
    }

    /** Signs in as a visitor, then signs out locally: the ID and password stay stored for the dialog. */
    private static FakeServer.User existingAccount() {
        FakeServer.User user = visitor();
        // Both the local settings and the IM login are dropped, so the next login screen starts
        // without a session.
        UserSession.getSettings().clearAll();
        RongIMClient.getInstance().logout();
        return user;
    }

    private static void submit(LoginActivity login, String id, String password) {
        ((EditText) login.loginDialog.findViewById(R.id.et_input_id)).setText(id);
        ((EditText) login.loginDialog.findViewById(R.id.et_input_psw)).setText(password);
        // The click reads both fields as they were just set, so each call is one complete
        // submission.
        login.loginDialog.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void visitorSignInCreatesAnAccountAndOpensMain() {
        LoginActivity login = openLogin();
        assertEquals(View.VISIBLE, login.llLoginVisiter.getVisibility());
        login.llLoginVisiter.performClick();
        idleUntilMainOpens();
        assertSignedInAs(server.latestUser());
    }

    @Test
    public void idPasswordSignInOpensMain() {
        FakeServer.User user = existingAccount();
        LoginActivity login = openLogin();
        login.tvLoginIdPsw.performClick();
        // Nothing is typed: the dialog is expected to be prefilled with the ID and password stored
        // by existingAccount.
        login.loginDialog.findViewById(R.id.tv_login).performClick();
        idleUntilMainOpens();
        assertSignedInAs(user);
    }

    @Test
    public void idPasswordDialogRefusesBadInputAndTheServerAWrongPassword() {
        FakeServer.User user = existingAccount();
        LoginActivity login = openLogin();
        login.tvLoginIdPsw.performClick();
        // Each bad input is refused with its own toast, checked in order: empty ID, a non-numeric
        // ID ("12a"), then an empty password.
        submit(login, "", "secret");
        assertEquals(login.getString(R.string.id_can_not_be_null), ShadowToast.getTextOfLatestToast());
        submit(login, "12a", "secret");
        assertEquals(login.getString(R.string.id_is_invalid), ShadowToast.getTextOfLatestToast());
        submit(login, String.valueOf(user.id), "");
        assertEquals(login.getString(R.string.password_can_not_be_null), ShadowToast.getTextOfLatestToast());
        // A well-formed but wrong password passes the local checks and reaches the server, so its
        // toast arrives asynchronously.
        submit(login, String.valueOf(user.id), user.password + "x");
        idleUntil(() -> login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(opened(MainActivity.class));
        // A refused sign-in must leave no token behind.
        assertFalse(UserSession.INSTANCE.hasToken());
    }

    @Test
    public void facebookSignInFromTheMineTabBindsTheVisitorAccountAndOpensMain() {
        FakeServer.User visitor = visitor();
        LoginActivity login = openLogin();
        // With a visitor session, the visitor button is hidden and only third-party sign-in is
        // offered.
        assertEquals(View.GONE, login.llLoginVisiter.getVisibility());
        login.llLoginFacebook.performClick();
        // The Facebook button starts an activity for a result, and the test answers it with a
        // result for account "fb-7".
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, LoginManager.resultForTest("fb-7", "fb-token"));
        idleUntilMainOpens();
        // assertSame shows that no new server user was created: the visitor's own record is the
        // latest and now carries the Facebook id.
        assertSame(visitor, server.latestUser());
        assertEquals("fb-7", visitor.fb);
        assertSignedInAs(visitor);
        assertTrue(UserSession.INSTANCE.hasCredentials());
    }

    @Test
    public void googleSignInBindsTheAccountAndOpensMain() {
        LoginActivity login = openLogin();
        login.llLoginGoogle.performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, GoogleSignIn.resultForTest("g-7", "g-token"));
        idleUntilMainOpens();
        // Without a prior session the Google result binds to the latest server user, which is the
        // one signed in afterwards.
        assertEquals("g-7", server.latestUser().google);
        assertSignedInAs(server.latestUser());
        assertTrue(UserSession.INSTANCE.hasCredentials());
    }

    @Test
    public void cancelledOrRefusedThirdPartySignInShowsTheFailure() {
        FakeServer.User latest = server.latestUser();
        LoginActivity login = openLogin();
        // Cancelling is checked for both buttons. The toast is reset on each pass, so the
        // assertion reads only that button's toast.
        for (View button : new View[]{login.llLoginFacebook, login.llLoginGoogle}) {
            ShadowToast.reset();
            button.performClick();
            Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
            shadowOf(login).receiveResult(request, Activity.RESULT_CANCELED, null);
            assertEquals(login.getString(R.string.login_failed_text), ShadowToast.getTextOfLatestToast());
        }
        login.llLoginGoogle.performClick();
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        // An OK result with an empty token is sent on and refused, which gives a different toast
        // (login_failure) from the cancel case.
        shadowOf(login).receiveResult(request, Activity.RESULT_OK, GoogleSignIn.resultForTest("g-8", ""));
        idleUntil(() -> login.getString(R.string.login_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(opened(MainActivity.class));
        // A refused sign-in must not create a server user.
        assertSame(latest, server.latestUser());
    }
}
