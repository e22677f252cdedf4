package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.LoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.prefs.PrefsHolder;

import fakeserver.FakeServer;
import session.UserSession;

/**
 * Base of the app's Robolectric tests: the server replacement, started once per test JVM before the
 * app's first request (each test class runs in its own JVM, see the pom); a wait that runs the main
 * looper until the app has handled the server's replies; a visitor sign-in through the login screen;
 * and, after each test, the session cleared and the screens left open unsubscribed from the EventBus,
 * so that one test's stored user and screens don't reach into the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static FakeServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = FakeServer.start();
        }
    }

    /**
     * Waits for the cloud-config fetch that MyApplication starts: it builds the app's HTTP client on a
     * background thread, which must not outlive the test that started it.
     */
    @Before
    public void waitForStartUpFetch() {
        idleUntil(() -> PrefsHolder.INSTANCE.getPrefs().getLastTime() > 0);
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("condition not reached in 30 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Signs in as a new visitor with the login screen's visitor button; returns the server's account. */
    protected static FakeServer.User signInAsVisitor() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_login_visiter).performClick();
        idleUntil(() -> UserSession.INSTANCE.hasToken() && UserSession.isLoggedIn());
        return server.latestUser();
    }

    @After
    @SuppressWarnings("unchecked")
    public void clearAppState() throws Exception {
        UserSession.getSettings().clearAll();
        EventBus bus = EventBus.getDefault();
        Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((Map<Object, ?>) subscribers.get(bus)).keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof Fragment || subscriber instanceof Dialog) {
                bus.unregister(subscriber);
            }
        }
    }
}
