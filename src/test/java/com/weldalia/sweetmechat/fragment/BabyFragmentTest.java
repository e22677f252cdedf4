/*
 * Tests of the home grid, fragment 0 of MainActivity: row contents, opening a profile, pull to
 * refresh, the no-data image, the 60-second rule for reselecting the tab, and answers that arrive
 * after the view is gone. pullToRefresh, answerAfterViewDestroyed and hosts are static so
 * NearbyFragmentTest reuses them. hosts reaches into FakeServer's private host map; tests that
 * change it either restore its entries or restart the server in a finally block, because the
 * server is shared with later tests.
 */
package com.weldalia.sweetmechat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.BabyInfoActivity;
import com.weldalia.sweetmechat.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import fakeserver.FakeServer;
import testsupport.AppTest;

public class BabyFragmentTest extends AppTest {

    private BabyFragment openHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first load has ended so the grid rows are bound.
        BabyFragment home = (BabyFragment) main.fragments[0];
        idleUntil(() -> !home.srl.isRefreshing());
        return home;
    }

    @Test
    public void gridShowsHostsAndOpensProfile() throws Exception {
        BabyFragment home = openHome();
        FakeServer.Host anna = server.host(10001);
        View row = home.rvBabys.getLayoutManager().findViewByPosition(0);
        // The name line is nickname, " , ", then age.
        assertEquals(anna.nickName + " , " + anna.age, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(anna.country, ((TextView) row.findViewById(R.id.tv_country)).getText().toString());
        TextView status = row.findViewById(R.id.tv_status);
        assertEquals("Online", status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, home.ivNoData.getVisibility());

        row.performClick();
        Intent next = shadowOf(home.getActivity()).getNextStartedActivity();
        // Clicking a row opens BabyInfoActivity with the host id as the string extra "userId".
        assertEquals(BabyInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("userId"));

        // pull to refresh loads again
        home.srl.setRefreshing(false);
        // Refreshing was cleared just before, so the next assertion shows that the listener itself
        // turned it on.
        pullToRefresh(home.srl);
        assertTrue(home.srl.isRefreshing());
        idleUntil(() -> !home.srl.isRefreshing());

        // a record without a status: no label, not the recycled row's "Online"
        home.babys.get(0).setStatus(null);
        // Rebinding reuses the first row's holder, which still shows "Online"; the check below
        // shows that binding hides the label when the status is null.
        home.adapter.notifyDataSetChanged();
        idleUntil(() -> !home.rvBabys.hasPendingAdapterUpdates());
        View unknown = home.rvBabys.getLayoutManager().findViewByPosition(0);
        assertEquals(View.GONE, unknown.findViewById(R.id.tv_status).getVisibility());
    }

    /** What a pull gesture does once it is let go past the threshold. */
    static void pullToRefresh(SwipeRefreshLayout srl) throws Exception {
        // Calls the private mListener directly, which skips touch handling; if the library renames
        // that field, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
    }

    /**
     * Pulls a refresh on the tab, then destroys its view (the tab detached, its activity still up)
     * before the answer lands; returns once the answer has moved progress. The tab is attached
     * again first if it was not.
     */
    static void answerAfterViewDestroyed(Fragment tab, Supplier<SwipeRefreshLayout> srl, LongSupplier progress) throws Exception {
        FragmentManager fm = tab.getParentFragmentManager();
        // commitNow runs synchronously, so the view and its refresh layout exist before the wait
        // below.
        fm.beginTransaction().attach(tab).commitNow();
        idleUntil(() -> !srl.get().isRefreshing());
        // Progress is lastRefreshTime for a successful answer or the toast count for a failed one;
        // the helper returns once it differs from this value.
        long before = progress.getAsLong();
        pullToRefresh(srl.get());
        // Detaching destroys the fragment's view while the fragment and activity stay, so the
        // pending answer lands with no view to update.
        fm.beginTransaction().detach(tab).commitNow();
        idleUntil(() -> progress.getAsLong() != before);
    }

    @SuppressWarnings("unchecked")
    static Map<Object, Object> hosts() throws Exception {
        Field field = FakeServer.class.getDeclaredField("hosts");
        field.setAccessible(true);
        // Returns the server's live map, so clearing it empties every later host list.
        return (Map<Object, Object>) field.get(server);
    }

    /** An empty list and no server, each answered after the grid's view is gone. */
    @Test
    public void answersAfterViewDestroyed() throws Exception {
        BabyFragment home = openHome();
        try {
            // Cleared first so the first answer is an empty list.
            hosts().clear();
            answerAfterViewDestroyed(home, () -> home.srl, () -> home.lastRefreshTime);
            // With the server stopped the load fails, and progress is counted by toasts instead of
            // refresh time.
            server.stop();
            answerAfterViewDestroyed(home, () -> home.srl, ShadowToast::shownToastCount);
        } finally {
            server.stop();
            server = FakeServer.start(); // the hosts of data.json again
        }
    }

    /** The grid and the nearby list without hosts (the messages tab: MessagesFragmentTest). */
    @Test
    public void emptyListsShowNoDataImage() throws Exception {
        Map<Object, Object> hosts = hosts();
        // Copied before clearing so the finally block can put back the same entries in the same
        // order.
        Map<Object, Object> saved = new LinkedHashMap<>(hosts);
        hosts.clear();
        try {
            BabyFragment home = openHome();
            assertEquals(View.VISIBLE, home.ivNoData.getVisibility());
            assertEquals(View.GONE, home.rvBabys.getVisibility());
            home.getActivity().findViewById(R.id.tv_tab_nearby).performClick();
            NearbyFragment nearby = (NearbyFragment) ((MainActivity) home.getActivity()).fragments[1];
            // The nearby tab loads when it is selected; lastRefreshTime becomes nonzero once its
            // empty answer lands.
            idleUntil(() -> nearby.lastRefreshTime != 0);
            assertEquals(View.VISIBLE, nearby.ivNoData.getVisibility());
            assertEquals(View.GONE, nearby.rvNearby.getVisibility());
        } finally {
            hosts.putAll(saved);
        }
    }

    /** Re-selecting tab 0 reloads only once a load has succeeded at least 60 s before. */
    @Test
    public void reselectReloadsAfterSixtySeconds() {
        BabyFragment home = openHome();
        // The first load has just finished, far less than 60 s ago, so reselecting does not
        // reload.
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(0));
        assertFalse(home.srl.isRefreshing());
        // 59 s is still under the limit.
        home.lastRefreshTime = System.currentTimeMillis() - 59_000;
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(0));
        assertFalse(home.srl.isRefreshing());
        // Zero counts as no successful load, and that also blocks a reload.
        home.lastRefreshTime = 0;
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(0));
        assertFalse(home.srl.isRefreshing());
        home.lastRefreshTime = System.currentTimeMillis() - 60_000;
        // Exactly 60 s ago, but an event for tab 1 leaves tab 0 alone.
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(1));
        assertFalse(home.srl.isRefreshing());
        EventBus.getDefault().post(new MainActivity.TabSelectEvent(0));
        // Tab 0 at 60 s starts a refresh.
        assertTrue(home.srl.isRefreshing());
        idleUntil(() -> !home.srl.isRefreshing());
        // The new load stamps lastRefreshTime with the current time, checked to within 10 s.
        assertTrue(System.currentTimeMillis() - home.lastRefreshTime < 10_000);
    }
}
