/*
 * Static logging helpers under one tag; each call is dropped unless BuildInfo.LOG_ENABLED is set,
 * and String.valueOf turns a null message into "null".
 */
package app.util;

import android.util.Log;

import app.config.BuildInfo;

/**
 * Debug logging, silent unless enabled (off in release builds, see BuildInfo).
 */
public final class DebugLog {

    public static final String TAG = "SweetMe";

    public static final boolean enabled = BuildInfo.LOG_ENABLED;
    public static final boolean DEBUG = BuildInfo.DEBUG;

    public static void e(String message) {
        if (enabled) {
            Log.e(TAG, String.valueOf(message));
        }
    }

    public static void print(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    /**
     * Same as print, at debug level.
     */
    public static void log(String message) {
        print(message);
    }
}
