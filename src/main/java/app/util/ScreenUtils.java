package app.util;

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
     * Height of the part of the window that the soft keyboard covers, in px (0 when it is closed).
     */
    public static int getKeyboardHeight(View rootView) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        return Math.max(rootView.getRootView().getHeight() - visible.bottom, 0);
    }
}
