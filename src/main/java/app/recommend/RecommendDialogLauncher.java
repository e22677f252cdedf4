/*
 * Shows the new-user recommendation dialog, without listeners, only when UserSession reports a
 * first launch; in any other case showNone does nothing.
 */
package app.recommend;

import androidx.fragment.app.FragmentActivity;

import app.recommend.dialog.NewUserRecommendDialog;

import session.UserSession;

public class RecommendDialogLauncher {

    public static void showDialog(FragmentActivity activity) {
        // tryShow's boolean result is dropped here.
        NewUserRecommendDialog.tryShow(activity, null, null);
    }

    public static void showNone(FragmentActivity activity) {
        // do nothing
    }

    public static void showIfEligible(FragmentActivity activity) {
        if (UserSession.isFirstLaunch()) {
            showDialog(activity);
        } else {
            showNone(activity);
        }
    }
}
