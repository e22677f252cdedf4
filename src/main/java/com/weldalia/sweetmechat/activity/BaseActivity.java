/*
 * Provides the common base for the app's screens. Each instance registers with the default
 * EventBus in onCreate and unregisters in onDestroy, so a posted LogoutEvent or
 * ActivityFinishEvent finishes every live subclass on the main thread. logout() uses this to close
 * all open screens before opening the login screen. The loading dialog is shared state between
 * showLoading and dismissLoading: showLoading records when the dialog was shown, and
 * dismissLoading keeps a freshly shown dialog up a little longer before closing it.
 */
package com.weldalia.sweetmechat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.weldalia.sweetmechat.R;

import app.payment.dialog.LoadingDialogFragment;
import session.UserSession;
import app.util.ActivityTracker;
import app.util.ToastUtils;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    /**
     * Holds the loading fragment currently in use, or null. dismissLoading sets it back to null,
     * so the next showLoading creates a new fragment.
     */
    public LoadingDialogFragment loadingDialog;
    public static final String LOADING_DIALOG_TAG = "loading_dialog";

    /**
     * Time in milliseconds when the current loading dialog was created. dismissLoading compares
     * against it to decide whether to close the dialog now or later.
     */
    public long startTime;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper.
     * dismissLoading uses it for delayed dismissals.
     */
    public Handler handler = new Handler();

    /**
     * Marker event with no data. Posting it finishes every BaseActivity that is registered at that
     * moment.
     */
    public static class LogoutEvent {
    }

    public static class ActivityFinishEvent {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(R.color.statusBarColor));
        // Registering here, and unregistering in onDestroy, limits event delivery to instances
        // that are between those two callbacks.
        EventBus.getDefault().register(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this call EventBus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN mode runs finish() on the UI thread, whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LogoutEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActivityFinishEvent event) {
        finish();
    }

    /**
     * Finishes the open screens, wipes the stored session, opens login and signs out of RongIM.
     * The event is posted before the login screen starts, so only activities already registered
     * are finished. The new LoginActivity registers later, in its own onCreate, and stays open.
     */
    public void logout() {
        EventBus.getDefault().post(new LogoutEvent());
        UserSession.getSettings().clearAll();
        startActivity(new Intent(this, LoginActivity.class));
        RongIMClient.getInstance().logout();
    }

    public void showLoading(String message) {
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.text_dialog_loading);
        }
        FragmentManager fm = getSupportFragmentManager();
        // A new fragment is made only when none exists, or when its dialog exists and is hidden.
        // If a fragment exists but its dialog is not created yet, getDialog() is null and this
        // call does nothing, which keeps a second dialog from being stacked on the first.
        if (loadingDialog == null || (loadingDialog.getDialog() != null &&
                !loadingDialog.getDialog().isShowing())) {
            startTime = System.currentTimeMillis();
            loadingDialog = new LoadingDialogFragment();
            loadingDialog.setMessage(message);
            // The new fragment and start time are already stored at this point, even when the
            // activity is gone and the dialog is never shown.
            if (BaseActivity.isActivityDead(this)) {
                return;
            }
            loadingDialog.show(fm, LOADING_DIALOG_TAG);
        }
    }

    /**
     * @param message strings.xml id
     */
    public void showToast(@StringRes int message) {
        ToastUtils.showToast(getString(message));
    }

    /**
     * @param message show message
     */
    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    /**
     * @param message strings.xml id
     */
    public void showLoading(int message) {
        showLoading(getString(message));
    }

    public void dismissLoading() {
        dismissLoading(null);
    }

    /**
     * If the dialog has been up for less than 500 ms, both the close and the callback wait a full
     * 500 ms. For example, shown at t=0 and dismissed at t=200, it closes at t=700. Otherwise it
     * closes at once and the callback runs afterwards. When no dialog exists, or the activity is
     * dead, the callback is not run at all.
     */
    public void dismissLoading(final Runnable callback) {
        if (BaseActivity.isActivityDead(this)) {
            return;
        }
        // A dialog fragment whose dialog is not created yet is dismissed as well.
        if (loadingDialog != null) {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 500) {
                if (BaseActivity.isActivityDead(this)) {
                    return;
                }
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // In the delayed path the callback runs first, even if the activity has
                        // died during the wait. Only the dismissal is skipped in that case.
                        if (callback != null) {
                            callback.run();
                        }
                        if (loadingDialog != null) {
                            try {
                                if (BaseActivity.isActivityDead(BaseActivity.this)) {
                                    return;
                                }
                                // Allowing state loss keeps the dismissal from throwing if it
                                // happens after the activity's state has been saved.
                                loadingDialog.dismissAllowingStateLoss();
                                loadingDialog = null;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                loadingDialog = null;
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    /**
     * Counts an activity as dead if it is null or finishing. On API 17 and later it also counts if
     * it is destroyed, since isDestroyed exists only from that level.
     */
    public static boolean isActivityDead(Activity activity) {
        return activity == null || activity.isFinishing() ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        activity.isDestroyed());
    }

    /**
     * The dialog is built on whatever activity ActivityTracker reports as current, which may not
     * be this one. It only inflates the layout and attaches no listeners here.
     */
    public void showSelectPhotoDialog() {
        Activity curActivity = ActivityTracker.getCurrentActivity();
        if (curActivity == null || curActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(curActivity);
        View view = View.inflate(curActivity, R.layout.dialog_select_photo, null);
        builder.setView(view);
        builder.create().show();
    }
}
