/*
 * Holds the tunable settings for the tornenix chat feature, read as a whole from cloud config and
 * falling back to built-in defaults. Each property maps to a snake_case JSON key through Gson, and
 * its initializer is the value kept when that key is absent. Settings come in min/max pairs for
 * delays, message intervals and message counts, split into first-round and later-round counts for
 * poor and pay users.
 */
package app.config2

import com.google.gson.annotations.SerializedName
import app.cloudconfig.CloudConfig

/**
 * 诱导聊天配置
 */
class TornenixConfig {
    /**
     * A plain Int whose unit is left to the code that reads it; default 60.
     */
    @SerializedName("tornenix_interval")
    var interval: Int = 60

    @SerializedName("tornenix_delay_min")
    var tornenixDelayMin: Int = 1

    @SerializedName("tornenix_delay_max")
    var tornenixDelayMax: Int = 3

    @SerializedName("msg_interval_min")
    var msgIntervalMin: Int = 1

    @SerializedName("msg_interval_max")
    var msgIntervalMax: Int = 8

    @SerializedName("poor_tornenix_count")
    var poorTornenixCount: Int = 100

    @SerializedName("pay_tornenix_count")
    var payTornenixCount: Int = 200

    /**
     * First-round min/max bounds differ from the later-round pair below, e.g. poor users default
     * to 5–10 first and then 3–6.
     */
    @SerializedName("poor_first_msg_count_min")
    var poorFirstMsgCountMin: Int = 5

    @SerializedName("poor_first_msg_count_max")
    var poorFirstMsgCountMax: Int = 10

    @SerializedName("poor_msg_count_min")
    var poorMsgCountMin: Int = 3

    @SerializedName("poor_msg_count_max")
    var poorMsgCountMax: Int = 6

    @SerializedName("pay_first_msg_count_min")
    var payFirstMsgCountMin: Int = 3

    @SerializedName("pay_first_msg_count_max")
    var payFirstMsgCountMax: Int = 6

    @SerializedName("pay_msg_count_min")
    var payMsgCountMin: Int = 2

    @SerializedName("pay_msg_count_max")
    var payMsgCountMax: Int = 4

    @SerializedName("like_msg_random")
    var likeMsgRandom: Int = 50

    @SerializedName("sayhi_msg_random")
    var sayhiMsgRandom: Int = 70

    companion object {
        /**
         * Returns the parsed config stored under pipe "100003"; when CloudConfig yields null, a
         * new instance with every default above is returned, so callers never get null.
         */
        fun getConfig(): TornenixConfig {
            return CloudConfig.getPipe("100003", TornenixConfig::class.java) ?: TornenixConfig()
        }
    }
}
