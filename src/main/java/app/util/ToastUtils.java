package app.util;

import androidx.annotation.StringRes;

import com.weldalia.sweetmechat.application.MyApplication;

/**
 * Show app toast.
 */
public class ToastUtils {

    /**
     * Show app toast.
     * @param toast toast content
     */
    public static void showToast(String toast) {
        CustomToast.createToast(MyApplication.getAppContext(), toast).show();
    }

    /**
     * Show app toast.
     * @param resId toast content
     */
    public static void showToastRes(@StringRes int resId){
        CustomToast.createToast(MyApplication.getAppContext(), resId).show();
    }
}
