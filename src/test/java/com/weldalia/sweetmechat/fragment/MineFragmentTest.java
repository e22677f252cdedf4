/*
 * Tests of the "mine" tab, fragment 3 of MainActivity: the account header, the refresh of coins
 * and VIP expiry from the server, the VIP and sign-in indicators after the screen resumes, the
 * rows that open other screens, and the dialog that shows and copies the id and password.
 * openMineTab runs the given controller through setup and clicks the tab. The first test keeps the
 * controller so it can take the activity through pause, stop, start and resume.
 * LoginActivityTest.opened checks whether a screen was started.
 */
package com.weldalia.sweetmechat.fragment;

import static com.weldalia.sweetmechat.activity.LoginActivityTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldalia.sweetmechat.R;
import com.weldalia.sweetmechat.activity.EditMyInfoActivity;
import com.weldalia.sweetmechat.activity.FeedbackActivity;
import com.weldalia.sweetmechat.activity.LoginActivity;
import com.weldalia.sweetmechat.activity.MainActivity;
import com.weldalia.sweetmechat.activity.MyWalletActivity;
import com.weldalia.sweetmechat.activity.SettingActivity;
import com.weldalia.sweetmechat.activity.VipActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import fakeserver.FakeServer;
import session.UserSession;
import testsupport.AppTest;

public class MineFragmentTest extends AppTest {

    /**
     * Takes the controller rather than an activity so the caller can drive the lifecycle
     * afterwards.
     */
    private static MineFragment openMineTab(ActivityController<MainActivity> controller) {
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.tv_tab_mine).performClick();
        return (MineFragment) main.fragments[3];
    }

    @Test
    public void mineTabShowsTheAccountRefreshesCoinsAndVipAndOpensEachRow() {
        FakeServer.User user = signInAsVisitor();
        // The server's coins and VIP expiry are changed after sign-in, so the session can only
        // learn them through the tab's refresh.
        user.coins = 120;
        user.vipExpire = System.currentTimeMillis() + 86_400_000L;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MineFragment mine = openMineTab(controller);
        assertEquals(user.nickName, mine.tvName.getText().toString());
        assertEquals("ID " + user.id, mine.tvId.getText().toString());
        // Right after opening, the VIP icon is hidden and the sign-in entry shown.
        assertEquals(View.GONE, mine.ivIsVip.getVisibility());
        assertEquals(View.VISIBLE, mine.tvSignIn.getVisibility());
        idleUntil(() -> UserSession.getSettings().getCoin() == 120);
        // The refresh copies the server's expiry into the session unchanged.
        assertEquals(user.vipExpire, UserSession.getSettings().getVipExpireTime());
        UserSession.getSettings().setExtra("fb-7");
        // The screen is resumed again, so the tab redraws from the refreshed session.
        controller.pause().stop().start().resume();
        assertEquals(View.VISIBLE, mine.ivIsVip.getVisibility());
        assertEquals(View.GONE, mine.tvSignIn.getVisibility());

        View[] rows = {mine.ivPhoto, mine.ivEdit, mine.rlMyWallet, mine.rlFeedback, mine.rlVip, mine.rlSetting, mine.tvSignIn};
        // Paired by index with the views above; both the photo and the edit icon open
        // EditMyInfoActivity, and the sign-in entry opens LoginActivity.
        Class<?>[] screens = {EditMyInfoActivity.class, EditMyInfoActivity.class, MyWalletActivity.class,
                FeedbackActivity.class, VipActivity.class, SettingActivity.class, LoginActivity.class};
        for (int i = 0; i < rows.length; i++) {
            rows[i].performClick();
            // The screen's simple name is the failure message, so a failing pair can be
            // identified.
            assertTrue(screens[i].getSimpleName(), opened(screens[i]));
        }
    }

    @Test
    public void idPasswordDialogCopiesBothValues() {
        FakeServer.User user = signInAsVisitor();
        MineFragment mine = openMineTab(Robolectric.buildActivity(MainActivity.class));
        // Clicking the id text opens the dialog with the id and password.
        mine.tvId.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.valueOf(user.id), ((TextView) dialog.findViewById(R.id.tv_id)).getText().toString());
        assertEquals(user.password, ((TextView) dialog.findViewById(R.id.tv_psw)).getText().toString());
        // Taken from the fragment's activity, so the copies below are read from the same
        // clipboard.
        ClipboardManager clipboard = (ClipboardManager) mine.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        dialog.findViewById(R.id.tv_copy_id).performClick();
        assertEquals(String.valueOf(user.id), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Each copy replaces the primary clip, so the password check reads only the second copy.
        dialog.findViewById(R.id.tv_copy_psw).performClick();
        assertEquals(user.password, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
