/*
 * Provides a base fragment that inflates the layout named by the subclass. Once the view exists,
 * it calls initViews, then readArguments with the host activity's intent, then initData, in that
 * order. Views fetched through findView with click binding report to onClick, which forwards the
 * view and its id to onViewClicked. A single loading dialog is tracked in loadingDialog and
 * lastShowTime. A dismiss that comes too soon after showing is delayed on the shared handler,
 * which is cleared in onDestroy.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.payment.dialog.LoadingDialogFragment;
import app.util.ToastUtils;

/**
 * BaseFragment
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Runs the delayed dialog dismissals. Clearing it on destroy stops those runnables from
     * touching a dead fragment.
     */
    public Handler handler = new Handler();

    //////////////////////////////////////////////////////
    // Fragment

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        if (layoutId <= 0) {
            // The default Fragment implementation gives no view, so onViewCreated, and with it
            // initViews, readArguments and initData, is never called.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //防止内存泄露
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Here getView() returns the inflated layout, so initViews can use findView(int).
        initViews();
        Activity activity = getActivity();
        // readArguments receives the activity's intent, not the fragment's own arguments Bundle.
        Intent intent = activity.getIntent();
        readArguments(savedInstanceState, intent);
        // initData runs last, so it can rely on views and on values read in readArguments.
        initData();
    }

    //////////////////////////////////////////////////////

    public LoadingDialogFragment loadingDialog;
    /**
     * Holds the time of the last showLoading that opened a dialog, in milliseconds. dismissLoading
     * compares against it.
     */
    public long lastShowTime;

    public void showToast(String message) {
        ToastUtils.showToast(message);
    }

    public void showToast(int stringId) {
        showToast(getString(stringId));
    }

    public void showLoading(int stringId) {
        showLoading(getString(stringId));
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return findView(id, false);
    }

    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public <T extends View> T findView(int id, boolean bindClickListener) {
        // getView is only set once onCreateView has returned a view, so this works from initViews
        // onward.
        View view = getView().findViewById(id);
        if (bindClickListener) {
            // The fragment becomes the listener, so a click on this view reaches onViewClicked.
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    @SuppressWarnings({"unchecked", "UnusedReturnValue"})
    public <T extends View> T findView(View parentView, int id, boolean bindClickListener) {
        View view = parentView.findViewById(id);
        if (bindClickListener) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    public void showLoading(String message) {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;

        LoadingDialogFragment loadingFragment = loadingDialog;
        // No dialog means show. A tracked dialog fragment whose dialog exists is shown again only
        // when that dialog is hidden. A tracked fragment without a dialog yet counts as showing,
        // so no second dialog is stacked on it.
        boolean canShow = loadingFragment == null;
        if (loadingFragment != null && loadingFragment.getDialog() != null) {
            canShow = !loadingFragment.getDialog().isShowing();
        }
        if (canShow) {
            lastShowTime = System.currentTimeMillis();
            loadingFragment = new LoadingDialogFragment();
            loadingDialog = loadingFragment;
            loadingFragment.setMessage(message);
            loadingFragment.show(fragmentManager, "loading_dialog");
        }
    }

    public void dismissLoading() {
        dismissLoading(null);
    }

    public void dismissLoading(final Runnable callback) {
        // Without a loading dialog, nothing happens and the callback is not run. A dialog fragment
        // whose dialog is not created yet is dismissed as well.
        if (loadingDialog != null) {
            // A dismiss that arrives less than 500 ms after showing is held back by 1000 ms. For
            // example, shown at t=0 and dismissed at t=200, the dialog closes at t=1200. On this
            // path the callback runs before the dialog closes; on the immediate path it runs
            // after.
            if (System.currentTimeMillis() - lastShowTime < 500) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.run();
                        }
                        // Checked again because another dismiss may already have cleared the field
                        // during the delay. The state-loss variant is used because the state may
                        // have been saved by the time the runnable runs.
                        if (loadingDialog != null) {
                            loadingDialog.dismissAllowingStateLoss();
                            loadingDialog = null;
                        }
                    }
                }, 1000);
            } else {
                loadingDialog.dismiss();
                loadingDialog = null;
                if (callback != null) {
                    callback.run();
                }
            }
        }
    }

    //////////////////////////////////////////////////////
    // Template

    public abstract int getLayoutResId();

    /**
     * Called after initViews and before initData, with the saved state, which is null on a first
     * creation.
     */
    public abstract void readArguments(Bundle savedInstanceState, Intent intent);

    public void initViews() {

    }

    public void initData() {

    }

    public void onViewClicked(View v, int id) {

    }

    @Override
    public void onClick(View v) {
        // Forwards the view id, so subclasses can branch on it without calling getId themselves.
        onViewClicked(v, v.getId());
    }
}
