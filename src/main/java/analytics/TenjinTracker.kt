package analytics

import app.config.AppConstants
import com.weldalia.sweetmechat.application.MyApplication
import com.tenjin.android.TenjinSDK

/**
 * Analytics wrapper class for Tenjin SDK
 * Provides singleton access to Tenjin tracking functionality
 */
class TenjinTracker {

    /**
     * The SDK handle is built from the application context and app id every time a tracker is
     * constructed.
     */
    val tenjinSdk = TenjinSDK.getInstance(MyApplication.getAppContext(), AppConstants.SDK.getTenjinAppId())

    init {
        tenjinSdk.connect()
    }

    fun trackEvent(key: String) {
        tenjinSdk.eventWithName(key)
    }

    companion object {
        private lateinit var instance: TenjinTracker

        /**
         * Initialize the tracker instance
         */
        @JvmStatic
        fun initialize() {
            // Each call replaces the instance and reruns the init block, because nothing here
            // checks for an earlier call.
            instance = TenjinTracker()
        }

        /**
         * Get the singleton instance of the tracker
         * @throws UninitializedPropertyAccessException if not initialized
         */
        @JvmStatic
        fun obtain(): TenjinTracker {
            return instance
        }
    }
}
