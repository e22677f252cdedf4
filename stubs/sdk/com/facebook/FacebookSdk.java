package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's set-up (com.facebook.FacebookSdk); sign-in itself is in
 * {@link com.facebook.login.LoginManager}.
 */
public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean initialized;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /** Needs an application id, as the real SDK does. */
    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A Facebook application id must be set before initializing the sdk");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
