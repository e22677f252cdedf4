package session

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.config.AppConstants
import com.weldalia.sweetmechat.activity.BaseActivity
import app.api.NetCallback
import app.api.ApiService
import app.api.RetrofitClient
import com.weldalia.sweetmechat.application.MyApplication
import app.im.IMHelper
import app.model.CoinVipBalance
import com.weldalia.sweetmechat.net.PeriodicManager
import app.prefs.CredentialPrefs
import app.prefs.UserScopedPrefs
import app.prefs.UserStore
import app.tornenix.TornenixManager
import io.rong.imlib.RongIMClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Utility class for managing user storage and login state persistence.
 * Consolidates SharedPreferences access with convenient helper methods.
 */
object UserSession {

    // Local shared preferences instances
    private val prefs: SharedPreferences = MyApplication.getAppContext()
        .getSharedPreferences(AppConstants.StorageKeys.UserStorageKeys.USER_INFO_KEY, 0)

    /**
     * settings and credentialPrefs both wrap this same file, while getSettings wraps the separate
     * prefs file.
     */
    private val lastPrefsUserInfo: SharedPreferences = MyApplication.getAppContext()
        .getSharedPreferences(AppConstants.StorageKeys.LastUserStorageKeys.LAST_USER_INFO_KEY, 0)

    private val userInfo: UserStore by lazy {
        UserStore(prefs)
    }

    private val settings: UserScopedPrefs by lazy {
        UserScopedPrefs(lastPrefsUserInfo)
    }

    private val credentialPrefs: CredentialPrefs by lazy {
        CredentialPrefs(lastPrefsUserInfo)
    }

    /**
     * Check whether the application is in a logged-in state.
     * Determined by the presence of a non-empty Rong token.
     */
    @JvmStatic
    fun isLoggedIn(): Boolean {
        // A user counts as logged in only when the Rong token stored in getSettings is non-empty.
        return getSettings().rongToken.length > 0
    }

    /**
     * Returns `true` on the first call after installation (or data clear),
     * then switches to `false` permanently.
     */
    @JvmStatic
    fun isFirstLaunch(): Boolean {
        // A stored 0 means this is the first launch. Writing 1 before returning means only the
        // first call ever gets true, because apply updates the in-memory value at once.
        val flag = prefs.getInt(AppConstants.StorageKeys.UserStorageKeys.FIRST_LAUNCH_KEY, 0)
        if (flag == 0) {
            prefs.edit().putInt(AppConstants.StorageKeys.UserStorageKeys.FIRST_LAUNCH_KEY, 1).apply()
        }
        return flag == 0
    }

    /**
     * The price of one video-call minute in coins, from cached settings.
     */
    fun getPoints(): Int {
        return getSettings().pricePerMin
    }

    /**
     * Determine whether the session contains user credentials.
     * Checks for presence of either extra data or auxiliary token.
     */
    fun hasCredentials(): Boolean {
        // This returns true if either value is non-empty, and false when both are null or empty.
        return !TextUtils.isEmpty(getSettings().extra)
                || !TextUtils.isEmpty(getSettings().auxToken)
    }

    /**
     * Confirms whether the user authentication token exists locally.
     */
    fun hasToken(): Boolean {
        return !TextUtils.isEmpty(getSettings().authKey)
    }

    /**
     * Clears the entire user session and disconnects from messaging servers.
     * Resets various state-related managers and cancels notifications.
     */
    fun logout() {
        // cancelAll removes every notification this app has posted.
        val notificationManager = MyApplication.getAppContext()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()

        EventBus.getDefault().post(BaseActivity.LogoutEvent())
        getSettings().clearAll()
        RongIMClient.getInstance().logout()
        PeriodicManager.getInstance().stopHeartWorker()
        TornenixManager.reset()
    }

    /**
     * Get the current coin balance from preferences.
     */
    val coins: Int
        get() = getSettings().coin

    /**
     * Verify whether the premium (VIP) period has not yet expired.
     */
    fun isVipActive(): Boolean {
        // vipExpireTime is compared as epoch milliseconds and is written from getVip below. A
        // stored 0 or any past time counts as inactive.
        return getSettings().vipExpireTime > System.currentTimeMillis()
    }

    /**
     * Waits [delayMs], then requests the coin and VIP balance and stores it.
     */
    @JvmStatic
    fun fetchUserInfo(delayMs: Long): Job = CoroutineScope(Dispatchers.Default).launch {
        // The wait runs off the calling thread, so the caller goes on at once; the returned Job
        // completes once the request is queued.
        launch {
            delay(delayMs)
            // enqueue is asynchronous, so the coroutine ends once the request is queued and
            // results arrive later in the callback.
            RetrofitClient.getInstance().getApiService(ApiService::class.java)
                .getCoinLeft(mapOf<String, String>())
                .enqueue(object : NetCallback<CoinVipBalance>(){
                    override fun onSuccess(t: CoinVipBalance?) {
                        if (t != null){
                            // The coin count is stored as coin, which coins reads back.
                            getSettings()
                                .coin = t.getCoin()
                            getSettings()
                                .vipExpireTime = t.getVip()
                            // A guest IM login happens only when no Rong token is stored and
                            // getVip is positive.
                            if(!UserSession.isLoggedIn()){
                                if(t.getVip()>0){
                                    IMHelper.loginGuest()
                                }
                            }

                        }
                    }

                    // Errors and failures leave every stored value unchanged.
                    override fun onApiError(code: Int, errorMessage: String?) {

                    }

                    override fun onNetworkError(t: String?) {

                    }

                })
        }
    }

    /**
     * Does nothing; calling it forces this object to be initialized.
     */
    @JvmStatic
    fun init() {
    }

    fun isDisabled(): Boolean = false

    /**
     * Get cached user information.
     * Retrieves and caches user information data from SharedPreferences.
     *
     * @return UserStore instance with cached user information
     */
    @JvmStatic
    fun getSettings(): UserStore {
        // The UserStore is created on the first call and reused after that.
        return userInfo
    }

    /**
     * Get cached user settings.
     * Retrieves and caches user settings data from SharedPreferences.
     *
     * @return UserScopedPrefs instance with cached user settings
     */
    @JvmStatic
    fun getSettingsStore(): UserScopedPrefs {
        return settings
    }

    /**
     * Get the user info store.
     * Provides access to additional user information storage operations.
     *
     * @return CredentialPrefs instance for user info operations
     */
    @JvmStatic
    fun getUserInfoStore(): CredentialPrefs {
        return credentialPrefs
    }
}
