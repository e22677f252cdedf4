/*
 * Checks a request made while the test server is stopped. It expects a toast with the exception's
 * simple class name, then the home list's no-data view with refreshing ended.
 */
package app.api;

import static org.junit.Assert.assertFalse;

import android.view.View;

import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.fragment.BabyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class NetCallbackTest extends AppTest {

    /** A request that can't reach the server: the transport error toast, then the screen's network-error branch. */
    @Test
    public void unreachableServerEndsInTheNetworkErrorBranch() {
        // Signing in first makes MainActivity start with a session and request the home list.
        signInAsVisitor();
        server.stop();
        // Index 0 holds the tab-0 fragment, which is a BabyFragment.
        BabyFragment home = (BabyFragment) Robolectric.buildActivity(MainActivity.class).setup().get().fragments[0];
        idleUntil(() -> "ConnectException".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil(() -> home.ivNoData.getVisibility() == View.VISIBLE);
        // Refreshing must also be cleared in the network-error branch, or the spinner would stay.
        assertFalse(home.srl.isRefreshing());
    }
}
