/*
 * Keeps a stored id and password in a SharedPreferences instance supplied by the caller. Both read
 * as an empty string while unset.
 */
package app.prefs

import android.content.SharedPreferences
import app.config.AppConstants

class CredentialPrefs(private  val prefs: SharedPreferences) {

    /**
     * Setting null goes through putString(key, null), which removes the key, so the next read
     * returns "" again.
     */
    var id: String?
        get() = prefs.getString(AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_B, "")
        set(value) = prefs.edit().putString(AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_B, value).apply()

    var password: String?
        get() = prefs.getString(AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_C, "")
        set(value) = prefs.edit().putString(AppConstants.StorageKeys.LastUserStorageKeys.LAST_KEY_C, value).apply()

    /**
     * Makes two separate apply() calls, so a reader between them may see the new id with the old
     * password.
     */
    fun saveCredentials(id: String, pwd: String) {
        this.id = id
        this.password = pwd
    }
}
