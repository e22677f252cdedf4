package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), whose sign-in service is Play
 * services on a device; the served play-services-auth would also bring play-services-base, whose classes
 * clash with the project's copies in com.google.android.gms.internal.base. The sign-in screen
 * (getSignInIntent) answers through the activity's result: an answer with an account is a success,
 * anything else fails with ApiException {@link #SIGN_IN_CANCELLED}.
 * <p>
 * Test hook: {@link #resultForTest(String, String)} is the sign-in screen's answer, to hand back with
 * Robolectric's ShadowActivity.receiveResult(startedIntent, Activity.RESULT_OK, answer).
 */
public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.STAND_IN_SIGN_IN";
    private static final String EXTRA_ID = "com.google.android.gms.auth.id";
    private static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.idToken";
    private static volatile GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /** Test hook: the sign-in screen's answer for this account id and ID token. */
    public static Intent resultForTest(String id, String idToken) {
        return new Intent().putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** The account of the last successful sign-in, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        GoogleSignInAccount account = id == null ? null : new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN));
        if (account != null) {
            lastAccount = account;
        }
        return new Task<GoogleSignInAccount>() {
            @Override
            public <X extends Throwable> GoogleSignInAccount getResult(Class<X> exceptionType) throws X {
                if (account == null) {
                    ApiException failure = new ApiException(SIGN_IN_CANCELLED);
                    if (exceptionType.isInstance(failure)) {
                        throw exceptionType.cast(failure);
                    }
                    throw new IllegalStateException(failure);
                }
                return account;
            }
        };
    }
}
