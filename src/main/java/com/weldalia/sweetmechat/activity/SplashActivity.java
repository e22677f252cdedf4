package com.weldalia.sweetmechat.activity;

import android.content.Intent;
import android.os.Bundle;

import app.im.IMHelper;
import session.UserSession;

/**
 * Launcher: with a stored session (the authKey a login saved) it reconnects the IM with the stored
 * IM token and opens MainActivity, else LoginActivity, and finishes.
 */
public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasToken = UserSession.INSTANCE.hasToken();
        if (hasToken) {
            IMHelper.INSTANCE.reconnect(UserSession.getSettings().getRongToken());
        }
        startActivity(new Intent(this, hasToken ? MainActivity.class : LoginActivity.class));
        finish();
    }
}
