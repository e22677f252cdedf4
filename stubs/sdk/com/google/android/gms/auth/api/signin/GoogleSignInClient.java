package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for the Google sign-in client (see GoogleSignIn). */
public final class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen, to start for a result. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("email", options.email);
    }
}
