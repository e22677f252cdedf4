/*
 * Groups two dialog callbacks: a no-argument dismiss hook and a show hook.
 */
package app.util;

import android.content.DialogInterface;

public class DialogCallbacks {

    public interface OnDismissListener {

        void onDismiss();
    }

    public interface OnShowListener {

        void onShow(DialogInterface dialog);
    }
}
