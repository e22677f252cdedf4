package app.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes, judged from how much of the window the
 * keyboard covers (more than a fifth of the screen counts as shown).
 */
public final class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnSoftKeyboardChangeListener {
        void onKeyboardShown(int softkeyboardHeight);

        void onKeyboardHidden(int softkeyboardHeight);
    }

    private final View rootView;
    private final OnSoftKeyboardChangeListener listener;
    private boolean shown;
    private int keyboardHeight;

    private SoftKeyboardWatcher(View rootView, OnSoftKeyboardChangeListener listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    public static void attach(Activity activity, OnSoftKeyboardChangeListener listener) {
        View rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new SoftKeyboardWatcher(rootView, listener));
    }

    @Override
    public void onGlobalLayout() {
        // rootView is the decor view, its own root.
        int covered = ScreenUtils.getKeyboardHeight(rootView);
        boolean nowShown = covered > rootView.getHeight() / 5;
        if (nowShown && !shown) {
            shown = true;
            keyboardHeight = covered;
            listener.onKeyboardShown(keyboardHeight);
        } else if (!nowShown && shown) {
            shown = false;
            listener.onKeyboardHidden(keyboardHeight);
        }
    }
}
