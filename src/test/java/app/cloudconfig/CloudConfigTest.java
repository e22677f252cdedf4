/*
 * Checks when CloudConfig fetches the remote config again. It does this by editing the cached
 * entry and the last-fetch time through PrefsHolder, then reading fbAppId back.
 */
package app.cloudconfig;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.config2.LoginKeysConfig;
import app.prefs.PrefsHolder;
import testsupport.AppTest;

public class CloudConfigTest extends AppTest {

    private static String fbAppId() {
        return LoginKeysConfig.load().fbAppId;
    }

    /** Fetched at start; kept for the server's interval; fetched again after a sign-in or a clock set back. */
    @Test
    public void pipesAreRefetchedOnlyOnceTheirIntervalHasPassedOrOnSignIn() throws Exception {
        idleUntil(() -> fbAppId().equals("100000000000001"));
        assertEquals(10800, PrefsHolder.INSTANCE.getPrefs().getDuration());

        // The cached entry is overwritten and the last fetch is set 10,000 s back, under the 10800
        // interval, so refresh must keep "kept".
        PrefsHolder.INSTANCE.getPrefs().putString("100004", "{\"fb_app_id\":\"kept\"}");
        PrefsHolder.INSTANCE.getPrefs().setLastTime(System.currentTimeMillis() - 10_000_000);
        CloudConfig.refresh();
        // The sleep gives any background fetch time to start before the idle check runs.
        Thread.sleep(1000);
        idleUntil(() -> true);
        assertEquals("kept", fbAppId());

        signInAsVisitor();
        idleUntil(() -> fbAppId().equals("100000000000001"));

        PrefsHolder.INSTANCE.getPrefs().putString("100004", "{}");
        // A last-fetch time a minute in the future, as after the clock is set back, must force a
        // fetch even though the interval has not passed.
        PrefsHolder.INSTANCE.getPrefs().setLastTime(System.currentTimeMillis() + 60_000);
        CloudConfig.refresh();
        idleUntil(() -> fbAppId().equals("100000000000001"));
    }
}
