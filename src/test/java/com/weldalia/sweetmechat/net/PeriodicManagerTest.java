/*
 * Runs the heartbeat worker by hand against the fake server and checks what its runs leave behind:
 * the unique work is enqueued on start and cancelled on logout, a run marks the user online and
 * stores a last-check time, a later run the same day sends a heartbeat without moving that time,
 * and with the auth key emptied no heartbeat is sent.
 */
package com.weldalia.sweetmechat.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;

/** The heartbeat work (PeriodicManager.HeartWorker). */
public class PeriodicManagerTest extends AppTest {
    /**
     * Workers built by runHeartWorker, kept so that stopTimers can cancel each one's timer after
     * the test.
     */
    private final List<PeriodicManager.HeartWorker> workers = new ArrayList<>();

    /** One run of the work, as WorkManager starts it each period (its first tick is at once). */
    private void runHeartWorker() {
        // Bare parameters for building the worker outside WorkManager: a random id, empty input
        // and no tags, with the rest zero or null.
        WorkerParameters parameters = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                null, 0, 0, null, null, null, null, null);
        PeriodicManager.HeartWorker worker = new PeriodicManager.HeartWorker(RuntimeEnvironment.getApplication(), parameters);
        workers.add(worker);
        worker.doWork();
    }

    private static WorkInfo.State heartWork() {
        try {
            return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                    .getWorkInfosForUniqueWork("HeartWorker").get().get(0).getState();
        } catch (Exception e) {
            // Also reached when no work of that name exists, since get(0) on an empty list throws.
            throw new AssertionError(e);
        }
    }

    @After
    public void stopTimers() {
        for (PeriodicManager.HeartWorker worker : workers) {
            worker.timer.cancel();
        }
    }

    @Test
    public void heartbeatWhileSignedInUntilLogout() {
        FakeServer.User me = signInAsVisitor();
        // Set offline first, so the "online" checked below can only come from the run.
        me.status = "offline";
        PeriodicManager.getInstance().startHeartWorker();
        assertEquals(WorkInfo.State.ENQUEUED, heartWork());
        runHeartWorker();
        // The run's reply is handled on the main looper, so the looper is idled until a last-check
        // time is stored.
        idleUntil(() -> UserSession.getSettings().getLastCheck() > 0);
        assertEquals("online", me.status);

        UserSession.INSTANCE.logout();
        idleUntil(() -> heartWork() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void onlyTheFirstOfTheDayIsFlaggedAndNoneGoesWithoutAToken() throws Exception {
        FakeServer.User me = signInAsVisitor();
        // 86,400,000 ms is 24 hours, so the next run is the first of a new day.
        UserSession.getSettings().setLastCheck(System.currentTimeMillis() - 86_400_000L);
        runHeartWorker();
        idleUntil(() -> UserSession.getSettings().getLastCheck() > System.currentTimeMillis() - 60_000);

        long firstToday = UserSession.getSettings().getLastCheck();
        me.lastHeart = 0;
        runHeartWorker();
        idleUntil(() -> me.lastHeart > 0);
        // Leaves time for a late write of the last-check time to be posted before the looper is
        // idled and the value compared.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstToday, UserSession.getSettings().getLastCheck());

        UserSession.getSettings().setAuthKey("");
        me.lastHeart = 0;
        runHeartWorker();
        Thread.sleep(500);
        assertEquals(0, me.lastHeart);

        // ticks without a token still count, so the timer ends with the period
        PeriodicManager.HeartWorker loggedOut = workers.get(workers.size() - 1);
        // i runs from 0 to maxRuns, so there are maxRuns + 1 ticks: with maxRuns 3, four.
        for (int i = 0; i <= loggedOut.maxRuns; i++) {
            PeriodicManager.HeartWorker.tick(loggedOut);
        }
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, which
        // shows that the ticks ended it.
        assertThrows(IllegalStateException.class, () -> loggedOut.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
