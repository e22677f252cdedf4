package com.tenjin.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Tenjin attribution SDK (com.tenjin.android.TenjinSDK), which no registry serves and
 * whose service can't be had: events are written to the log (tag "TenjinSDK") instead of sent.
 */
public final class TenjinSDK {
    private static final String TAG = "TenjinSDK";
    private static TenjinSDK instance;

    private final String apiKey;
    private boolean connected;

    private TenjinSDK(String apiKey) {
        this.apiKey = apiKey;
    }

    public static synchronized TenjinSDK getInstance(Context context, String apiKey) {
        if (instance == null || !instance.apiKey.equals(apiKey)) {
            instance = new TenjinSDK(apiKey);
        }
        return instance;
    }

    public void connect() {
        connected = true;
        Log.d(TAG, "connect");
    }

    public void eventWithName(String name) {
        Log.d(TAG, (connected ? "event " : "event before connect ") + name);
    }
}
