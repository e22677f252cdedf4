/*
 * Holds the signed-in user's profile, tokens, balance and flags in one SharedPreferences instance,
 * with a typed property for each key. The saveLoginUser overloads copy a server response into
 * these properties. Each assignment goes through a setter that does its own apply(). Per-user
 * flags and info strings are stored under a base key with the user id appended, and clearAll is
 * the only call here that removes them.
 */
package app.prefs

import android.content.SharedPreferences
import app.config.AppConstants
import app.model.LoginResponse
import app.model.UserAccountResponse
import app.model.UserInfoResponse
import app.model.UserLoginResponse

/**
 * Non-null String properties use "" as the getString default and then !!. An absent key therefore
 * reads as "" rather than throwing.
 */
class UserStore(private val prefs: SharedPreferences) {

    var coin: Int
        get() = prefs.getInt(AppConstants.StorageKeys.UserStorageKeys.USER_BALANCE_KEY, 0)
        set(v) = prefs.edit().putInt(AppConstants.StorageKeys.UserStorageKeys.USER_BALANCE_KEY, v).apply()

    var authKey: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_AUTH_KEY, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_AUTH_KEY, v).apply()

    /**
     * Declared nullable, unlike most strings here. Assigning null removes the key, and later reads
     * return "".
     */
    var auxToken: String?
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.USER_GG_KEY, "")
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.USER_GG_KEY, v).apply()

    var isLoggedIn: Boolean
        get() = prefs.getBoolean(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_M, false)
        set(v) = prefs.edit().putBoolean(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_M, v).apply()

    /**
     * Reads "1999-01-01" until a date is stored, so the code that reads it sees a date far in the
     * past.
     */
    var lastAppDate: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_O, "1999-01-01")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_O, v).apply()

    /**
     * The default is -1, not 0, so a check that never ran can be told apart from a stored time of
     * 0.
     */
    var lastCheck: Long
        get() = prefs.getLong(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_P, -1L)
        set(v) = prefs.edit().putLong(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_P, v).apply()

    var rongToken: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_RONG_TOKEN, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_RONG_TOKEN, v).apply()

    var userCountry: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_COUNTRY, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_COUNTRY, v).apply()

    var userId: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_ID, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_ID, v).apply()

    var userName: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_NAME, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_NAME, v).apply()

    var userPhoto: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_PHOTO, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_PHOTO, v).apply()

    var userPwd: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_PWD, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_PWD, v).apply()

    var userType: String
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_TYPE, "")!!
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.KEY_USER_TYPE, v).apply()

    var pricePerMin: Int
        get() = prefs.getInt(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_L, 0)
        set(v) = prefs.edit().putInt(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_L, v).apply()

    var vipExpireTime: Long
        get() = prefs.getLong(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_N, 0L)
        set(v) = prefs.edit().putLong(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_N, v).apply()

    var isPaid: Boolean
        get() = prefs.getBoolean(AppConstants.StorageKeys.UserStorageKeys.USER_PAID_KEY, false)
        set(v) = prefs.edit().putBoolean(AppConstants.StorageKeys.UserStorageKeys.USER_PAID_KEY, v).apply()

    var extra: String?
        get() = prefs.getString(AppConstants.StorageKeys.UserStorageKeys.USER_FB_KEY, "")
        set(v) = prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.USER_FB_KEY, v).apply()

    /**
     * The user id is appended straight to SHARED_USER_KEY with no separator. A flag can only be
     * set to true here. clearAll is the only way to reset it.
     */
    fun isUserFlagged(userId: String): Boolean =
        prefs.getBoolean(AppConstants.StorageKeys.UserStorageKeys.SHARED_USER_KEY + userId, false)

    fun setUserFlagged(userId: String) =
        prefs.edit().putBoolean(AppConstants.StorageKeys.UserStorageKeys.SHARED_USER_KEY + userId, true).apply()

    /**
     * Uses the same concatenated key scheme as the flags. getUserInfo returns "" for a user with
     * nothing stored.
     */
    fun putUserInfo(userId: String, info: String) =
        prefs.edit().putString(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_J + userId, info).apply()

    fun getUserInfo(userId: String): String =
        prefs.getString(AppConstants.StorageKeys.UserStorageKeys.USER_KEY_J + userId, "")!!

    /**
     * Removes every key in this SharedPreferences, including all per-user flags and info strings.
     */
    fun clearAll() = prefs.edit().clear().apply()

    /**
     * The four overloads write different subsets of fields, and any field an overload skips keeps
     * its old value. Each assignment applies on its own, so the update is not atomic.
     */
    fun saveLoginUser(result: LoginResponse.UserInfo) {
        userId = result.userId.toString()
        userName = result.nickName
        userPwd = result.password
        userType = result.userType
        userPhoto = result.avatar
        userCountry = result.country
        authKey = result.authKey
        // A null or empty token is stored as "". That keeps the non-null rongToken getter from
        // ever seeing null.
        rongToken = nonNullOrEmpty(result.rongCloudTk)
    }

    /**
     * Writes only id, name, photo and country. authKey, userPwd, userType and rongToken stay as
     * they were.
     */
    fun saveLoginUser(result: UserLoginResponse.UserInfo) {
        userId = result.userId.toString()
        userName = result.nickName
        userPhoto = result.avatar
        userCountry = result.country
    }

    fun saveLoginUser(result: UserInfoResponse.UserInfo) {
        userId = result.userId.toString()
        userName = result.nickName
        userPwd = result.password
        userType = result.userType
        userPhoto = result.avatar
        userCountry = result.country
        authKey = result.authKey
        rongToken = nonNullOrEmpty(result.rongCloudTk)
    }

    /**
     * This is the only overload that writes auxToken and extra. It does not write userType.
     */
    fun saveLoginUser(result: UserAccountResponse.UserAccount) {
        userId = result.userId.toString()
        userName = result.nickName
        userPwd = result.password
        userPhoto = result.avatar
        userCountry = result.country
        authKey = result.authKey
        rongToken = nonNullOrEmpty(result.rongCloudTk)
        auxToken = result.google
        extra = result.fb
    }

    /**
     * Returns "" for both null and "", and any other string unchanged, so the result is always a
     * non-null String.
     */
    fun nonNullOrEmpty(s: String?) = if (s.isNullOrEmpty()) "" else s
}
