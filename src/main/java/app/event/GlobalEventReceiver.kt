package app.event

import com.weldalia.sweetmechat.application.MyApplication
import app.cloudconfig.CloudConfig
import session.UserSession
import j.a.a.c_2
import j.a.a.m

/**
 * Application-wide event receiver bound to the message bus.
 * Dispatches session refresh when a LOGIN_SUCCESS event is received.
 */
class GlobalEventReceiver private constructor() {
    private val tag = ""

    init {
        c_2.f().e(this)
    }

    private fun refreshSession() {
        // This is reset to -1 before CloudConfig.refresh runs, so the refresh already sees the
        // cleared value.
        UserSession.getSettings().setLastCheck(-1L)
        CloudConfig.refresh()
        MyApplication.getInstance().fetchUserInfo(UserSession.getSettings().getUserId())
    }

    /**
     * Handle incoming events from the event bus.
     * @param msg the event type descriptor
     */
    @m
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
