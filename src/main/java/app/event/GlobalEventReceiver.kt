package app.event

import com.weldalia.sweetmechat.application.MyApplication
import app.cloudconfig.CloudConfig
import app.prefs.PrefsHolder
import session.UserSession
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Application-wide event receiver bound to the message bus.
 * Dispatches session refresh when a LOGIN_SUCCESS event is received.
 */
class GlobalEventReceiver private constructor() {
    private val tag = ""

    init {
        EventBus.getDefault().register(this)
    }

    private fun refreshSession() {
        // This is reset to -1 before CloudConfig.refresh runs, so the refresh already sees the
        // cleared value.
        PrefsHolder.prefs.lastTime = -1L
        CloudConfig.refresh()
        MyApplication.getInstance().fetchUserInfo(UserSession.getSettings().userId)
    }

    /**
     * Handle incoming events from the event bus.
     * @param msg the event type descriptor
     */
    @Subscribe
    fun onEvent(msg: EventType) {
        when (msg) {
            EventType.LOGIN_SUCCESS -> refreshSession()
            else -> {}
        }
    }

    /**
     * Singleton holder for [GlobalEventReceiver].
     */
    companion object {
        private lateinit var instance: GlobalEventReceiver

        /**
         * Ensure the singleton is constructed once.
         */
        @JvmStatic
        fun init() {
            // The guard makes repeated init calls harmless, so the constructor and its init block
            // run at most once per process.
            if (!::instance.isInitialized) {
                instance = GlobalEventReceiver()
            }
        }
    }
}
