package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for Facebook Login (com.facebook.login.LoginManager), whose sign-in service can't be had. The
 * served SDK 17 will not initialise without a client token, which the app never sets. Login starts the
 * sign-in screen for a result (request code {@link #REQUEST_CODE}); its answer comes back through the
 * activity's onActivityResult into the CallbackManager: an answer with a token is a success, anything
 * else ends cancelled.
 * <p>
 * Test hook: {@link #resultForTest(String, String)} is the sign-in screen's answer, to hand back with
 * Robolectric's ShadowActivity.receiveResult(startedIntent, Activity.RESULT_OK, answer).
 */
public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    private static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    private static final String EXTRA_TOKEN = "com.facebook.login.token";
    private static final String EXTRA_USER_ID = "com.facebook.login.userId";
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the sign-in screen's answer for this user and access token. */
    public static Intent resultForTest(String userId, String token) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_TOKEN, token);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(EXTRA_TOKEN) : null;
            if (token == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(new LoginResult(new AccessToken(token, data.getStringExtra(EXTRA_USER_ID))));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized");
        }
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
