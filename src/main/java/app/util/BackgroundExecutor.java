package app.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Runs work off the main thread (execute, schedule) and posts results back to it (post).
 */
public final class BackgroundExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Function0<Unit> action) {
        EXECUTOR.execute(action::invoke);
    }

    public static void schedule(Function0<Unit> action) {
        execute(action);
    }

    public static boolean post(Function0<Unit> action) {
        return MAIN.post(action::invoke);
    }
}
