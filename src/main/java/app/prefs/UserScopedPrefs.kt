/*
 * Stores per-user counters and timestamps in a shared preferences file. Each key is built from a
 * base constant plus "_" plus the current user id. The user id is looked up on every read and
 * write, so switching users in UserSession makes every property point at that user's values. A
 * user's values are left in place when another user becomes current.
 */
package app.prefs

import android.content.SharedPreferences
import app.config.AppConstants
import session.UserSession

class UserScopedPrefs(private val prefs: SharedPreferences) {

    // Every key is suffixed with the current user's id, so values are kept per user.
    private val uid: String get() = UserSession.getSettings().userId

    /**
     * With a user id of 42, this reads and writes the key formed from LAST_KEY_D followed by
     * "_42". It reads 0 until that user has stored a value.
     */
    var newUserEndTime: Long
        get() = prefs.getLong("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_D}_$uid", 0L)
        set(v) = prefs.edit().putLong("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_D}_$uid", v).apply()

    var secondTimestamp: Long
        get() = prefs.getLong("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_E}_$uid", 0L)
        set(v) = prefs.edit().putLong("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_E}_$uid", v).apply()

    /**
     * All three Int counters read 0 for a user with no stored value. An increment has to read and
     * then write, since nothing here updates atomically.
     */
    var retryCount: Int
        get() = prefs.getInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_CHARGE_KEY}_$uid", 0)
        set(v) = prefs.edit().putInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_CHARGE_KEY}_$uid", v).apply()

    var loginCount: Int
        get() = prefs.getInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_F}_$uid", 0)
        set(v) = prefs.edit().putInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_F}_$uid", v).apply()

    var badgeCount: Int
        get() = prefs.getInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_EXCHANGE_KEY}_$uid", 0)
        set(v) = prefs.edit().putInt("${AppConstants.StorageKeys.LastUserStorageKeys.LAST_EXCHANGE_KEY}_$uid", v).apply()
}
