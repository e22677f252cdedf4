package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;

/**
 * Screen measures.
 */
public final class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the part of the window that the soft keyboard covers, in dp (0 when it is closed).
     */
    public static int getKeyboardHeightDp(Activity activity, View rootView) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int covered = rootView.getRootView().getHeight() - visible.bottom;
        return DensityUtils.pxToDp(activity, Math.max(covered, 0));
    }
}
