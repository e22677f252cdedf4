package app.payment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.candyme.talk.R;
import com.weldalia.sweetmechat.adpter.PayListAdapter;

import app.model.RechargeProduct;
import app.util.DateUtils;
import session.UserSession;

/**
 * New-user offer of one product: its coins, its price, the time left until the new-user deadline
 * (UserSession.getSettingsStore().getNewUserEndTime()) and a pay button that hands the product to
 * the listener. show() builds the dialog, showDialog() puts it on screen; it closes itself once the
 * deadline has passed.
 */
public class NewUserRechargeDialog {

    public interface OnPayClickListener {
        void onPay(RechargeProduct product);
    }

    public Activity activity;
    public RechargeProduct product;
    public AlertDialog dialog;
    public TextView tvPrice, tvCutDownTime;
    public OnPayClickListener onPayClickListener;
    /** The dialog ticks its countdown itself; otherwise the host calls updateCountDown() each second. */
    public boolean selfCountDown;
    /** Closing the offer closes the host screen too. */
    public boolean finishOnClose;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateCountDown();
            if (isShowing()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public void show(RechargeProduct product, Activity activity, boolean selfCountDown, boolean finishOnClose) {
        this.product = product;
        this.activity = activity;
        this.selfCountDown = selfCountDown;
        this.finishOnClose = finishOnClose;
        View view = View.inflate(activity, R.layout.dialog_new_user_recharge, null);
        // The product cell is bound as the wallet grid binds its cells.
        PayListAdapter.ViewHolder cell = new PayListAdapter.ViewHolder(view);
        cell.bind(product);
        tvPrice = cell.tvPrice;
        tvCutDownTime = view.findViewById(R.id.tv_cut_down_time);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dismissDialog());
        view.findViewById(R.id.btn_pay).setOnClickListener(v -> {
            if (onPayClickListener != null) {
                onPayClickListener.onPay(this.product);
            }
        });
        dialog = new AlertDialog.Builder(activity).setView(view).create();
        dialog.setOnCancelListener(d -> dismissDialog());
        updateCountDown();
    }

    public void setOnPayClickListener(OnPayClickListener onPayClickListener) {
        this.onPayClickListener = onPayClickListener;
    }

    public void setPrice(String price) {
        tvPrice.setText(price);
    }

    public void showDialog() {
        if (dialog == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dialog.show();
        handler.removeCallbacks(tick);
        if (selfCountDown) {
            handler.post(tick);
        } else {
            updateCountDown();
        }
    }

    /**
     * Shows the time left as a clock; once none is left the dialog goes away.
     */
    public void updateCountDown() {
        long left = UserSession.getSettingsStore().getNewUserEndTime() - System.currentTimeMillis();
        tvCutDownTime.setText(DateUtils.formatClockDuration(Math.max(left, 0) / 1000));
        if (left <= 0) {
            hide();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Hides the dialog and stops its countdown; the host stays.
     */
    public void hide() {
        handler.removeCallbacks(tick);
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the offer (close icon, back key, or after a payment) and, when asked for in show(), the
     * host screen with it.
     */
    public void dismissDialog() {
        hide();
        if (finishOnClose && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
