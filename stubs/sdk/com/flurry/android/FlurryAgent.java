package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent). The served SDK refuses to
 * start without its API key, which the app keeps hidden (AppConstants.SecretKeys), and its service
 * can't be had here: events and the user id are written to the log (tag "FlurryAgent") instead of sent.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static void logEvent(String eventId) {
        logEvent(eventId, null);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        if (logEnabled) {
            Log.d(TAG, "event " + eventId + (parameters == null ? "" : " " + parameters));
        }
    }

    public static void setUserId(String userId) {
        if (logEnabled) {
            Log.d(TAG, "user " + userId);
        }
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder withLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
        }
    }
}
