/*
 * Builds short-duration toasts from text or a string resource; callers must call show() on the
 * returned Toast themselves.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's short toasts.
 */
public final class CustomToast {

    public static Toast createToast(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast createToast(Context context, int resId) {
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }
}
