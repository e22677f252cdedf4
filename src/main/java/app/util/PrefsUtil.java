/*
 * Static typed get, put and remove on one private SharedPreferences file named app_prefs, opened
 * through the application context on each call. Reads return the given default when the key is
 * absent; writes use apply(), so they change the in-memory values at once and reach disk in the
 * background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weldalia.sweetmechat.application.MyApplication;

/**
 * App-wide key/value settings that belong to no one screen (advertising id, currency info,
 * lure-message counters ...), in one preferences file.
 */
public final class PrefsUtil {

    public static final String PREFS_NAME = "app_prefs";

    /**
     * Android caches SharedPreferences per file name, so fetching it on every call returns the
     * same object rather than re-reading the file.
     */
    private static SharedPreferences prefs() {
        return MyApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * A key stored under another type makes these getters throw ClassCastException instead of
     * returning the default.
     */
    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
