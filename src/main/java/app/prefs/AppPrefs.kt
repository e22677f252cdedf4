/*
 * Wraps one private preferences file, opened once from the application context, behind typed
 * accessors for raw strings and two long values. Every setter writes through apply(), so the new
 * value is visible in memory at once and reaches disk later.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.config.AppConstants
import com.weldalia.sweetmechat.application.MyApplication

class AppPrefs {
    /**
     * Opened when the instance is built, so MyApplication.appContext must already be set by then.
     */
    private val prefs: SharedPreferences =
        MyApplication.appContext.getSharedPreferences(AppConstants.StorageKeys.ConfigStorageKeys.DP_CONFIG_KEY, Context.MODE_PRIVATE)

    fun getString(key: String): String? = prefs.getString(key, null)

    var lastTime: Long
        get() = prefs.getLong(AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_KEY_C, 0L)
        set(value) = prefs.edit().putLong(AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_KEY_C, value).apply()

    /**
     * Reads CONFIG_CACHE_SECONDS until a value has been stored under CONFIG_KEY_B. lastTime, by
     * contrast, reads 0 when unset.
     */
    var duration: Long
        get() = prefs.getLong(AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_KEY_B, AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_CACHE_SECONDS)
        set(value) = prefs.edit().putLong(AppConstants.StorageKeys.ConfigStorageKeys.CONFIG_KEY_B, value).apply()

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    /**
     * Each access returns a fresh Editor, so the caller must call apply() or commit() on it.
     */
    val editor: SharedPreferences.Editor get() = prefs.edit()

    companion object
}
