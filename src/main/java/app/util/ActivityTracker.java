/*
 * Tracks every activity through application lifecycle callbacks so other code can ask whether the
 * app is in the foreground, which activity is resumed, and how many activities exist.
 * registerLifecycleCallbacks feeds all the static state: the created list and count, the started
 * count, and the weak resumed reference. Foreground changes are derived from the started count
 * crossing between 0 and 1, and each change is pushed to the registered ForegroundListener
 * objects. Nothing is counted until registerLifecycleCallbacks has run, and each extra call adds
 * another callback, so every event would then be counted once more.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weldalia.sweetmechat.application.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {

    /**
     * Weak, so the tracker does not keep a resumed activity alive after the system drops it.
     */
    public static WeakReference<Activity> resumedActivity;
    /**
     * Activities between onStart and onStop; any value above 0 means some activity is visible.
     */
    public static int startedCount;
    public static int createdCount;
    public static List<ForegroundListener> foregroundListeners = new ArrayList();
    public static List<Activity> activities = new ArrayList();

    public static List getActivities() {
        return activities;
    }

    /**
     * Post-increment, so the value returned is the count before the change (0 for the first
     * activity), and the same holds for the decrement below.
     */
    public static int incrementCreatedCount() {
        return createdCount++;
    }

    public static int decrementCreatedCount() {
        return createdCount--;
    }

    /**
     * Should be called when an activity is started.
     */
    public static void activityStarted() {
        incrementStarted();
    }

    /**
     * Should be called when an activity is stopped.
     */
    public static void activityStopped() {
        decrementStarted();
    }

    @androidx.annotation.Nullable
    public static Activity getCurrentActivity() {
        // Null both when no activity is resumed and when the referenced activity has been garbage
        // collected.
        return resumedActivity != null ? resumedActivity.get() : null;
    }

    public static void decrementStarted() {
        --startedCount;
        // Only the step from 1 to 0 reports background; for example, when activity A opens B, B
        // starts (2) before A stops (1), so no change is reported.
        if (startedCount == 0) {
            notifyForegroundChanged(false);
        }
    }

    public static void finishAll() {
        // finish() only asks for teardown; removal from the list happens later in
        // onActivityDestroyed, so the list does not shrink during this loop.
        for (int i = 0; i < activities.size(); i++) {
            Activity activity = activities.get(i);
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void incrementStarted() {
        ++startedCount;
        // Only the step from 0 to 1 reports foreground, so later starts while already visible stay
        // silent.
        if (startedCount == 1) {
            notifyForegroundChanged(true);
        }
    }

    /**
     * Registers callbacks to know when the app goes to foreground or background.
     */
    public static void registerLifecycleCallbacks() {
        MyApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.getActivities().add(activity);
                logLifecycle("onActivityCreated", activity);
                incrementCreatedCount();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                logLifecycle("onActivityDestroyed", activity);
                decrementCreatedCount();
                getActivities().remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                logLifecycle("onActivityPaused", activity);
                // Clears the reference only when the paused activity is the one recorded, so
                // pausing an older activity cannot wipe out a newer resumed one.
                if (resumedActivity != null && activity.equals(resumedActivity.get())) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                logLifecycle("onActivityResumed", activity);
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                logLifecycle("onActivitySaveInstanceState", activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                activityStarted();
                logLifecycle("onActivityStarted", activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStopped();
                logLifecycle("onActivityStopped", activity);
            }
        });
    }

    /**
     * 是否当前app处于前台
     */
    public static boolean isInForeground() {
        return startedCount > 0;
    }

    /**
     * 返回true 表示当前app只有这个页面
     */
    public static boolean hasSingleActivity() {
        // True only when exactly one activity sits between onCreate and onDestroy.
        return createdCount == 1;
    }

    public static void logLifecycle(String msg, Activity activity) {
        writeLog(msg, activity);
    }

    public static void writeLog(String method, Activity activity) {
    }

    /**
     * @param foreground 是否是在前台
     */
    public static void notifyForegroundChanged(boolean foreground) {
        // Listeners are called in registration order, and null entries are skipped.
        for (ForegroundListener listener : foregroundListeners) {
            if (listener != null) {
                listener.onForegroundChanged(foreground);
            }
        }
    }

    public static void addForegroundListener(ForegroundListener listener) {
        // Null is ignored, and the contains check keeps each listener once by equals, so a
        // repeated add does not cause duplicate notifications.
        if (listener == null) {
            return;
        }
        // 只添加没有添加过的
        if (foregroundListeners.contains(listener)) {
            return;
        }
        foregroundListeners.add(listener);

    }

    public static void removeForegroundListener(ForegroundListener listener) {
        // Removing a listener that was never added does nothing.
        if (foregroundListeners.contains(listener)) {
            foregroundListeners.remove(listener);
        }
    }


    public interface ForegroundListener {
        void onForegroundChanged(boolean foreground);
    }
}
