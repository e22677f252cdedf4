/*
 * Checks that About opens from the settings screen and that signing out ends the session on both
 * sides. The server clears the auth key, the local token and login flag are cleared, the login
 * screen is started, and the settings screen finishes.
 */
package com.weldalia.sweetmechat.activity;

import static com.weldalia.sweetmechat.activity.LoginActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldalia.sweetmechat.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;

public class SettingActivityTest extends AppTest {

    @Test
    public void aboutOpensAndSignOutEndsTheSessionOnTheServer() {
        FakeServer.User user = signInAsVisitor();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.rlAbout.performClick();
        // opened consumes the About start, so the later check only sees activities started by the
        // sign-out.
        assertTrue(opened(AboutActivity.class));
        settings.findViewById(R.id.tv_sign_out).performClick();
        idleUntil(() -> opened(LoginActivity.class));
        assertEquals("", user.authKey);
        assertFalse(UserSession.INSTANCE.hasToken());
        assertFalse(UserSession.isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
