/*
 * Shared log tag, timing and storage-key constants for the tornenix message code.
 */
package app.tornenix

internal object TornenixConstants {
    const val TAG: String = "TornenixMsgManager"

    /**
     * 60000 ms, that is 60 seconds.
     */
    const val INTERVAL_MS: Long = 60000L
    const val LAST_MSG_TIME_KEY: String = "lst_msg_time"
    const val MSG_COUNT_KEY: String = "tornenix_msg_count"
}
